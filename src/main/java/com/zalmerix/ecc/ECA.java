package com.zalmerix.ecc;

import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

/**
 * A point of an elliptic curve, made by an ECFactory.
 */
public final class ECA {

    private final ECPoint point;

    ECA(ECPoint point) {
        this.point = point.normalize();
    }

    /** The affine x coordinate; the point must not be the point at infinity. */
    public BigInteger getX() {
        return point.getAffineXCoord().toBigInteger();
    }

    /** The affine y coordinate; the point must not be the point at infinity. */
    public BigInteger getY() {
        return point.getAffineYCoord().toBigInteger();
    }

    /** k times this point. */
    public ECA multiply(BigInteger k) {
        return new ECA(point.multiply(k));
    }

    /** k times this point plus l times q. */
    public ECA multiplyAdd(BigInteger k, ECA q, BigInteger l) {
        return new ECA(ECAlgorithms.sumOfTwoMultiplies(point, k, q.point, l));
    }

    /** The point at infinity of this point's curve. */
    public ECA getInfinity() {
        return new ECA(point.getCurve().getInfinity());
    }

    /**
     * The point as a SEC 1 octet string in the given format: SystemConfig.UNCOMPRESSED,
     * COMPRESSED or HYBRID.
     */
    public byte[] getEncoded(int format) {
        if (format == SystemConfig.COMPRESSED) {
            return point.getEncoded(true);
        }
        byte[] enc = point.getEncoded(false);
        if (format == SystemConfig.HYBRID && enc.length > 1) {
            enc[0] = (byte) (SystemConfig.HYBRID + (point.getEncoded(true)[0] - SystemConfig.COMPRESSED));
        } else if (format != SystemConfig.UNCOMPRESSED) {
            throw new IllegalArgumentException("point format unknown.");
        }
        return enc;
    }

    public boolean equals(Object obj) {
        return (obj instanceof ECA) && point.equals(((ECA) obj).point);
    }

    public int hashCode() {
        return point.hashCode();
    }
}
