package com.zalmerix.net.ssl;

import java.security.cert.Certificate;
import java.util.EventObject;

public class HandshakeCompletedEvent extends EventObject
{
	public HandshakeCompletedEvent(SSLSocket socket, SSLSession session)
	{
		super(socket);
		this.session = session;
	}
	
	public SSLSession getSession()
	{
		return this.session;
	}
	
	public String getCipherSuite()
	{
		return session.getCipherSuite();
	}

	public Certificate[] getPeerCertificates() 
	throws SSLPeerUnverifiedException
	{
		return session.getPeerCertificates();
	}
	
	public SSLSocket getSocket()
	{
		return (SSLSocket)getSource();
	}
	
	private SSLSession session;
}
