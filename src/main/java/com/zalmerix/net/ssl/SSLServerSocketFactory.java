package com.zalmerix.net.ssl;

import com.zalmerix.net.ServerSocketFactory;
import com.zalmerix.net.ssl.socket.SslServerSocketFactoryImpl;

/**
 * SSLServerSocketFactory.
 * This class is extension of the ServerSocketFactory
 * class, used to create SSL server sockets.
 * This factory has methods to get the names of the
 * default cipher suites, and of the supported cipher suites.
 */
public abstract class SSLServerSocketFactory extends ServerSocketFactory
{ 
	/**
	 * Returns the default SSLServerSocketFactory.
	 * It will always return the same instance.
	 * @return The shared instance of SSLServerSocketFactory
	 */
	public static synchronized ServerSocketFactory getDefault ()
    {
		if (defaultFactory2 == null)
	   		defaultFactory2 = new SslServerSocketFactoryImpl ();
		return defaultFactory2;
    }
	
	/**
	 * getDefaultCipherSuites.
	 * This method returns the names of the cipher suites 
	 * that this factory uses by default.
	 */
	public abstract String[] getDefaultCipherSuites ();
	
	/**
	 * getSupportedCipherSuites.
	 * This method returns the names of the cipher suites that
	 * this factory could use.
	 */
	public abstract String[] getSupportedCipherSuites ();

	private static SSLServerSocketFactory defaultFactory2;
}
