package com.talsatro.trip.jtk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;

/**
 * A class that may be used to set up a simple HTTP-server,
 * used for software downloading. The application that uses this
 * class is responsible for the source of the data. Information is
 * retrieved using threads, but the received data must be stored by
 * the application.
 */
class XMLStreamer
{
	private XMLStreamerEAR m_ear;
	private int m_port;

	/**
	 * Starts the listening thread at once, so peers may connect before the factory method has
	 * stored the port.
	 */
	private XMLStreamer(XMLStreamerData dataStruct)
	{
		m_ear = new XMLStreamerEAR(dataStruct);
		m_ear.start();
	}

	public void close(){
		// The listening thread notices the interrupt within about the 100 ms accept timeout. It
		// then interrupts every live client thread and closes the server socket.
		m_ear.interrupt();
	}

	int getLocalPort(){
		return m_port;
	}

	/**
	 * Creates a streamer that sends the given stream, or files below the root
	 * directory, to connecting peers.
	 *
	 * @param in is the stream to send when the default file is requested.
	 * @param rdir is the root directory that requested files are looked up in.
	 * May be null.
	 * @param port is the port to listen at. If set to 0 is will be autoassigned.
	 * @param log is the log-file to write information to while the operation executes.
	 * May be null.
	 */
	protected static XMLStreamer createImporter(InputStream in, String rdir, int port, PrintStream log)
	  throws IOException
	{
		XMLStreamerData data = new XMLStreamerData(port, StreamType.STREAM_IMPORT, log);
		data.inStream = in;
		data.rootDir = rdir;
		XMLStreamer str = new XMLStreamer(data);
		// Reads the bound port back from the socket, so a requested port of 0 yields the port the
		// system assigned.
		str.m_port = data.sock.getLocalPort();
		return str;
	}

	/**
	 * Creates a streamer that writes the content received from a peer to the
	 * given stream.
	 */
	protected static XMLStreamer createExporter(OutputStream out, int port, PrintStream log)
	  throws IOException
	{
		XMLStreamerData data = new XMLStreamerData(port, StreamType.STREAM_EXPORT, log);
		data.outStream = out;
		XMLStreamer str = new XMLStreamer(data);
		str.m_port = data.sock.getLocalPort();
		return str;
	}

	/**
	 * The XMLStreamer Ear class. Waits for connections on the server socket and
	 * starts a sender or reader thread for each accepted client.
	 */
	class XMLStreamerEAR extends Thread
	{
		XMLStreamerData m_data;

		public XMLStreamerEAR(XMLStreamerData data)
		{
			m_data = data;
		}

		// States ...
		private final static int STATE_ACCEPT = 0;
		private final static int STATE_WAIT = 1;
		private final static int STATE_CANCEL = 2;

		/**
		 * Loops over accept, tidy-up and cancel. It sleeps 5 ms between steps until it is
		 * interrupted.
		 */
		public void run()
		{
			Socket client = null;
			Vector clients = new Vector();
			boolean done = false;
			int state = STATE_ACCEPT;
			do {
				if(isInterrupted()){
					state = STATE_CANCEL;
				}
				try {
					switch(state){
						case STATE_ACCEPT:
							try {
								// Times out every 100 ms, so the loop can check for an interrupt
								// while no peer connects.
								client = m_data.sock.accept();
								if(client != null){
									// Each client gets its own copy with no server socket, so
									// closing a client never closes the listener.
									XMLStreamerData data = new XMLStreamerData(m_data);
									data.client = client;
									if(m_data.type.equals(StreamType.STREAM_IMPORT)){
										data.threadData = new XMLStreamSend(data);
									} else{
										data.threadData = new XMLStreamRead(data);
									}
									data.threadData.start();
									clients.add(data); // Keep a reference to the client ...
								}
								state = STATE_WAIT;
							} catch(Exception e){
								// Timeouts from accept are routine and are not logged. The state
								// stays ACCEPT, so accepting is retried.
								if(!(e instanceof InterruptedIOException))
									m_data.logPrint(e);
							}
							break;

						case STATE_WAIT:
							// Drop the clients whose threads have finished ...
							for(int i=clients.size()-1; i >= 0; i--){
								if(!((XMLStreamerData)clients.get(i)).threadData.isAlive()){
									m_data.logPrint("Removing data for thread no " + (i+1));
									clients.remove(i);
								}
							}
							// Only STREAM_IMPORT streams accept further clients.
							if(m_data.type.equals(StreamType.STREAM_IMPORT)){
								state = STATE_ACCEPT;
							}
							break;

						case STATE_CANCEL:
							// Cancel all possible threads.
							for(int i=clients.size()-1; i >= 0; i--){
								XMLStreamerData data = (XMLStreamerData)clients.get(i);
								if(data.threadData.isAlive()){
									data.threadData.interrupt();
								}
							}
							done = true;
							break;

						default:
							done = true;
					}

					if(!done){
						sleep(5);
					}
				} catch(InterruptedException e){
					state = STATE_CANCEL;
				}
			} while(!done);
			m_data.close();
		}
	}

