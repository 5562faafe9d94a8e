package com.zalmerix.tls.cert;

import java.security.cert.X509Certificate;

/**
 * This interface provides the main methods for verification of peer's
 * certificates.
 *
 * As per TLS spec, all Trust Managers should verify if:
 *   1) the certificate has not expired.
 *   2) the issuer's certificate can be verified against a trusted CA's root
 *      certificate.
 *
 * Upon completion of verQification, an implementation should return the entire
 * validated certificate chain.
 *
 *
 */
public interface GenericTrustManager
{
    /**
     * Verifies if the given certificate is trusted or not.
     *
     * The implementor should verify that the first certificate
     * in the chain is at least trusted. In addition the entire chain
     * could be evaluated.
     *
     * @param chain The certificate chain to be verified
     * @param errorCode the error code
     * @param isLeaf Defines if current chain is an end-entity cert or intermediate cert.
     *
     * @return Validation status code
     */
    public int verifyChain(java.security.cert.X509Certificate[] chain, String errorCode, boolean isLeaf);

    /**
     * Retrieve a list of all CA certificates trusted by this application.
     *
     * @return a list of all CA certificates.
     */
    public X509Certificate[] getAcceptedIssuers();

   /**
    * Retrieve the associated extended trust manager, if it exists.
    *
    * @return the extended trust manager or null
    */

    public ExtendedTrustManager getExtendedTrustManager();

    /**
     * Returns the validated chain of a peer's certificate.
     *
     * This chain should be built from the leaf of the chain until the certificate
     * that we consider trustworthy.
     *
     * The implementor must fully verify the chain built including expiration
     * dates, signatures (if applicable) and certification path length.
     *
     * The method should return null if the chain is not yet verified.
     *
     * @return the validated chain of the peer's certificate
     */
    public java.security.cert.X509Certificate[] getVerifiedChain();
}
