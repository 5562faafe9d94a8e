package com.zalmerix.net.ssl;

import java.util.Enumeration;

public interface SSLSessionContext
{
	/**
	 * Returns the session that matches the given sessionId.
	 */
	public SSLSession getSession (byte[] sessionId);
	
	public Enumeration getIds ();
}
