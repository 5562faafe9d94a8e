package com.zalmerix.ecc.scheme;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Discrete logarithm key pair generation, for DSA ("DSAKEYGEN") and Diffie-Hellman
 * ("DHKEYGEN"). init (mode 5) takes {p, q, g} as unsigned big-endian bytes; transformToObject
 * gives {x, y}: x uniform in 1 .. q-1 and y = g^x mod p, as unsigned big-endian bytes.
 */
public final class DLKeyGen extends CryptoTransform {

    private BigInteger p, q, g;

    public DLKeyGen(String name) {
        super(name);
    }

    public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
        reset();
        if (mode != 5 || params == null || params.length < 3) {
            throw new IllegalArgumentException("wrong params");
        }
        super.init(mode, params, random);
        p = new BigInteger(1, (byte[]) params[0]);
        q = new BigInteger(1, (byte[]) params[1]);
        g = new BigInteger(1, (byte[]) params[2]);
        if (q.compareTo(BigInteger.valueOf(2)) < 0 || p.signum() == 0) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }

    public int outputSize(int inLen, boolean terminate) {
        return 0;
    }

    public int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset,
            boolean terminate) {
        return 0;
    }

    private static byte[] unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        if (b.length > 1 && b[0] == 0) {
            byte[] tmp = new byte[b.length - 1];
            System.arraycopy(b, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return b;
    }

    public Object transformToObject(byte[] in, int inOffset, int inLen, boolean terminate)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("not init");
        }
        Random random = (rnd != null) ? rnd : new SecureRandom();
        BigInteger x;
        do {
            x = new BigInteger(q.bitLength(), random);
        } while (x.signum() == 0 || x.compareTo(q) >= 0);
        return new Object[] {unsigned(x), unsigned(g.modPow(x, p))};
    }

    public void reset() {
        super.reset();
        p = q = g = null;
    }
}
