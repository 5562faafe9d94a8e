package com.zalmerix.tls.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.tls.provider.spec.ECCParameters;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** ProviderManager.createObject with the default policy: the built-in object of each operation class. */
class ProviderManagerTest {

    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

    private static Object create(String op, String alg) throws Exception {
        return ProviderManager.getGlobalInstance().createObject("TLS", op, alg, 0);
    }

    @Test
    void digestMacAndRandomOfTheBuiltInProvider() throws Exception {
        MessageDigest md = (MessageDigest) create("MD", "SHA256");
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(ABC), md.digest(ABC));

        byte[] key = new byte[20];
        Mac mac = (Mac) create("MAC", "HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        javax.crypto.Mac jdk = javax.crypto.Mac.getInstance("HmacSHA1");
        jdk.init(new SecretKeySpec(key, "HmacSHA1"));
        assertArrayEquals(jdk.doFinal(ABC), mac.doFinal(ABC));

        byte[] random = new byte[32];
        ((Prng) create("PRNG", "SHA1PRNG")).nextBytes(random);
        assertFalse(java.util.Arrays.equals(new byte[32], random));
    }

    @Test
    void rsaKeysSignaturesAndCipherOfTheBuiltInProvider() throws Exception {
        Prng prng = (Prng) create("PRNG", "SHA1PRNG");
        KeyPairGenerator kpg = (KeyPairGenerator) create("KPG", "RSA");
        kpg.initialize(1024, prng);
        KeyPair kp = kpg.genKeyPair();
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        PublicKey jdkPub = java.security.KeyFactory.getInstance("RSA")
            .generatePublic(new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent()));

        Signature sig = (Signature) create("SIG", "SHA256withRSA");
        sig.initSign(kp.getPrivate(), prng);
        sig.update(ABC);
        byte[] signature = sig.sign();
        java.security.Signature check = java.security.Signature.getInstance("SHA256withRSA");
        check.initVerify(jdkPub);
        check.update(ABC);
        assertTrue(check.verify(signature));
        sig.initVerify(kp.getPublic());
        sig.update("abd".getBytes(StandardCharsets.US_ASCII));
        assertFalse(sig.verify(signature));

        Cipher rsa = (Cipher) create("Cipher", "RSA");
        rsa.init(Cipher.ENCRYPT_MODE, kp.getPublic(), prng);
        byte[] ct = rsa.doFinal(ABC, 0, ABC.length);
        rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate(), prng);
        assertArrayEquals(ABC, rsa.doFinal(ct, 0, ct.length));

        KeyFactory kf = (KeyFactory) create("KF", "RSA");
        RSAPublicKey decoded = (RSAPublicKey) kf.createPublicKey(new X509EncodedKeySpec(jdkPub.getEncoded()));
        assertEquals(pub.getModulus(), decoded.getModulus());
    }

    @Test
    void ecdhAgreementOfTheBuiltInProvider() throws Exception {
        Prng prng = (Prng) create("PRNG", "SHA1PRNG");
        KeyPair[] kp = new KeyPair[2];
        for (int i = 0; i < 2; i++) {
            KeyPairGenerator kpg = (KeyPairGenerator) create("KPG", "ECDH");
            kpg.initialize(new ECCParameters("SECP256R1"), prng);
            kp[i] = kpg.genKeyPair();
        }
        byte[][] secret = new byte[2][];
        for (int i = 0; i < 2; i++) {
            KeyAgreement ka = (KeyAgreement) create("KA", "RawECDH");
            ka.init(kp[i].getPrivate(), prng);
            ka.doPhase(kp[1 - i].getPublic(), true);
            secret[i] = ka.generateSecret();
        }
        assertEquals(32, secret[0].length);
        assertArrayEquals(secret[0], secret[1]);
    }

    @Test
    void anUnknownAlgorithmIsRefused() {
        assertThrows(java.security.NoSuchAlgorithmException.class, () -> create("MD", "NoSuchDigest"));
    }
}
