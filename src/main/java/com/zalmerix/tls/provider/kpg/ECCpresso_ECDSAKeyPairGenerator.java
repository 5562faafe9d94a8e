package com.zalmerix.tls.provider.kpg;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.spec.ECCParameters;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;
import com.zalmerix.tls.provider.spec.Parameters;

import java.security.InvalidParameterException;
import java.security.KeyPair;

/**
 * EC key pairs on a named curve (ECCParameters; none named: the toolkit's default curve) through
 * the toolkit's KEYGEN scheme, as EcKeyPairGenerator makes them on its fixed curve.
 */
public class ECCpresso_ECDSAKeyPairGenerator implements KeyPairGenerator {

    private final CryptoTransform transform =
        (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYGEN");

    public String getAlgorithm() {
        return "EC";
    }

    public void initialize(Parameters params, Prng random) throws InvalidParameterException {
        if (params != null && !(params instanceof ECCParameters)) {
            throw new InvalidParameterException(String.valueOf(params));
        }
        String curve = params == null ? null : ((ECCParameters) params).getCurve();
        ECParams ec;
        try {
            ec = CurveList.byName(curve == null ? "ImplicitlyCA" : curve.toLowerCase());
        } catch (IllegalArgumentException e) {
            throw new InvalidParameterException(curve);
        }
        if (ec == null) {
            throw new InvalidParameterException(curve);
        }
        transform.init(5, new Object[] { ec }, random.getSecureRandom());
    }

    /** Picks the smallest named curve of at least keySize bits. */
    public void initialize(int keySize, Prng random) {
        transform.init(5, new Object[] { CurveList.bySize(keySize, CurveList.FPCURVE) }, random.getSecureRandom());
    }

    public KeyPair genKeyPair() {
        ECKey[] keys = (ECKey[]) transform.transformToObject(null, 0, 0, true);
        return new KeyPair(new ECCpresso_ECPublicKey((ECPublicKeySpec) keys[1]),
            new ECCpresso_ECPrivateKey((ECPrivateKeySpec) keys[0]));
    }
}
