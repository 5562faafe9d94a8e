/*
 * Pairs a cached OCSP response with the date after which the cache must stop serving it, so the
 * cache manager can test expiry with one date comparison; both fields stay replaceable through
 * setters.
 */
package com.zalmerix.tls.cert;

import com.trustpoint.pkix.ocsp.OCSPResponse;

import java.util.Date;

/**
 * OcspCacheItem is used to link OCSP responses to a respective nextUpdate.
 */
public class OcspCacheItem
{
    private OCSPResponse response;
    private Date nextUpdate;

    public OcspCacheItem(OCSPResponse response, Date nextUpdate)
    {
        this.response = response;
        this.nextUpdate = nextUpdate;
    }

    public OCSPResponse getResponse()
    {
        return response;
    }

    public void setResponse(OCSPResponse response)
    {
        this.response = response;
    }

    public Date getNextUpdate()
    {
        return nextUpdate;
    }

    public void setNextUpdate(Date nextUpdate)
    {
        this.nextUpdate = nextUpdate;
    }
}
