package com.zalmerix.ecc;

import java.math.BigInteger;

/**
 * Makes the elements of a finite field. Only prime fields ("FP") are made; the modulus is set
 * with setModulus before the first element.
 */
public final class FFFactory {

    private BigInteger modulus;
    private int length;

    private FFFactory() {
    }

    /**
     * A factory for the field type <code>type</code>.
     *
     * @exception ECException if the type is not "FP".
     */
    public static FFFactory getInstance(String type) throws ECException {
        if (!"FP".equals(type)) {
            throw new ECException("field type unknown: " + type);
        }
        return new FFFactory();
    }

    /**
     * Sets the prime modulus (unsigned big-endian bytes). No reduction hint is used, so
     * <code>hint</code> may be null.
     */
    public void setModulus(byte[] modulus, Object hint) {
        BigInteger m = new BigInteger(1, modulus);
        if (m.signum() <= 0) {
            throw new IllegalArgumentException("modulus must be positive.");
        }
        this.modulus = m;
        this.length = (m.bitLength() + 7) / 8;
    }

    /** The element given by the unsigned big-endian bytes, reduced modulo the modulus. */
    public FF fromBytes(byte[] value) {
        if (modulus == null) {
            throw new IllegalStateException("no modulus.");
        }
        return new FF(new BigInteger(1, value).mod(modulus), this);
    }

    FF make(BigInteger value) {
        return new FF(value.mod(modulus), this);
    }

    BigInteger getModulus() {
        return modulus;
    }

    int getLength() {
        return length;
    }
}
