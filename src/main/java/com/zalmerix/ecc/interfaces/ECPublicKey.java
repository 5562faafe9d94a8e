package com.zalmerix.ecc.interfaces;

/**
 * An elliptic curve public key, a point on the curve.
 */
public interface ECPublicKey extends ECKey {

    /** The affine x coordinate as unsigned big-endian bytes of the field's length. */
    byte[] getX();

    /** The affine y coordinate as unsigned big-endian bytes of the field's length. */
    byte[] getY();

    PointParams getPoint();

    /**
     * The encoded key with the point in the given format (SystemConfig.UNCOMPRESSED,
     * COMPRESSED or HYBRID).
     */
    byte[] getEncoded(int format);
}
