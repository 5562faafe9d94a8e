package com.zalmerix.ecc.rsa;

import java.math.BigInteger;

/**
 * An RSA primitive (PKCS #1): an exponentiation in the group of an RSA modulus.
 */
public abstract class RSAPrimitive {

    protected RSAPrimitive() {
    }

    /** The primitive applied to <code>input</code>. */
    public abstract BigInteger calc(BigInteger input);

    /** Drops the key. */
    public abstract void reset();

    /** Sets the key the primitive uses. */
    public abstract void setKey(RSAKey key);

    /**
     * @exception IllegalArgumentException if input is not in the range 0 .. n-1.
     */
    protected void checkInput(BigInteger input, BigInteger n) {
        if (input.signum() < 0 || input.compareTo(n) >= 0) {
            throw new IllegalArgumentException("input out of range.");
        }
    }
}
