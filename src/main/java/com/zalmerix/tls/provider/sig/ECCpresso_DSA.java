package com.zalmerix.tls.provider.sig;

import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.Signature;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * DSA for ProviderManager: SHA1withDSA over the data, or, made with RAW, over a SHA-1 hash the
 * caller has computed. The work is DsaSignature's.
 */
public class ECCpresso_DSA implements Signature
{
    /** The input is the hash itself. */
    public static final int RAW = 1;
    /** The input is the data, hashed with SHA-1. */
    public static final int SHA1 = 2;

    private final DsaSignature dsa;
    private final int type;

    public ECCpresso_DSA()
        throws SignatureException, ClassNotFoundException
    {
        this(SHA1);
    }

    protected ECCpresso_DSA(int type)
        throws SignatureException, ClassNotFoundException
    {
        this.type = type;
        dsa = new DsaSignature(type == RAW ? DsaSignature.MODE_SHA1 : DsaSignature.MODE_OTHER);
    }

    public void initVerify(PublicKey key) throws InvalidKeyException
    {
        dsa.initVerify(key);
    }

    public void initSign(PrivateKey key, Prng prng) throws InvalidKeyException
    {
        dsa.initSign(key, prng == null ? new java.security.SecureRandom() : prng.getSecureRandom());
    }

    public byte[] sign() throws SignatureException
    {
        return dsa.sign();
    }

    public boolean verify(byte[] input) throws SignatureException
    {
        return dsa.verify(input);
    }

    public void update(byte input) throws SignatureException
    {
        dsa.update(input);
    }

    public void update(byte[] input) throws SignatureException
    {
        dsa.update(input);
    }

    public void update(byte[] input, int offset, int length) throws SignatureException
    {
        dsa.update(input, offset, length);
    }

    public String getAlgorithm()
    {
        return type == RAW ? "RawDSA" : "DSA";
    }

    public void setParameter(String param, Object value) throws InvalidParameterException
    {
    }

    public Object getParameter(String param) throws InvalidParameterException
    {
        return null;
    }
}
