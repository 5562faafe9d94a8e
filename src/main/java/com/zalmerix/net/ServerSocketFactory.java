package com.zalmerix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
	Fabrique de {@code ServerSocket}. Par defaut, {@link #getDefault()}
	renvoie une DefaultServerSocketFactory.
*/

public abstract class ServerSocketFactory
{	
	// ---- PUBLIC -----------------------------------------------------------

    public static ServerSocketFactory getDefault()
    {
    	if (defaultFactory == null)
		{
			synchronized (serverSocketFactoryClass != null
														? serverSocketFactoryClass
														: (serverSocketFactoryClass 
																= loadClass("com.zalmerix.net.ServerSocketFactory")))
			{
				defaultFactory = new DefaultServerSocketFactory ();
			}
		}
		
    	return defaultFactory;
    }

	public abstract ServerSocket createServerSocket (int port) throws IOException;

	public abstract ServerSocket createServerSocket (int port, int backlog) throws IOException;

	public abstract ServerSocket createServerSocket (int port, int backlog, InetAddress addr)
			throws IOException;

	// ---- PROTECTED --------------------------------------------------------

	protected ServerSocketFactory ()
	{
	}
	
	
	// ---- PRIVATE ----------------------------------------------------------
	
	private static ServerSocketFactory defaultFactory;
	static Class serverSocketFactoryClass;
	
	static Class loadClass (String className)
	{
		try
		{
			return Class.forName (className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError (cnfe.getMessage ());
		}
	}
}
