package com.zalmerix.ecc.interfaces;

/**
 * Domain parameters of a curve over a prime field.
 */
public interface FpParams extends ECParams {

    byte[] getPrime();
}
