/*
 * Adapts the generic trust manager to the JSSE X509TrustManager interface: the constructor builds
 * one generic manager over the given key store, and each check hands chain verification to it. A
 * nonzero result from verifyChain becomes a CertificateException, while an empty or null
 * authentication type (and, for servers, an empty chain) raises IllegalArgumentException before
 * any verification runs.
 */
package com.zalmerix.jsse.jdk1_5;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.cert.interfaceimpl.GenericTrustManagerImpl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class X509TrustManagerImpl_jdk15 implements X509TrustManager {
    
    /** Generic Trust Manager Implementation */
    private GenericTrustManagerImpl gtm = null;
    
    /** TLS Key Store */
    private TLSKeyStore tlsKeyStore = null;
    
    /**
     * Creates a new instance of X509TrustManagerImpl_jdk15
     * @param tlsKeyStore
     */
    public X509TrustManagerImpl_jdk15(TLSKeyStore tlsKeyStore) {
        this.tlsKeyStore = tlsKeyStore;
        this.gtm = new GenericTrustManagerImpl(tlsKeyStore);
    }
    
       /*
     *  Returns the list of trusted CA certificates
     */
    public java.security.cert.X509Certificate[] getAcceptedIssuers()
    {
    	X509Certificate[] retObject = X509V3CertImpl.convertCertificates(gtm.getAcceptedIssuers());
    	
    	// The converted issuer list may be null; falling back to an empty array means callers
    	// always receive an array.
    	return retObject != null ? retObject : new X509Certificate[0];
    }

    /**
     * Returns the same generic manager instance that the check methods use.
     */
    public GenericTrustManagerImpl getUnderlyingObject() {
        return gtm;
    }
    
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    					throws CertificateException
    {
    	if (authType == null || authType.length() == 0)
    	{
    		throw new IllegalArgumentException("checkClientTrusted: Invalid Authentication Type parameter. ");
    	}
    	
    	// The third argument is true here and false in checkServerTrusted; that flag is the only
    	// difference in how the two checks call the generic manager.
    	if (gtm.verifyChain(chain, authType, true) != 0)
    	{
    		throw new CertificateException("Client certificate chain is not trusted.");    	
    	}
    }

    /*
     * check X509 Certificate chain
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    				throws CertificateException
    {
    	if (chain == null || chain.length == 0)
    	{
    		throw new IllegalArgumentException("checkServerTrusted: Invalid Certificate Chain parameter");
    	}
    	if (authType == null || authType.length() == 0)
    	{
    		throw new IllegalArgumentException("checkServerTrusted: Invalid Authentication Type parameter. ");
    	}
    	
    	if (gtm.verifyChain(chain, authType, false) != 0)
    	{
    		throw new CertificateException("Server certificate chain is not trusted.");    	
    	}
    }    
}
