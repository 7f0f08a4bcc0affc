package com.talsatro.trip.util;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Provider for java.net.Socket. Picks an implementation suited
 * to the running Java VM.
 * This class is abstract and cannot be instantiated.
 * 
 * @see JavaVerCheck
 */
public abstract class TfxSocketProvider 
{
    /**
     * Singleton instance.
     */
	private static TfxSocketProvider providerInstance = null;
	
	/**
	 * Initialize the Singleton.
	 *
	 */
	private static synchronized void init() throws RuntimeException
	{
		// The provider is created once, and later calls reuse it. After a failure it stays null,
		// so the next connect() tries again.
		if ( null == providerInstance )
		{
			Class provider = null;
			try
			{
				// The class is loaded by name, so only the provider that matches the running VM
				// gets loaded.
				if ( JavaVerCheck.supportedJavaVersion( JavaVerCheck.JAVA_1_3_0 ) )
				{
					provider = Class.forName( "com.talsatro.trip.util.TfxSocketProvider13" );
				}
				else
				{
					provider = Class.forName( "com.talsatro.trip.util.TfxSocketProvider12" );
				}
				providerInstance = (TfxSocketProvider )provider.newInstance();
			}
			catch ( Throwable t )
			{
				// Any failure, including a missing class, becomes this exception without the
				// cause.
				throw new RuntimeException( "Could not initialize socket provider." );
			}
		}
	}
	
	/**
	 * Connects to specific computer that listens at specified port.
	 * 
	 * @param host host name you wish to connect to, accepts hostnames or IP-addresses in decimal form
	 * @param port Where to connect on that host.
	 * @param timeout Socket timeout in milliseconds.
	 * @return Connected socket. 
	 * @throws IOException
	 * @throws UnknownHostException
	 * @throws SocketException
	 */
	public static synchronized Socket connect( String host, int port, int timeout ) throws IOException, UnknownHostException, SocketException
	{
		// Initialize on first call
		init();
		// Call the specific implementation.
		return providerInstance.connectImpl( host, port, timeout);
	}

	/** Overriden implementation of connect in subclasses. */
	protected abstract Socket connectImpl( String host, int port, int timeout ) throws IOException, UnknownHostException, SocketException;
}
