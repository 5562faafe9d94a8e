package com.zalmerix.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/*
 * SSLSocket.
 * This class extends Socket class with the SSL
 * handshake and session facilities.
 */
public abstract class SSLSocket extends Socket
{
	protected SSLSocket()
	{
	}
	
	protected SSLSocket (String host, int port) 
			throws IOException, UnknownHostException
	{
		super(host, port);
	}

	protected SSLSocket(InetAddress address, int port) 
			throws IOException, UnknownHostException
	{
		super(address, port);
	}

	protected SSLSocket(String host, int port, InetAddress localAddr, int localPort)
			throws IOException, UnknownHostException
	{
		super(host, port, localAddr, localPort);
	}

	protected SSLSocket(InetAddress address, int port, 
							InetAddress localAddr, int localPort) 
			throws IOException, UnknownHostException
	{
		super(address, port, localAddr, localPort);
	}	

	/**
	 * Returns a list of CipherSuite names that are supported by this class.
	 */
	public abstract String[] getSupportedCipherSuites();

	/**
	 * Returns a list of CipherSuite names that are enabled for this class.
	 */
	public abstract String[] getEnabledCipherSuites();
		
	/**
	  * Sets the list of cipher suites this object can use.
	  */
	public abstract void setEnabledCipherSuites(String[] suites);
		
	/**
	 * Gets the SSLSession in use for this connection.
	 */
	public abstract SSLSession getSession();
	
	/**
	 * Registers an event listener to receive notifications that an
	 * SSL handshake has completed on this connection.
	 */
	public abstract void addHandshakeCompletedListener(HandshakeCompletedListener listener);

	/**
	 * Removes an event listener from the notification list.
	 */
	public abstract void removeHandshakeCompletedListener(HandshakeCompletedListener listener);
	
	/**
	 * Starts an SSL handshake on this connection.
	 */
	public abstract void startHandshake() throws IOException;
		
	/**
	 * Controls whether this socket is in a client or server mode.
	 */
	public abstract void setUseClientMode (boolean use);
	
	/**
	 * Returns whether this socket is in a client or server mode.
	 */
	public abstract boolean getUseClientMode ();
		
	/**
	 * Controls whether client authentication is required.
	 */
	public abstract void setNeedClientAuth (boolean need);
	
	/**
	 * Returns whether client authentication is required.
	 */
	public abstract boolean getNeedClientAuth();
	
	/**
	 * Controls whether this socket can establish new sessions, or only
	 * resume previous ones.
	 */
	public abstract void setEnableSessionCreation (boolean enable);
	
	/**
	 * Returns true if this socket can establish new sessions.
	 */	
	public abstract boolean getEnableSessionCreation ();
	
}
