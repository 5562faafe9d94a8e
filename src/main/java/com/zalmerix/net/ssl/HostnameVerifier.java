package com.zalmerix.net.ssl;

/**
 * Decides whether the host name a URL names may be served by a certificate whose common name
 * (CN) is given.
 */
public interface HostnameVerifier
{
	/**
	 * @param urlHostname the host name of the URL
	 * @param certHostname the CN of the server's end-entity certificate
	 * @return true if the connection may go on
	 */
	public boolean verify (String urlHostname, String certHostname);
}
