package com.zalmerix.ecc.interfaces;

/**
 * Domain parameters of a curve over the binary field F(2^m) in polynomial basis.
 */
public interface F2mParams extends ECParams {

    /**
     * The middle terms of the reduction polynomial, ascending: {k} for the trinomial
     * x^m + x^k + 1, {k1, k2, k3} for the pentanomial x^m + x^k3 + x^k2 + x^k1 + 1.
     */
    int[] getBasis();
}
