package com.zalmerix.tls.provider.keyfactory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalmerix.tls.provider.keys.EcPublicKeyWrapper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

/** The older engine's key factories read the JDK's encodings, and their keys encode back. */
class KeyFactoryTest {

    private static KeyPair pair(String alg, Object init) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        if (init instanceof Integer) {
            g.initialize((Integer) init);
        } else {
            g.initialize((ECGenParameterSpec) init);
        }
        return g.generateKeyPair();
    }

    @Test
    void rsaPkcs8AndX509() throws Exception {
        KeyPair kp = pair("RSA", 1024);
        RSAPrivateKey priv = (RSAPrivateKey) new RsaKeyFactory().generatePrivate(kp.getPrivate().getEncoded(), "pkcs8");
        assertEquals(((RSAPrivateKey) kp.getPrivate()).getPrivateExponent(), priv.getPrivateExponent());
        // its PKCS#8 encoding is read back by the JDK
        assertEquals(kp.getPrivate(), KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded())));
        RSAPublicKey pub = (RSAPublicKey) new RsaKeyFactory().generatePublic(kp.getPublic().getEncoded(), null);
        assertEquals(((RSAPublicKey) kp.getPublic()).getModulus(), pub.getModulus());
        assertEquals(kp.getPublic(), KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub.getEncoded())));
        // not a PKCS#8 key
        assertNull(new RsaKeyFactory().generatePrivate(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }, "pkcs8"));
    }

    @Test
    void dsaPkcs8AndX509() throws Exception {
        KeyPair kp = pair("DSA", 1024);
        DSAPrivateKey priv = (DSAPrivateKey) new DsaKeyFactory().generatePrivate(kp.getPrivate().getEncoded(), "dsa_pkcs8");
        assertEquals(((DSAPrivateKey) kp.getPrivate()).getX(), priv.getX());
        assertEquals(((DSAPrivateKey) kp.getPrivate()).getParams().getQ(), priv.getParams().getQ());
        DSAPublicKey pub = (DSAPublicKey) new DsaKeyFactory().generatePublic(kp.getPublic().getEncoded(), null);
        assertEquals(((DSAPublicKey) kp.getPublic()).getY(), pub.getY());
    }

    @Test
    void ecX509() throws Exception {
        KeyPair kp = pair("EC", new ECGenParameterSpec("secp256r1"));
        EcPublicKeyWrapper pub = (EcPublicKeyWrapper) new EcKeyFactory().generatePublic(kp.getPublic().getEncoded(), null);
        assertArrayEquals(((ECPublicKey) kp.getPublic()).getW().getAffineX().toByteArray(),
            new BigInteger(1, pub.getSpec().getX()).toByteArray());
    }
}
