package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.FpParams;

import java.math.BigInteger;

/**
 * The domain parameters of a curve y^2 = x^3 + ax + b over the prime field F(p).
 */
public class FpParameterSpec extends FFParameterSpec implements FpParams {

    private final byte[] prime;

    public FpParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
                           int cofactor, byte[] prime, String name, String oid) {
        super(a, b, seed, gx, gy, order, cofactor, name, oid);
        if (prime == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }
        this.prime = prime;
    }

    public byte[] getPrime() {
        return prime.clone();
    }

    /** The bit length of p. */
    public int getSize() {
        return new BigInteger(1, prime).bitLength();
    }
}
