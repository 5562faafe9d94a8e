package com.zalmerix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

class DefaultServerSocketFactory extends ServerSocketFactory
{
	public ServerSocket createServerSocket (int port) throws IOException
	{
		return new ServerSocket (port);
	}

	public ServerSocket createServerSocket (int port, int backlog)
		throws IOException
	{
		return new ServerSocket (port, backlog);
	}

	public ServerSocket createServerSocket (int port, int backlog, InetAddress addr)
		throws IOException
	{
		return new ServerSocket (port, backlog, addr);
	}
}
