/*
 * Keeps one shared, in-memory map from CertID to OCSP responses, each tagged with an expiry date.
 * Callers build a key with certsToCertID from a certificate and its issuer certificate, look it up
 * with getResponse, and store new answers with saveResponse. Expiry comes from the response's own
 * nextUpdate or, when that is absent, from a configurable lifetime in seconds. Expired entries are
 * removed only when they are looked up, and map access goes through synchronized methods on the
 * single instance.
 */
package com.zalmerix.tls.cert;

import com.zalmerix.tls.util.SSLLog;
import com.trustpoint.asn.AsnException;
import com.trustpoint.pkix.ocsp.CertID;
import com.trustpoint.pkix.ocsp.OCSPResponse;
import com.trustpoint.pkix.pkix1explicit.Certificate;
import com.trustpoint.pkix.pkix1explicit.PKIXGeneralizedTime;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

/**
 * OcspCacheManager provides functionality to cache OCSP responses from OCSP servers for client-side cert checking
 */
public class OcspCacheManager
{
    private static final String OCSP_CACHE_LIFE_TIME = "com.zalmerix.tls.ocspCacheLifetime";
    /**
     * Read once at class load from the system property; the default of 0 means responses without a
     * nextUpdate are not cached at all.
     */
    private static int ocspCacheLifetime = Integer.getInteger(OCSP_CACHE_LIFE_TIME, 0);

    public synchronized static int getOcspCacheLifetime()
    {
        return ocspCacheLifetime;
    }

    public synchronized static void setOcspCacheLifetime(int ocspCacheLifetime)
    {
        OcspCacheManager.ocspCacheLifetime = ocspCacheLifetime;
    }

    private static OcspCacheManager instance;

    static
    {
        // Created eagerly here, so getInstance normally finds this object already set.
        instance = new OcspCacheManager();    // Create the Singleton
    }

    /**
     * Keys are CertID objects and values OcspCacheItem; there is no size bound, and an entry
     * leaves only when getResponse finds it expired.
     */
    private HashMap responses = new HashMap();

    //private constructor to force singleton pattern
    private OcspCacheManager()
    {
    }

    // Static method to get the instance of the OCSPCacheManager
    public synchronized static OcspCacheManager getInstance()
    {
        if (instance == null)
        {
                instance = new OcspCacheManager();
            }
        return instance;
    }

    /**
     * Save an OCSP response in the cache
     * @param certId
     * @param response
     */
    public synchronized void saveResponse(CertID certId, OCSPResponse response)
    {
        // Unsuccessful responses are silently not cached.
        if (response.isSuccessful())
        {
            // Only the first single response's nextUpdate decides the expiry of the whole cached
            // response.
            PKIXGeneralizedTime pkixGT = response.getBasicOCSPResponse().getResponses()[0].getNextUpdate();
            if (null != pkixGT)
            {
                Date nextUpdate = pkixGT.getValue().getTime();
                OcspCacheItem item = new OcspCacheItem(response, nextUpdate);
                responses.put(certId, item);
            }
            else if (ocspCacheLifetime > 0)
            {
                Date now = new Date();
                // With a lifetime of 300 the entry expires at now plus 300000 ms; the long literal
                // keeps the multiplication from overflowing int for large lifetimes.
                Date myNextUpdate = new Date(now.getTime() + ocspCacheLifetime * 1000L /*millisec*/);
                OcspCacheItem item = new OcspCacheItem(response, myNextUpdate);
                responses.put(certId, item);
            }
        }
    }

    /**
     * Get an OCSP response from the cache
     * @param certId
     * @return ocspResponse
     */
    public synchronized OCSPResponse getResponse(CertID certId)
    {
        OcspCacheItem item = null;
        item = (OcspCacheItem)responses.get(certId);
        if (item == null)
        {
            return null;
        }
        Date nextUpdate = item.getNextUpdate();
        Date now = new Date();
        // The comparison is strict, so at exactly nextUpdate the entry counts as expired and is
        // removed.
        if (now.before(nextUpdate))
        {
            return item.getResponse();
        }
        else
        {
            responses.remove(certId);
            return null;
        }
    }

    /**
     * Create a CertID structure from two certificates
     * @param cert
     * @param caCert
     * @return certId
     */
    public CertID certsToCertID(X509Certificate cert, X509Certificate caCert)
    {
        if ( cert != null && caCert != null )
        {
            try
            {
                // Both certificates are re-encoded into the ASN.1 certificate type that the CertID
                // constructor takes.
                Certificate baseCert = new Certificate();
                baseCert.decode(cert.getEncoded(), 1);

                Certificate caCertificate = new Certificate();
                caCertificate.decode(caCert.getEncoded(), 1);

                return new CertID(baseCert, caCertificate);
            }
            catch (CertificateEncodingException e)
            {
                SSLLog.log(3, this, "Failed to convert certificate", e);
                // Encoding and ASN.1 decoding failures both surface as the same unchecked
                // IllegalArgumentException.
                throw new IllegalArgumentException("Failed to convert certificate");
            }
            catch (AsnException e)
            {
                SSLLog.log(3, this, "Failed to convert certificate", e);
                throw new IllegalArgumentException("Failed to convert certificate");
            }
        }
        else
        {
            // A null certificate or issuer is logged and rejected rather than producing a partial
            // CertID.
            SSLLog.log(3, this, "Failed to convert certificate");
            throw new IllegalArgumentException("NULL certificate");
        }
    }
}
