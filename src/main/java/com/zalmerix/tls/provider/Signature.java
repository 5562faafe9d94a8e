package com.zalmerix.tls.provider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * @hide
 * The Signature interface.
 *
 */
public interface Signature 
{
    /**
     * Initializes a Signature for verification purposes.
     */
    public void initVerify(PublicKey key) throws InvalidKeyException;

    /**
     * Initializes a Signature for signing purposes
     */
    public void initSign(PrivateKey key,Prng prng) throws InvalidKeyException;

    /**
     * Generates the signature using the data updated with a call to update and returns
     * the result.
     */
    public byte[] sign() throws SignatureException;

    /**
     * Returns true if the signature matches the input
     */
    public boolean verify(byte[] input) throws SignatureException;

    /**
     * Updates the Signature with the given byte
     */
    public void update(byte input) throws SignatureException;

    /**
     * Updates the Signature with the given bytes. Equivalent to
     * update(input,0,input.length);
     */
    public void update(byte[] input) throws SignatureException;

    /**
     * Updates the Signature with the given bytes
     */
    public void update(byte[] input,int offset,int length) throws SignatureException;

    /**
     * Gets the algorithm name
     */
    public String getAlgorithm();

    /**
     * Sets the given parameter of this Signature.
     */
    public void setParameter(String param,Object value) throws InvalidParameterException;

    /**
     * Gets the value of the given parameter of this Signature
     */
    public Object getParameter(String param) throws InvalidParameterException;
}
