package com.zalmerix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
	Fabrique de {@code Socket}. Par defaut, {@link #getDefault()}
	renvoie une DefaultSocketFactory.
*/

public abstract class SocketFactory
{
	// ---- PUBLIC -----------------------------------------------------------

    public static SocketFactory getDefault()
    {
    	if (defaultFactory == null)
    	{ 
			synchronized (socketFactoryClass != null
													? socketFactoryClass
													: (socketFactoryClass = loadClass("com.zalmerix.net.SocketFactory")))
			{
				defaultFactory = new DefaultSocketFactory ();
			}
		}

   		return defaultFactory;
    }

	public abstract Socket createSocket (String host, int port) 
		throws IOException, UnknownHostException;

	public abstract Socket createSocket (InetAddress host, int port) 
		throws IOException;

	public abstract Socket createSocket (String host, int port,
														InetAddress clientHost,
														int clientPort)
		throws IOException, UnknownHostException; 

	public abstract Socket createSocket (InetAddress host, int port,
														InetAddress clientHost,
														int clientPort)
		throws IOException;

	// ---- PROTECTED --------------------------------------------------------

	protected SocketFactory ()
	{
	}

	// ---- PRIVATE ----------------------------------------------------------

	private static SocketFactory defaultFactory;
	static Class socketFactoryClass;
	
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
