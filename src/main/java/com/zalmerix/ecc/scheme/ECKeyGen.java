package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Elliptic curve key pair generation ("KEYGEN"). init (mode 5) takes {ECParams};
 * transformToObject gives an ECKey[] {ECPrivateKeySpec, ECPublicKeySpec}, the private exponent
 * d uniform in 1 .. n-1 and the public point dG.
 */
public final class ECKeyGen extends CryptoTransform {

    private ECParams params;

    public ECKeyGen() {
        super("KEYGEN");
    }

    public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
        reset();
        if (mode != 5 || params == null || params.length < 1 || !(params[0] instanceof ECParams)) {
            throw new IllegalArgumentException("wrong params");
        }
        super.init(mode, params, random);
        this.params = (ECParams) params[0];
    }

    public int outputSize(int inLen, boolean terminate) {
        return 0;
    }

    public int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset,
            boolean terminate) {
        return 0;
    }

    public Object transformToObject(byte[] in, int inOffset, int inLen, boolean terminate)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("not init");
        }
        Random random = (rnd != null) ? rnd : new SecureRandom();
        BigInteger n = new BigInteger(1, params.getPointOrder());
        BigInteger d;
        do {
            d = new BigInteger(n.bitLength(), random);
        } while (d.signum() == 0 || d.compareTo(n) >= 0);
        ECA q;
        try {
            q = ECFactory.getInstance(params).getGenerator().multiply(d);
        } catch (ECException e) {
            throw new IllegalStateException("cannot do ec operations.");
        }
        SystemConfig config = SystemConfig.getConfig();
        PointSpec point = new PointSpec(q.getX().toByteArray(), q.getY().toByteArray(), params);
        return new ECKey[] {new ECPrivateKeySpec(format, d, params),
            new ECPublicKeySpec(format, config.getPtCompression(), point, params)};
    }

    public void reset() {
        super.reset();
        params = null;
    }
}
