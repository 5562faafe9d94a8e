package com.zalmerix.net.ssl;

public interface SSLSessionExtension extends SSLSession
{
	/**
	 * protocolVersion.
	 * Returns the string with the negotiated protocol version.
	 */
	public String getProtocolVersion ();
	
	/**
	 * MasterSecret.
	 * Returns the master secret of the session.
	 */
	public byte[] getMasterSecret ();
}
