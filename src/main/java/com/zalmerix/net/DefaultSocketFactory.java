package com.zalmerix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

class DefaultSocketFactory extends SocketFactory
{
	/**
		host en String
	*/
	public Socket createSocket (String host, int port)
		throws IOException, UnknownHostException
	{
		return new Socket (host, port);
	}

	/**
		host en InetAddress
	*/
	public Socket createSocket (InetAddress host, int port) 
		throws IOException
	{
		return new Socket (host, port);
	}

	/**
		host en String
	*/
	public Socket createSocket (String host, int remotePort, 
												InetAddress clientHost, int clientPort) 
		throws IOException, UnknownHostException
	{
		return new Socket (host, remotePort, clientHost, clientPort);
	}

	/**
		host en InetAddress
	*/
	public Socket createSocket (InetAddress host, int remotePort, 
												InetAddress clientHost, int clientPort)
		throws IOException
	{
		return new Socket (host, remotePort, clientHost, clientPort);
	}
}
