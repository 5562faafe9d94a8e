package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;

import java.math.BigInteger;
import java.util.Random;

/**
 * The ECMQV key agreement (SEC 1, 3.4). init (mode 6 or 7) takes {own long-term private key,
 * own long-term public key, own ephemeral private key, own ephemeral public key, peer's
 * long-term public key, peer's ephemeral public key}; the shared secret is the x coordinate
 * of h * s * (Q2' + avf(Q2') * Q1'), s = d2 + avf(Q2) * d1 mod n.
 */
public final class ECMQV extends KeyAgreement {

    public ECMQV() {
        super("ECMQV");
    }

    /** The associate value of a point: (x mod 2^L) + 2^L, L = ceil(bits(n) / 2). */
    private static BigInteger avf(ECPublicKey key, BigInteger n) {
        int l = (n.bitLength() + 1) / 2;
        BigInteger pow = BigInteger.ONE.shiftLeft(l);
        return new BigInteger(1, key.getX()).mod(pow).add(pow);
    }

    public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
        if ((mode != 6 && mode != 7) || params == null || params.length < 6) {
            throw new IllegalArgumentException("wrong params");
        }
        super.init(mode, params, random);
        try {
            ECPrivateKey d1 = (ECPrivateKey) params[0];
            ECPrivateKey d2 = (ECPrivateKey) params[2];
            ECPublicKey q2 = (ECPublicKey) params[3];
            ECPublicKey peer1 = (ECPublicKey) params[4];
            ECPublicKey peer2 = (ECPublicKey) params[5];
            ECParams domain = d1.getECParams();
            BigInteger n = new BigInteger(1, domain.getPointOrder());
            BigInteger s = new BigInteger(1, d2.getExp())
                .add(avf(q2, n).multiply(new BigInteger(1, d1.getExp()))).mod(n);
            ECFactory f = ECFactory.getInstance(domain);
            ECA p1 = f.createPoint(peer1.getX(), peer1.getY());
            ECA p2 = f.createPoint(peer2.getX(), peer2.getY());
            ECA p = p2.multiplyAdd(s, p1, s.multiply(avf(peer2, n)).mod(n))
                .multiply(BigInteger.valueOf(domain.getCofactor()));
            if (p.equals(p.getInfinity())) {
                throw new IllegalArgumentException("keys are invalid.");
            }
            sharedSecret = com.zalmerix.ecc.util.Conversion.I2OSP(p.getX(), (domain.getSize() + 7) / 8);
        } catch (Exception e) {
            reset();
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
