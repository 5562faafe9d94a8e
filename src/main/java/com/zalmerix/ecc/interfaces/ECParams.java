package com.zalmerix.ecc.interfaces;

/**
 * The domain parameters of an elliptic curve y^2 = x^3 + ax + b (prime field) or
 * y^2 + xy = x^3 + ax^2 + b (binary field). Numbers are unsigned big-endian bytes.
 */
public interface ECParams {

    byte[] getA();

    byte[] getB();

    /** The seed the curve was made from, or null. */
    byte[] getSeed();

    /** The base point. */
    PointParams getPoint();

    /** The order n of the base point. */
    byte[] getPointOrder();

    int getCofactor();

    /** The size of the field in bits. */
    int getSize();

    /** The OID of the named curve, or null. */
    String getOID();
}
