package com.talsatro.trip.util;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Provider for java.net.Socket. Used on Java 1.2 and earlier.
 *
 */
public class TfxSocketProvider12 extends TfxSocketProvider
{
    /** Implementation of connect() in this class */
	@Override
	public Socket connectImpl( String host, int port, int timeout ) throws IOException, UnknownHostException, SocketException
	{
	    Socket sock = null;

    	sock = new Socket( host, port );
    	// The timeout is set after connecting, so it bounds reads, not the connect. A value of 0
    	// means reads wait forever.
    	sock.setSoTimeout( timeout );

	    return sock;
	}
}
