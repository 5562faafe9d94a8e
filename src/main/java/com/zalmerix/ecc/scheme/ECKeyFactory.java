package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.util.Random;

/**
 * Elliptic curve key decoding ("KEYFAC"). init (mode 5) takes {ECPrivateKey.class or
 * ECPublicKey.class, ECParams (the curve of keys that do not name one)}; transformToObject
 * decodes a key in the configured format (ASN.1: PKCS #8 or X.509 SubjectPublicKeyInfo).
 */
public final class ECKeyFactory extends CryptoTransform {

    private boolean isPublic;
    private ECParams params;

    public ECKeyFactory() {
        super("KEYFAC");
    }

    public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
        reset();
        if (mode != 5 || params == null || params.length < 1) {
            throw new IllegalArgumentException("wrong params");
        }
        if (ECPublicKey.class.equals(params[0])) {
            isPublic = true;
        } else if (!ECPrivateKey.class.equals(params[0])) {
            throw new IllegalArgumentException("wrong params");
        }
        super.init(mode, params, random);
        this.params = (params.length >= 2) ? (ECParams) params[1] : null;
    }

    public boolean isIncremental() {
        return false;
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
            throw new IllegalStateException("wrong mode");
        }
        if (isPublic) {
            return new ECPublicKeySpec(format, SystemConfig.getConfig().getPtCompression(),
                                       params, in, inOffset, inLen);
        }
        return new ECPrivateKeySpec(format, params, in, inOffset, inLen);
    }

    public void reset() {
        super.reset();
        isPublic = false;
        params = null;
    }
}
