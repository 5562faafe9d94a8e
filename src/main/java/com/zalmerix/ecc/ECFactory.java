package com.zalmerix.ecc;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;

import java.math.BigInteger;
import java.util.Map;
import java.util.WeakHashMap;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Makes the points of the curve given by a set of domain parameters, prime or binary. The
 * arithmetic is BouncyCastle's (org.bouncycastle.math.ec).
 */
public final class ECFactory {

    /** One factory per parameter set. */
    private static final Map factories = new WeakHashMap();

    private final ECCurve curve;
    private final ECPoint generator;

    private ECFactory(ECParams params) throws ECException {
        BigInteger a = new BigInteger(1, params.getA());
        BigInteger b = new BigInteger(1, params.getB());
        BigInteger n = new BigInteger(1, params.getPointOrder());
        BigInteger h = BigInteger.valueOf(params.getCofactor());
        try {
            if (params instanceof FpParams) {
                curve = new ECCurve.Fp(new BigInteger(1, ((FpParams) params).getPrime()), a, b, n, h);
            } else if (params instanceof F2mParams) {
                int[] k = ((F2mParams) params).getBasis();
                if (k.length == 1) {
                    curve = new ECCurve.F2m(params.getSize(), k[0], a, b, n, h);
                } else {
                    curve = new ECCurve.F2m(params.getSize(), k[0], k[1], k[2], a, b, n, h);
                }
            } else {
                throw new ECException("unknown field type.");
            }
            generator = curve.createPoint(new BigInteger(1, params.getPoint().getX()),
                                          new BigInteger(1, params.getPoint().getY()));
        } catch (IllegalArgumentException e) {
            throw new ECException(e.getMessage());
        }
        if (!generator.isValid()) {
            throw new ECException("base point not on the curve.");
        }
    }

    /**
     * The factory for the curve of <code>params</code>.
     *
     * @exception ECException if the parameters describe no usable curve.
     */
    public static ECFactory getInstance(ECParams params) throws ECException {
        synchronized (factories) {
            ECFactory f = (ECFactory) factories.get(params);
            if (f == null) {
                f = new ECFactory(params);
                factories.put(params, f);
            }
            return f;
        }
    }

    /**
     * The point (x, y), coordinates as unsigned big-endian bytes.
     *
     * @exception ECException if the point is not on the curve.
     */
    public ECA createPoint(byte[] x, byte[] y) throws ECException {
        try {
            return check(curve.createPoint(new BigInteger(1, x), new BigInteger(1, y)));
        } catch (IllegalArgumentException e) {
            throw new ECException(e.getMessage());
        }
    }

    /**
     * The point encoded as a SEC 1 octet string (compressed, uncompressed or hybrid).
     *
     * @exception ECException if the encoding is bad or the point is not on the curve.
     */
    public ECA decodePoint(byte[] data, int offset, int len) throws ECException {
        byte[] enc = new byte[len];
        System.arraycopy(data, offset, enc, 0, len);
        // a hybrid encoding carries y and the compression bit, which is taken as in the
        // compressed form (SEC 1, 2.3.3), for binary fields too
        int hybrid = (len > 0 && (enc[0] == 6 || enc[0] == 7)) ? enc[0] : 0;
        if (hybrid != 0) {
            enc[0] = 4;
        }
        ECPoint p;
        try {
            p = curve.decodePoint(enc);
        } catch (RuntimeException e) {
            throw new ECException("bad point encoding: " + e.getMessage());
        }
        if (hybrid != 0 && !p.isInfinity() && p.getEncoded(true)[0] - 2 != hybrid - 6) {
            throw new ECException("bad point encoding: inconsistent hybrid form.");
        }
        return check(p);
    }

    private static ECA check(ECPoint p) throws ECException {
        if (!p.isValid()) {
            throw new ECException("point not on the curve.");
        }
        return new ECA(p);
    }

    /** The base point. */
    public ECA getGenerator() {
        return new ECA(generator);
    }
}
