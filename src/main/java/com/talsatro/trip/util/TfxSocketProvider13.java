package com.talsatro.trip.util;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Provider for java.net.Socket. Used on Java 1.3.0 and above;
 * enables keep-alive on the socket.
 *
 */
public class TfxSocketProvider13 extends TfxSocketProvider
{
    /** Implementation of connect() in this class */
	@Override
	public Socket connectImpl( String host, int port, int timeout ) throws IOException, UnknownHostException, SocketException
	{
	    Socket sock = null;
	    
		sock = new Socket( host, port );
		// This works as TfxSocketProvider12 does, but also enables TCP keep-alive. The timeout
		// still bounds reads only.
		sock.setKeepAlive( true );
		sock.setSoTimeout( timeout );

		return sock;
	}
}
