package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.PointParams;

/**
 * The domain parameters of a curve, common part of the prime and binary field forms. Numbers
 * are unsigned (or BigInteger-signed, a leading zero byte allowed) big-endian bytes.
 */
public abstract class FFParameterSpec implements ECParams {

    private final byte[] a;
    private final byte[] b;
    private final byte[] seed;
    private final byte[] gx;
    private final byte[] gy;
    private final byte[] order;
    private final int cofactor;
    private final String name;
    private final String oid;

    protected FFParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy,
                              byte[] order, int cofactor, String name, String oid) {
        if (a == null || b == null || gx == null || gy == null || order == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }
        this.a = a;
        this.b = b;
        this.seed = seed;
        this.gx = gx;
        this.gy = gy;
        this.order = order;
        this.cofactor = cofactor;
        this.name = name;
        this.oid = oid;
    }

    public byte[] getA() {
        return a.clone();
    }

    public byte[] getB() {
        return b.clone();
    }

    public byte[] getSeed() {
        return (seed == null) ? null : seed.clone();
    }

    public PointParams getPoint() {
        return new PointSpec(gx, gy, this);
    }

    public byte[] getPointOrder() {
        return order.clone();
    }

    public int getCofactor() {
        return cofactor;
    }

    public String getOID() {
        return oid;
    }

    public String toString() {
        return (name != null) ? name : String.valueOf(oid);
    }
}
