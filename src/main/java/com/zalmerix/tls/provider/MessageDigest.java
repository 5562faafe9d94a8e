/*
 * Declares the digest operations used in this package: updates, finishing, reset and clone, which
 * CloneableHash and DigestCache build on.
 */
package com.zalmerix.tls.provider;

/**
 * @hide
 * An interface to message digest algorithms.
 */

public interface MessageDigest extends Cloneable
{
    
    public void update(byte input);

    public void update(byte[] input);

    public void update(byte[] input, int offset, int len);

    public byte[] digest();

    public byte[] digest(byte[] input);

    public String toString();

    public void reset();

    public String getAlgorithm();

    public int getDigestLength();

    public Object clone() throws CloneNotSupportedException;
}
