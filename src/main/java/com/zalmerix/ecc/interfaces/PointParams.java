package com.zalmerix.ecc.interfaces;

/**
 * A point on an elliptic curve in affine coordinates.
 */
public interface PointParams {

    byte[] getX();

    byte[] getY();

    /**
     * The point as an octet string (SEC 1, 2.3.3) in the given format: SystemConfig.UNCOMPRESSED
     * (04 X Y), COMPRESSED (02 or 03, X) or HYBRID (06 or 07, X Y).
     */
    byte[] getEncoded(int format);
}
