package com.zalmerix.tls.provider.kpg;

import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.keygen.DhKeyPairGenerator;
import com.zalmerix.tls.provider.keys.DhParams;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.Parameters;

import java.security.InvalidParameterException;
import java.security.KeyPair;

/**
 * Diffie-Hellman key pairs for ProviderManager over the group of DHParameters; DhKeyPairGenerator
 * makes them (javax.crypto.interfaces.DHPublicKey and DHPrivateKey).
 */
public class ECCpresso_DHKeyPairGenerator implements KeyPairGenerator {

    private final DhKeyPairGenerator kpg;

    public ECCpresso_DHKeyPairGenerator() throws ClassNotFoundException {
        kpg = new DhKeyPairGenerator();
    }

    public String getAlgorithm() {
        return "DH";
    }

    public void initialize(Parameters params, Prng random) throws InvalidParameterException {
        if (!(params instanceof DHParameters)) {
            throw new InvalidParameterException(String.valueOf(params));
        }
        DHParameters p = (DHParameters) params;
        kpg.initialize(new DhParams(p.getP(), p.getG()), random.getSecureRandom());
    }

    /** The group of that size that DHParameters holds. */
    public void initialize(int keySize, Prng random) {
        initialize(new DHParameters(keySize), random);
    }

    public KeyPair genKeyPair() {
        return kpg.generateKeyPair();
    }
}
