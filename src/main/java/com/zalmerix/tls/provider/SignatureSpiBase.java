package com.zalmerix.tls.provider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * Defines the signature class for the tls.  It defines the method needed
 * to create signatures in the tls engine.
 */
public abstract class SignatureSpiBase
{

    /**
     * Constructor.
     */
    protected SignatureSpiBase()
    {
    }
    /**
     * Creates an instance of SignatureSpiBase for the provided algorithm
     *
     * @param algorithmName - the signature algorithm to use.  e.g. "DSA" or
     *                        "RawRSA" or "SHA1withRSA"
     *
     * @return a SignatureSpiBase object
     */
    public static final SignatureSpiBase getInstance(String algorithmName)
        throws NoSuchAlgorithmException
    {
        // Any Throwable from a constructor, including one caused by a null name, is swallowed here
        // and reported as NoSuchAlgorithmException below.
        try
        {
            // RawDSA is tested before the other DSA names, and the two branches pass different
            // modes to DsaSignature.
            if (algorithmName.equalsIgnoreCase("RawDSA"))
            {
                return new com.zalmerix.tls.provider.sig.DsaSignature(
                    com.zalmerix.tls.provider.sig.DsaSignature.MODE_SHA1);
            }
            else if
                (algorithmName.equalsIgnoreCase("SHA1withDSA") ||
                 algorithmName.equalsIgnoreCase("SHA/DSA") ||
                 algorithmName.equalsIgnoreCase("DSA"))
            {
                return new com.zalmerix.tls.provider.sig.DsaSignature(
                    com.zalmerix.tls.provider.sig.DsaSignature.MODE_OTHER);
            }
            else if (algorithmName.indexOf("RSA") >= 0 )
            {
                try
                {
                    return new com.zalmerix.tls.provider.sig.RsaSignature(
                        algorithmName);
                }
                catch (Throwable e)
                {
                    // Used only when RsaSignature cannot be constructed; if this also fails,
                    // control falls through to the exception.
                    try
                    {
                        return new com.zalmerix.tls.provider.sig.JsafeSignature(
                            algorithmName);
                    }
                    catch (Throwable t) {}
                }
            }
            else if ( algorithmName.equalsIgnoreCase("ECDSA") )
            {
                return new com.zalmerix.tls.provider.sig.EcdsaSignature();
            }
        }
        catch (Throwable e) {}
        // Reached for unmatched names and for every swallowed failure; the message is the name, a
        // space, then a localized text.
        throw new NoSuchAlgorithmException(algorithmName + " " +
            com.zalmerix.locale.Resources.getMessage("89") );
    }

    /**
     * Initialize this engine for performing a verification using the given
     * key.
     */
    public abstract void initVerify(PublicKey pk) throws InvalidKeyException;

    /**
     * Initialize this engine for performing a signature using the given
     * key.
     */
    public abstract void initSign(PrivateKey pk, SecureRandom r)
                throws InvalidKeyException, IllegalArgumentException;

    /**
     * Finalize and return the result.
     */
    public abstract byte[] sign()
                throws IllegalStateException, SignatureException;

    /**
     * compare the given signature against the input already given.
     */
    public abstract boolean verify(byte[] signature)
                throws IllegalStateException, SignatureException;

    /**
     * Update the content of the signature with the given byte.
     */
    public abstract void update(byte data)
                throws IllegalStateException, SignatureException;

    /**
     * Update the content of the signature with the given data.
     */
    public abstract void update(byte[] data)
                throws IllegalStateException, SignatureException;

    /**
     * Update the content of the signature with the given bytes.
     */
    public abstract void update(byte[] data, int start, int len)
                throws IllegalStateException, SignatureException;

    /**
     * clone this object.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
