package com.zalmerix.ecc;

import java.math.BigInteger;

/**
 * An element of a prime field, made by an FFFactory.
 */
public final class FF {

    private final BigInteger value;
    private final FFFactory field;

    FF(BigInteger value, FFFactory field) {
        this.value = value;
        this.field = field;
    }

    public FF add(FF other) {
        return field.make(value.add(other.value));
    }

    public FF multiply(FF other) {
        return field.make(value.multiply(other.value));
    }

    /** The multiplicative inverse; the element must not be zero. */
    public FF inverse() {
        return field.make(value.modInverse(field.getModulus()));
    }

    public BigInteger getValue() {
        return value;
    }

    /** The element as unsigned big-endian bytes of the modulus' length. */
    public byte[] toByteArray() {
        byte[] v = value.toByteArray();
        byte[] res = new byte[field.getLength()];
        int n = Math.min(v.length, res.length);
        System.arraycopy(v, v.length - n, res, res.length - n, n);
        return res;
    }

    public boolean equals(Object obj) {
        return (obj instanceof FF) && value.equals(((FF) obj).value)
            && field.getModulus().equals(((FF) obj).field.getModulus());
    }

    public int hashCode() {
        return value.hashCode();
    }
}