	/**
	 * The XMLStreamSend thread sends the contents returned when the incoming header
	 * is a GET.
	 */
	class XMLStreamSend extends Thread
	{
		XMLStreamerData m_data;

		public XMLStreamSend(XMLStreamerData data)
		{
			m_data = data;
		}

		/**
		* Tells whether the file lies below the given directory.
		*/
		private boolean isBelow(File dir, File file)
		  throws IOException
		{
			String dirPath = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as "/database/x" from matching the root
			// "/data". The root itself also fails the test.
			if(!dirPath.endsWith(File.separator)){
				dirPath += File.separatorChar;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		}

		// States ...
		private final static int STATE_READ_COMMAND = 1;
		private final static int STATE_WRITE_HEADER = 2;
		private final static int STATE_SEND_FILE = 3;
		private final static int STATE_WAIT = 4;
		private final static int STATE_CANCEL = 5;

		/**
		 * Serves one request per connection: it parses the first line, writes a header, then
		 * streams the body in chunks of up to 16384 bytes.
		 */
		public void run()
		{
			boolean done = false;
			byte[] data = new byte[16384];
			int count;
			String header = "";

			int state = STATE_READ_COMMAND;
			int totalBytesSent = 0;
			int maxBytesToSend = 0;

			m_data.logPrint("Sender thread started.");
			BufferedReader reader;
			OutputStream out;
			InputStream in;
			InputStream fileIn;
			try {
				in = m_data.client.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
				out = m_data.client.getOutputStream();
				fileIn = m_data.inStream;
			} catch(IOException e){
				m_data.logPrint(e);
				m_data.logPrint("Sender thread exiting due to error.");
				return;
			}

			do {
				if(isInterrupted()){
					state = STATE_CANCEL;
				}
				try {
					switch(state){
						case STATE_READ_COMMAND:
							/* Only the first line of the request is checked; any
							* further headers are skipped.
							* GET / tells us to send the default stream.
							*/
							if(reader.ready()){
								String command = reader.readLine();
								// Skip the rest of the chars
								while(in.available() > 0){
									// Discards the remaining request headers that are already
									// available, so only the request line is acted on.
									in.read();
								}
								if(command.startsWith("GET / ")){
									m_data.logPrint("Peer requested default file.");
									// No Content-Length is sent for the default stream, so the
									// peer sees the end when the connection closes.
									header = "HTTP/1.1 200 OK\r\n" + "Content-Type: application/octet-stream\r\n" + "\r\n";
								} else if(m_data.rootDir == null){
									fileIn = null;
									header = "HTTP/1.1 404 Not Found\r\n" + "Content-Type: text/plain\r\n\r\n";
								} else{
									// Drops the five characters "GET /" and everything from "
									// HTTP" on, e.g. "GET /a/b.xml HTTP/1.1" gives "a/b.xml". With
									// no " HTTP" after index 6, substring throws and the outer
									// catch ends the thread without a response.
									String file = command.substring(5, command.indexOf(" HTTP", 6));
									String dir = m_data.rootDir;
									if(!dir.endsWith(File.separator)){
										dir += File.separatorChar;
									}
									String filename = dir + file;
									m_data.logPrint(command);
									m_data.logPrint("Peer requested file " + filename);
									// Try to asign a file for a response ...
									try {
										File ofile = new File(filename);
										// Compares canonical paths, so ".." and links that resolve
										// outside the root are answered with 404.
										if(!isBelow(new File(dir), ofile)){
											throw new FileNotFoundException(filename);
										}
										fileIn = new FileInputStream(ofile);
										header = "HTTP/1.1 200 OK\r\n" + "Content-Type: application/octet-stream\r\n" + "Content-Length: " + ofile.length() + "\r\n"
										  + "\r\n";
									} catch(FileNotFoundException e){
										header = "HTTP/1.1 404 Not Found\r\n" + "Content-Type: text/plain\r\n\r\n";
										fileIn = null;
									} catch(IOException e){
										header = "HTTP/1.1 404 Not Found\r\n" + "Content-Type: text/plain\r\n\r\n";
										fileIn = null;
									} catch(SecurityException e){
										header = "HTTP/1.1 404 Not Found\r\n" + "Content-Type: text/plain\r\n\r\n";
										fileIn = null;
									}
								}
								state = STATE_WRITE_HEADER;
							}
							break;

						case STATE_WRITE_HEADER:
							out.write(header.getBytes());
							// A 404 carries no body. The thread ends right after writing the
							// header.
							if(fileIn != null){
								state = STATE_SEND_FILE;
							} else{
								state = STATE_CANCEL;
							}
							break;

						case STATE_SEND_FILE:
							count = fileIn.read(data);
							// A read of 0 bytes is simply retried after the sleep. Only end of
							// stream ends the transfer.
							if(count < 0){
								state = STATE_CANCEL;
							} else if(count > 0){
								out.write(data, 0, count);
								totalBytesSent += count;
								m_data.logPrint(count + " bytes written. " + totalBytesSent + " completed.");
							}
							break;

						case STATE_CANCEL:
							done = true;
					}

					if(!done){
						sleep(5);
					}
				} catch(Exception e){
					m_data.logPrint(e);
					if(e instanceof InterruptedException){
						m_data.logPrint("Sender thread was interrupted.");
					}
					done = true;
				}

			} while(!done);

			try {
				// The caller's stream belongs to the caller and stays open. Only files opened here
				// are closed.
				if(fileIn != null && fileIn != m_data.inStream){
					fileIn.close();
				}
			} catch(IOException e){}
			m_data.close();
			m_data.logPrint("Sender thread finished.");
		}
	}

