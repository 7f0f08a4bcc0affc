/*
 * Holds the state of one listening streamer or one accepted client: server socket, client socket,
 * streams, root directory, worker thread and an optional log. The port constructor opens the
 * server socket. The copy constructor shares streams, type, logger and root directory but leaves
 * sock and client null, so close() on a copy shuts only that copy's client.
 */
package com.talsatro.trip.jtk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Helper class used by XMLStreamer.
 */
class XMLStreamerData
{
	String rootDir;
	StreamType type;
	ServerSocket sock;
	Socket client;
	PrintStream logger;
	OutputStream outStream;
	InputStream inStream;
	Thread threadData;

	public XMLStreamerData(int port, StreamType type, PrintStream log)
	  throws IOException
	{
		logger = log;
		this.type = type;
		sock = new ServerSocket(port, 10);
		// With this timeout, accept() returns after at most 100 ms by throwing
		// SocketTimeoutException, an InterruptedIOException. The accept loop can then check for
		// interruption instead of blocking forever.
		sock.setSoTimeout(100);
	}

	public XMLStreamerData(XMLStreamerData ref)
	{
		type = ref.type;
		logger = ref.logger;
		outStream = ref.outStream;
		inStream = ref.inStream;
		rootDir = ref.rootDir;
	}

	public void close()
	{
		try {
			if(sock != null){
				sock.close();
				sock = null;
			}
			if(client != null){
				client.close();
				client = null;
			}
		} catch(Exception e){}
	}

	public void logPrint(String msg)
	{
		if(logger != null){
			logger.println(msg);
		}
	}

	/**
	 * The whole stack trace is rendered to one string, so it is dropped like any other message
	 * when no logger is set.
	 */
	public void logPrint(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		logPrint(sw.getBuffer().toString());
	}
}
