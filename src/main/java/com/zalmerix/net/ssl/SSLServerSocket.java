package com.zalmerix.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * This class defines the secure server listening socket.
 * 
 * @see SSLSocket
 * @see SSLSession
 * 
 */
public abstract class SSLServerSocket extends ServerSocket
{
	/**
	 * protected constructor.
	 * Constructs an SSL server socket at this port.
	 */
	protected SSLServerSocket (int port) 
			throws IOException
	{
		super (port);
	}

	/**
	 * protected constructor.
	 * Constructs an SSL server socket at this port with a
	 * listening queue defined by backlog.
	 */
	protected SSLServerSocket (int port, int backlog)
			throws IOException
	{
		super (port, backlog);
	}

	/**
	 * protected constructor.
	 * Constructs an SSL server socket at this port with a
	 * listening queue defined by backlog and binds it to the
	 * specified address.
	 */
	protected SSLServerSocket (int port, int backlog, InetAddress bindAddr) 
			throws IOException
	{
		super (port, backlog, bindAddr);
	}
	
	/**
	 * Returns a list of CipherSuite names that are enabled for
	 * SSLSockets based on the server.
	 */
	public abstract String[] getEnabledCipherSuites();
	
	/**
	 * Sets the list of cipher suites the server is permitted to use.
	 */
	public abstract void setEnabledCipherSuites(String[] suites);
	
	/**
	 * Returns a list of CipherSuite names that can be enabled
	 * through this class.
	 */
	public abstract String[] getSupportedCipherSuites();
	
	/**
	 * Controls whether accepted sockets will require client authentication.
	 */
	public abstract void setNeedClientAuth (boolean need);
	
	/**
	 * Returns whether accepted sockets will require client authentication.
	 */
	public abstract boolean getNeedClientAuth();
	
	/**
	 * Controls whether accepted SSL Sockets are in a client or server mode.
	 */
	public abstract void setUseClientMode (boolean use);
	
	/**
	 * Returns whether accepted SSL Sockets are in a client or server mode.
	 */
	public abstract boolean getUseClientMode ();
	
	/**
	 * Controls whether accepted SSL Sockets can establish new sessions, or
	 * only resume previous ones.
	 */
	public abstract void setEnableSessionCreation(boolean enable);
	
	/**
	 * Returns true if accepted SSL Sockets can establish new sessions.
	 */
	public abstract boolean getEnableSessionCreation();
}
