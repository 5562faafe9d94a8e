package com.zalmerix.net.ssl;

import java.security.Principal;
import java.security.cert.X509Certificate;

/*
 * HttpsURLTrustManager.
 * Tells whether the CN (CommonName) of the end-entity
 * certificate is accepted by the HostnameVerifier for
 * the URL hostname the client expects to connect to.
 */
final class HttpsURLTrustManager implements TrustManager
{
	/*
	 * HostnameCheck.
	 * Data given to the SSL context with this trust manager,
	 * received back in the certificateCallback method.
	 */
	public class HostnameCheck 
	{
		public HostnameCheck(String hostname, HostnameVerifier hnv)
		{
			this.host	   = hostname;
			this.verifier = hnv;
		}
		public String host;
		public HostnameVerifier verifier;
	}

    /*
	 * certificateCallback.
     * Returns false if an alert code other than 0 was given; otherwise
     * the result of HostnameVerifier.verify() for the host and the CN
     * of the end-entity certificate, or true if no check data was given.
     */
	public boolean certificateCallback(X509Certificate[] chain, int AlertCode, 
		Object ccrtData)
    {        
     	HostnameCheck check = (HostnameCheck)ccrtData;
        if (AlertCode != 0)
            return false;  

     	// getting the CN from the end-entity certificate.
        String commonName = extractCommonName(chain[0].getSubjectDN());
		return ( ((check != null) 
					? ((HostnameCheck)ccrtData).verifier.
						verify(check.host, commonName) 
					: true) );
        }
	/*
	 * extractCommonName.
	 * Returns the value of the DN name's "CN=" component, up to the next ','.
	 */
	private String extractCommonName(Principal principal)
	{
		String DnComponent = "CN=";
			
		int comp_index = principal.getName().indexOf(DnComponent);
			
		String name = principal.getName().
							substring(comp_index+DnComponent.length());
		int end = name.indexOf(',');
		return (end >= 0) ? name.substring(0, end).trim() : name;
	}
}
