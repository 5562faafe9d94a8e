package com.zalmerix.tls.provider;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * @hide
 * An interface to the Message Authentication Code.
 *
 */

public interface Mac 
{
    /**
     * Gets the name of the algorithm, e.g. "HMACSHA1"
     */
    public String getAlgorithm();
    /**
     * Gets the length of the Authentication Code
     */
    public int getMacLength();
    /**
     * Initializes the MAC according to the given key
     */
    public void init(Key key) throws InvalidKeyException;
    /**
     * Updates the MAc with the given byte
     */
    public void update(byte input) throws IllegalStateException;
    /**
     * Updates the MAC with the given byte array
     */
    public void update(byte[] input) throws IllegalStateException;
    /**
     * Continues the MAC calculation using the given
     * input data.
     */
    public void update(byte[] input,int offset,int len) throws IllegalStateException;
    /**
     * Finishes the MAC operation and returns the result.
     */
    public byte[] doFinal() throws IllegalStateException;
    /**
     * Finishes the MAC operation. Places the result in the given
     * buffer.
     */
    public void doFinal(byte[] output,int offset) throws IllegalStateException;
    /**
     * Finishes the MAC operation. Places the result in a newly allocated
     * buffer and returns the buffer.
     */
    public byte[] doFinal(byte[] input) throws IllegalStateException;
    /**
     * Resets the MAC
     */
    public void reset();
}
