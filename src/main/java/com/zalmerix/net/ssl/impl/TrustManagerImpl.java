package com.zalmerix.net.ssl.impl;

import com.zalmerix.net.ssl.TrustManager;
import com.trustpoint.pkix.ocsp.OCSPResponse;

import java.security.cert.X509Certificate;

/**
 * The default implementation of com.zalmerix.net.ssl.TrustManager.
 *
 */
public final class TrustManagerImpl implements TrustManager {

    /**
     * Default constructor.
     */
    public TrustManagerImpl() {
    }

    /**
     * Trusts the chain only if it validated without error and is not empty.
     *
     * @param      chain  The X509Certificate Chain.
     *
     * @param      validateErr The validation error code, 0 if none.
     *
     * @param      certificateCallbackRef An argument to be passed to
     *             the certificate chain callback.
     *
     * @return     true if the certificate is a trusted certificate
     *             otherwise false.
     *
     * @see TrustManager
     */
    public boolean certificateCallback(java.security.cert.X509Certificate[] chain, int validateErr, Object certificateCallbackRef) {

    	// An empty chain is refused even when validation reports no error; a null chain throws
    	// NullPointerException.
    	if(validateErr == 0 && chain.length > 0)
    		return true;

        return false;
    }
    
    /**
     * Trust depends only on the validation code; the OCSP responses and the chain are not
     * inspected.
     */
    public boolean certificateStatusCallback(java.security.cert.X509Certificate[] chain, OCSPResponse[] ocspStatus, int validateErr) {

    	if(validateErr == 0)
    		return true;

        return false;
    }    

}
