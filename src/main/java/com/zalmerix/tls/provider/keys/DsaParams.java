/*
 * Holds the DSA domain values p, q and g behind the standard DSAParams getters; no setter exists,
 * so the values stay fixed once built.
 */
package com.zalmerix.tls.provider.keys;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;

/**
 * DSA parameters; the values are copied on construction.
 */
public final class DsaParams
    implements DSAParams {
    private BigInteger prime;
    private BigInteger subprime;
    private BigInteger generator;

    /**
     * toByteArray gives each value's two's-complement bytes, which rebuild an equal BigInteger; a
     * null argument throws NullPointerException.
     */
    public DsaParams (BigInteger prime, BigInteger subprime, BigInteger generator) {
        this.prime = new BigInteger(prime.toByteArray());
        this.subprime = new BigInteger(subprime.toByteArray());
        this.generator = new BigInteger(generator.toByteArray());
    }

    public BigInteger getP () {
        return prime;
    }

    public BigInteger getQ () {
        return subprime;
    }

    public BigInteger getG () {
        return generator;
    }
}
