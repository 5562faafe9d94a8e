package com.zalmerix.net.ssl;

import com.zalmerix.net.SocketFactory;
import com.zalmerix.net.ssl.socket.SslSocketFactory;

import java.io.IOException;
import java.net.Socket;

/**
 * This class creates SSLSocket objects.
 * Instances are obtained from SSLContext, or the shared
 * default instance from getDefault().
 */
public abstract class SSLSocketFactory extends SocketFactory
{
	/**
	 * Returns the shared default SSLSocketFactory, created on first use.
	 * @return the default SSLSocketFactory.
	 */
	public static synchronized SocketFactory getDefault ()
    {
		if ( defaultFactory3 == null )
			defaultFactory3 = new SslSocketFactory ();
		return defaultFactory3;
    }
	
	public abstract String[] getDefaultCipherSuites();
	
	public abstract String[] getSupportedCipherSuites();
	
	/**
	 * createSocket.
	 * This method will create an SSLSocket layered over an existing
	 * socket connection. 
	 */
	public abstract Socket createSocket(Socket s, String host,
													int port, boolean autoClose) throws IOException;
	private static SSLSocketFactory defaultFactory3;

}
