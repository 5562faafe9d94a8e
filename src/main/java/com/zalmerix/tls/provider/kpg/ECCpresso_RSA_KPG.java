package com.zalmerix.tls.provider.kpg;

import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.keygen.RsaKeyPairGenerator;
import com.zalmerix.tls.provider.keys.RsaKeyParams;
import com.zalmerix.tls.provider.keys.RsaPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.RsaPublicKeyWrapper;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPublicKey;
import com.zalmerix.tls.provider.spec.Parameters;
import com.zalmerix.tls.provider.spec.RSAParameters;

import java.security.InvalidParameterException;
import java.security.KeyPair;

/**
 * RSA key pairs for ProviderManager; RsaKeyPairGenerator makes them, and they are handed out as
 * this provider's ECCpresso RSA keys.
 */
public class ECCpresso_RSA_KPG implements KeyPairGenerator {

    private final RsaKeyPairGenerator kpg = new RsaKeyPairGenerator();

    public String getAlgorithm() {
        return "RSA";
    }

    public void initialize(Parameters params, Prng random) throws InvalidParameterException {
        if (!(params instanceof RSAParameters)) {
            throw new InvalidParameterException(String.valueOf(params));
        }
        RSAParameters p = (RSAParameters) params;
        kpg.initialize(new RsaKeyParams(p.getModulusBits(), p.getPublicExponent()),
            random.getSecureRandom());
    }

    public void initialize(int keySize, Prng random) {
        initialize(new RSAParameters(keySize, RSAParameters.F4), random);
    }

    public KeyPair genKeyPair() {
        KeyPair kp = kpg.generateKeyPair();
        RsaPublicKeyWrapper pub = (RsaPublicKeyWrapper) kp.getPublic();
        RsaPrivateKeyWrapper priv = (RsaPrivateKeyWrapper) kp.getPrivate();
        return new KeyPair(new ECCpresso_RSAPublicKey(pub.getRsaKey()),
            new ECCpresso_RSAPrivateKey(priv.getRsaKey(), pub.getModulus(), pub.getPublicExponent()));
    }
}
