package com.zalmerix.ecc.interfaces;

/**
 * An elliptic curve private key.
 */
public interface ECPrivateKey extends ECKey {

    /** The private exponent as unsigned big-endian bytes. */
    byte[] getExp();
}
