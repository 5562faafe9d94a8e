package com.zalmerix.net.ssl;

import java.io.IOException;

/**
 * An error of the SSL subsystem; the base of the handshake, key, peer-unverified and protocol
 * exceptions.
 */
public class SSLException extends IOException
{
	public SSLException (String reason)
	{
		super (reason);
	}
}
