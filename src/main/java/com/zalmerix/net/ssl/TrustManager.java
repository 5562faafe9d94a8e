package com.zalmerix.net.ssl;

import com.trustpoint.pkix.ocsp.OCSPResponse;

import java.security.cert.X509Certificate;

/**
 * Decides whether a peer's certificate chain is trusted, once the engine has validated it.
 */
public interface TrustManager
{
	/**
	 * Called with the peer's chain and the engine's validation result.
	 *
	 * @param chain the peer's certificate chain
	 * @param validateErr the validation error code, 0 if none
	 * @param data the data set with the trust manager
	 * @return true if the chain is trusted
	 */
	public boolean certificateCallback (X509Certificate[] chain, int validateErr, Object data);

	/**
	 * Called with the peer's chain and the OCSP responses stapled or fetched for it. A trust
	 * manager that does not look at the responses trusts the chain as the validation code says.
	 *
	 * @param chain the peer's certificate chain
	 * @param ocspStatus the OCSP responses, one for each certificate checked
	 * @param validateErr the validation error code, 0 if none
	 * @return true if the chain is trusted
	 */
	public default boolean certificateStatusCallback (X509Certificate[] chain,
			OCSPResponse[] ocspStatus, int validateErr)
	{
		return validateErr == 0;
	}
}
