package com.zalmerix.tls.provider.kf;

import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKeySpec;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKeySpec;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;

/**
 * EC keys of the built-in provider from and to the key specs of ECCpresso_KeyCodec (each holding
 * a toolkit key).
 */
public class ECCpresso_ECKeyFactory implements KeyFactory {

    public PrivateKey createPrivateKey(KeySpec keySpec) {
        if (!(keySpec instanceof ECCpresso_ECPrivateKeySpec)) {
            throw new IllegalArgumentException(String.valueOf(keySpec));
        }
        return new ECCpresso_ECPrivateKey(((ECCpresso_ECPrivateKeySpec) keySpec).getZalmerixKeySpec());
    }

    public PublicKey createPublicKey(KeySpec keySpec) {
        if (!(keySpec instanceof ECCpresso_ECPublicKeySpec)) {
            throw new IllegalArgumentException(String.valueOf(keySpec));
        }
        return new ECCpresso_ECPublicKey(((ECCpresso_ECPublicKeySpec) keySpec).getZalmerixKeySpec());
    }

    /** A point needs its curve besides the two coordinates: not made here. */
    public PublicKey createPublicKey(BigInteger x, BigInteger y) {
        throw new UnsupportedOperationException("EC");
    }

    public KeySpec getKeySpec(Key key) {
        if (key instanceof ECCpresso_ECPublicKey) {
            return new ECCpresso_ECPublicKeySpec(((ECCpresso_ECPublicKey) key).getKey());
        }
        if (key instanceof ECCpresso_ECPrivateKey) {
            return new ECCpresso_ECPrivateKeySpec(((ECCpresso_ECPrivateKey) key).getKey());
        }
        throw new IllegalArgumentException(String.valueOf(key));
    }
}
