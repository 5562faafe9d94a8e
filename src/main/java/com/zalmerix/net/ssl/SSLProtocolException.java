package com.zalmerix.net.ssl;

public class SSLProtocolException extends SSLException
{
	public SSLProtocolException (String reason)
	{
		super (reason);
	}
}
