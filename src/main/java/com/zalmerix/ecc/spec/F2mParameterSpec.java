package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.F2mParams;

import java.util.Arrays;

/**
 * The domain parameters of a curve y^2 + xy = x^3 + ax^2 + b over F(2^m) in polynomial basis,
 * reduction polynomial a trinomial or a pentanomial.
 */
public class F2mParameterSpec extends FFParameterSpec implements F2mParams {

    private final int m;
    private final int[] basis;

    /**
     * @param basis the middle terms of the reduction polynomial: one for a trinomial, three
     *     for a pentanomial, in any order.
     */
    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
                            int cofactor, int m, int[] basis, String name, String oid) {
        super(a, b, seed, gx, gy, order, cofactor, name, oid);
        if (basis == null || (basis.length != 1 && basis.length != 3)) {
            throw new IllegalArgumentException("basis must have 1 or 3 terms.");
        }
        this.m = m;
        this.basis = basis.clone();
        Arrays.sort(this.basis);
    }

    /**
     * @param k1 the middle terms of the reduction polynomial; k2 and k3 are -1 for a trinomial.
     */
    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
                            int cofactor, int m, int k1, int k2, int k3, String name, String oid) {
        this(a, b, seed, gx, gy, order, cofactor, m,
             (k2 == -1 && k3 == -1) ? new int[] {k1} : new int[] {k1, k2, k3}, name, oid);
    }

    public int[] getBasis() {
        return basis.clone();
    }

    /** The degree m of the field. */
    public int getSize() {
        return m;
    }
}