	/**
	 * The XMLStreamRead thread reads the incoming content and writes it to
	 * the registered output stream. The reception of the data is triggered
	 * by analyzing the headers from the opposite side.
	 */
	class XMLStreamRead extends Thread
	{
		XMLStreamerData m_data;

		public XMLStreamRead(XMLStreamerData data)
		{
			m_data = data;
		}

		// States ...
		private final static int STATE_READ_COMMAND = 1;
		private final static int STATE_READ_FILE = 2;
		private final static int STATE_CANCEL = 3;

		/**
		* Reads a line terminated by CR and skips the following LF.
		*/
		private String readLine(InputStream in)
		  throws IOException
		{
			// Assumes CRLF line endings. The byte after each CR is discarded without being
			// checked.
			StringBuffer buffer = new StringBuffer();
			int c = in.read();
			while(c != '\r' && c != -1){
				buffer.append((char)c);
				c = in.read();
			}
			// Read the extra \n ...
			in.read();
			return buffer.toString();
		}

		public void run()
		{
			boolean done = false;
			byte[] data = new byte[16384];
			int count;
			String header = "";

			int state = STATE_READ_COMMAND;
			int totalBytesRead = 0;
			int maxBytesToSend = 0;
			int expectedBytes = 0;

			m_data.logPrint("Reader thread started.");
			BufferedReader reader;
			OutputStream fileOut;
			InputStream in;
			OutputStream out;
			try {
				in = m_data.client.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
				out = m_data.client.getOutputStream();
				fileOut = m_data.outStream;
			} catch(IOException e){
				m_data.logPrint(e);
				m_data.logPrint("Reader thread exiting due to error.");
				return;
			}

			do {
				if(isInterrupted()){
					state = STATE_CANCEL;
				}
				try {
					switch(state){
						case STATE_READ_COMMAND:
							/* The headers are read up to the empty line; only
							* Content-Length is used.
							*/
							if(reader.ready()){
								// Blocks until the empty line that ends the headers. A
								// Content-Length value that is not a number ends the thread
								// through the catch below.
								String command = readLine(in);
								while(command.length() > 0){
									if(command.startsWith("Content-Length: ")){
										expectedBytes = Integer.parseInt(command.substring(16));
										m_data.logPrint("Setting exptected size to " + expectedBytes + " bytes.");
									}
									// Next command ...
									command = readLine(in);
								}
								state = STATE_READ_FILE;
							}
							break;

						case STATE_READ_FILE:
							count = in.read(data);
							if(count > 0){
								// Without a Content-Length the end of the stream is marked by "HoXXoH".
								if(expectedBytes == 0 && count >= 6 && new String(data, count - 6, 6).compareTo("HoXXoH") == 0){
									state = STATE_CANCEL;
									count -= 6;
								}
								if(count > 0){
									fileOut.write(data, 0, count);
									totalBytesRead += count;
									m_data.logPrint(count + " bytes read. " + totalBytesRead + " completed.");
								}
								// A Content-Length of 0 or none means the transfer ends only at
								// the marker or at end of stream.
								if(totalBytesRead >= expectedBytes && expectedBytes > 0){
									state = STATE_CANCEL;
								}
							} else if(count < 0){
								state = STATE_CANCEL;
							}
							break;

						case STATE_CANCEL:
							done = true;
							break;
						default:
					}

					if(!done){
						sleep(5);
					}
				} catch(Exception e){
					m_data.logPrint(e);
					if(e instanceof InterruptedException){
						m_data.logPrint("Reader thread was interrupted.");
					}
					done = true;
				}

			} while(!done);

			m_data.close();
			m_data.logPrint("Reader thread finished.");
		}
	}
}
