/*
 * Wraps one client TCP socket that carries length-prefixed packets: connect opens it, write sends
 * a packet, read blocks until one whole packet arrives and wraps it in a NetPacketImpl, and close
 * drops it. write and read need a prior successful connect. The read timeout is fixed in the
 * constructor from the JTK_READ_TIMEOUT system property, given in seconds.
 */
package com.talsatro.trip.jtk;

import com.talsatro.trip.jtk.log.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * TCP connection class for internal communication.
 */

public class TcpConnection
{
    protected TcpConnection()
    {
        // by default connection is blocking after 60 seconds

        m_nTimeout = 60000;
        // The property is in seconds: "30" gives 30000 ms, and a negative value becomes 0, which
        // setSoTimeout treats as waiting forever.
        String timeout = System.getProperty( "JTK_READ_TIMEOUT");
        try
        {
            if( timeout != null)
            {
                m_nTimeout = Integer.parseInt( timeout);
                if( m_nTimeout < 0)
                    m_nTimeout = 0;
                m_nTimeout *= 1000;	// convert into ms.
            }
        }
        catch(Exception e)
        {
            // A value that isn't an integer makes parseInt throw, so the 60-second default is
            // restored.
            m_nTimeout = 60000;
        }
    }

    protected int getTimeout()
    {
        return m_nTimeout;
    }

    /**
     * Connect to specified host.
     *
     * @param hostname Hostname
     * @param port Port number
     *
     * @exception UnknownHostException, IOException
     *
     */
    protected void connect( String hostname, int port) throws
    UnknownHostException, IOException
    {
        Socket socket = new Socket( hostname, port);
        socket.setKeepAlive( true);
        // Makes each blocking read in read() throw SocketTimeoutException after this many
        // milliseconds without data.
        socket.setSoTimeout( m_nTimeout);
        m_sock = socket;
    }

    /**
     * Close the connection.
     *
     */
    protected void close()
    {
        try
        {
            if( m_sock != null)
                m_sock.close();
        }
        catch( Exception e) 
        {
            // ignore
        }
        // Cleared even if close throws, so close may be called again and isConnected then reports
        // false.
        m_sock = null;
    }

    /**
     * Send the network packet through established connection.
     *
     * @param pkt Packet to send
     *
     * @exception IOException, NullPointerException
     *
     */
    protected void write( NetPacket pkt) throws IOException, NullPointerException
    {
        DataOutputStream os = new DataOutputStream( m_sock.getOutputStream());
        // Four header bytes are added to length(), matching read, which subtracts four from the
        // decoded size.
        os.write( pkt.getBytes(), 0, pkt.length() + 4);
        os.flush();
    }

    /**
     * Receive the network packet from the network.
     *
     * @return NetPacket received
     *
     * @exception Exception, IOException, NullPointerException
     *
     */
    protected NetPacket read() 
        throws Exception, IOException, NullPointerException
    {
        byte[] packet = new byte[8];
        int size, pos, bytes = 0;
        NetPacketImpl pkt;
        InputStream is = m_sock.getInputStream();

        pos = 0;
        // Reads up to four header bytes; if the stream ends first, the rest stay zero, and an
        // all-zero header is rejected below as size 0.
        while (pos < 4 && (bytes = is.read(packet, pos, 4 - pos)) > 0)
            pos += bytes;

        log.debug("Reading packet starting with '"+
            Integer.toHexString(packet[0])+":"+
            Integer.toHexString(packet[1])+":"+
            Integer.toHexString(packet[2])+":"+
            Integer.toHexString(packet[3])+"'");
        size = NetPacketImpl.decodeIntFromByte(packet, 0);

        log.debug("Reading packet with "+size+" bytes.");
        if (size == 0)
            throw new IOException("Zero packet received - connection reset by peer?");

        // allocate buffer for reading and read the packet
        size -= 4;
        byte[] rbuffer = new byte[size];
        pos = 0;
        bytes = 1;
        while(bytes > 0 && size > 0)
        {
            bytes = is.read(rbuffer, pos, size);
            if (bytes < 0)
                throw new IOException("Connection closed with "+size+" bytes of the packet unread.");
            pos += bytes;
            size -= bytes;
            log.debug(pos+" bytes read ("+size+" left)");
        }
        // The cast requires this connection object to also be a TRIPapi, or a ClassCastException
        // is thrown.
        pkt = new NetPacketImpl((TRIPapi) this, rbuffer);
        if( size > 0)
        {
            log.warn("Network read exiting with "+size+" bytes remaining.");
        }
        return pkt;
    }

    /**
     * Checks only that a socket reference is held, not whether the peer is still reachable.
     */
    public boolean isConnected() {
        if (m_sock==null)
            return false;
        return true;
    }

    private Socket m_sock;
    private int m_nTimeout = 60000;
    protected Logger log = Logger.getLogger(this);
}
