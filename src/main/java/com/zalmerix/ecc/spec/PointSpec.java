package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.PointParams;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A point of the curve of a parameter set, in affine coordinates.
 */
public class PointSpec implements PointParams {

    private final byte[] x;
    private final byte[] y;
    private final ECParams params;

    /** The point (x, y); the coordinates are taken as unsigned big-endian numbers. */
    public PointSpec(byte[] x, byte[] y, ECParams params) {
        this.params = params;
        this.x = fit(new BigInteger(1, x));
        this.y = fit(new BigInteger(1, y));
    }

    /**
     * The point from its SEC 1 octet string (compressed, uncompressed or hybrid).
     *
     * @exception IllegalArgumentException if the encoding is bad or the point is not on the curve.
     */
    public PointSpec(byte[] data, int offset, int len, ECParams params) {
        this.params = params;
        try {
            com.zalmerix.ecc.ECA p = ECFactory.getInstance(params).decodePoint(data, offset, len);
            this.x = fit(p.getX());
            this.y = fit(p.getY());
        } catch (ECException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** The number as unsigned bytes of the field's length. */
    private byte[] fit(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] res = new byte[Math.max((params.getSize() + 7) / 8, (v.bitLength() + 7) / 8)];
        int n = Math.min(b.length, res.length);
        System.arraycopy(b, b.length - n, res, res.length - n, n);
        return res;
    }

    public byte[] getX() {
        return x.clone();
    }

    public byte[] getY() {
        return y.clone();
    }

    public byte[] getEncoded(int format) {
        try {
            return ECFactory.getInstance(params).createPoint(x, y).getEncoded(format);
        } catch (ECException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PointParams)) {
            return false;
        }
        PointParams p = (PointParams) obj;
        return Arrays.equals(x, p.getX()) && Arrays.equals(y, p.getY());
    }

    public int hashCode() {
        return Arrays.hashCode(x) ^ Arrays.hashCode(y);
    }

    public String toString() {
        return "(" + new BigInteger(1, x).toString(16) + ", " + new BigInteger(1, y).toString(16) + ")";
    }
}
