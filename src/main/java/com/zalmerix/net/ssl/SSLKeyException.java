package com.zalmerix.net.ssl;

public class SSLKeyException extends SSLException
{
	public SSLKeyException (String reason)
	{
		super (reason);
	}
}
