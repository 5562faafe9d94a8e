package com.zalmerix.tls.provider;

/**
 * @hide
 * This interface is used to wrap crypto objects--it allows
 * the user to get the underlying (non-miTLS) object, e.g.
 * "ProviderRSAPrivateKey".
 */
public interface CryptoWrapper 
{
    /**
     * Sets the underlying object that was wrapped
     */
    public void setUnderlyingObject(Object underlyingObj);
}
