package com.zalmerix.net.ssl;

/**
 * The default HostnameVerifier of HttpsURLConnection: the names must be equal, ignoring case; a
 * CN of the form "*.domain" stands for any one label in front of the domain.
 */
class HttpsURLHostnameVerifier implements HostnameVerifier
{
	public boolean verify (String urlHostname, String certHostname)
	{
		if (urlHostname == null || certHostname == null)
			return false;
		if (certHostname.startsWith("*."))
		{
			int dot = urlHostname.indexOf('.');
			return dot > 0 && urlHostname.substring(dot).equalsIgnoreCase(certHostname.substring(1));
		}
		return urlHostname.equalsIgnoreCase(certHostname);
	}
}
