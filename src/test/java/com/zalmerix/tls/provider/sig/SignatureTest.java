package com.zalmerix.tls.provider.sig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.ct.ECCpressoPrng;
import com.zalmerix.tls.provider.keys.EcPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.EcPublicKeyWrapper;
import com.zalmerix.tls.provider.kpg.ECCpresso_ECDSAKeyPairGenerator;
import com.zalmerix.tls.provider.spec.ECCParameters;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECPoint;

import org.junit.jupiter.api.Test;

/** Signatures of the provider classes: the JDK verifies them, and they fail on a changed message. */
class SignatureTest {

    private static final byte[] MSG = "signed handshake data".getBytes(StandardCharsets.US_ASCII);

    private static byte[] changed() {
        byte[] m = MSG.clone();
        m[3] ^= 1;
        return m;
    }

    private static boolean jdkVerifies(String alg, PublicKey key, byte[] data, byte[] sig) throws Exception {
        Signature v = Signature.getInstance(alg);
        v.initVerify(key);
        v.update(data);
        return v.verify(sig);
    }

    @Test
    void rsaSha1AndMd5() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        for (String alg : new String[] { "SHA1withRSA", "MD5withRSA" }) {
            SignatureSpiBase s = SignatureSpiBase.getInstance(alg);
            s.initSign(kp.getPrivate(), new SecureRandom());
            s.update(MSG);
            byte[] sig = s.sign();
            assertTrue(jdkVerifies(alg, kp.getPublic(), MSG, sig), alg);
            SignatureSpiBase v = SignatureSpiBase.getInstance(alg);
            v.initVerify(kp.getPublic());
            v.update(MSG);
            assertTrue(v.verify(sig), alg);
            v.initVerify(kp.getPublic());
            v.update(changed());
            assertFalse(v.verify(sig), alg);
        }
    }

    @Test
    void rawRsaOverTheTlsHashes() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        byte[] hashes = new byte[36];
        System.arraycopy(MessageDigest.getInstance("MD5").digest(MSG), 0, hashes, 0, 16);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(MSG), 0, hashes, 16, 20);

        // one object signs twice
        SignatureSpiBase s = SignatureSpiBase.getInstance("RSA");
        s.initSign(kp.getPrivate(), new SecureRandom());
        s.update(hashes);
        byte[] sig = s.sign();
        assertTrue(jdkVerifies("NONEwithRSA", kp.getPublic(), hashes, sig));
        s.update(hashes);
        assertArrayEquals(sig, s.sign());

        // the JSAFE fallback signs the hashes as they are and verifies its own signature
        JsafeSignature j = new JsafeSignature("RSA");
        j.initSign(kp.getPrivate(), new SecureRandom());
        j.update(hashes);
        assertArrayEquals(sig, j.sign());
        j.initVerify(kp.getPublic());
        j.update(hashes);
        assertTrue(j.verify(sig));
    }

    @Test
    void rawRsaOverMd5AndSha1TwiceWithOneObject() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        byte[] hashes = new byte[36];
        System.arraycopy(MessageDigest.getInstance("MD5").digest(MSG), 0, hashes, 0, 16);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(MSG), 0, hashes, 16, 20);
        com.zalmerix.tls.provider.Signature s = new ECCpresso_RSASignature();
        s.initSign(kp.getPrivate(), new ECCpressoPrng());
        com.zalmerix.tls.provider.Signature v = new ECCpresso_RSASignature();
        v.initVerify(kp.getPublic());
        for (int i = 0; i < 2; i++) {
            s.update(hashes);
            byte[] sig = s.sign();
            assertTrue(jdkVerifies("NONEwithRSA", kp.getPublic(), hashes, sig), "sign " + i);
            v.update(hashes);
            assertTrue(v.verify(sig), "verify " + i);
        }
    }

    @Test
    void dsaOverDataAndOverItsHash() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        ECCpressoPrng prng = new ECCpressoPrng();
        int hashType = SystemConfig.getConfig().getHashType();

        ECCpresso_DSA dsa = new ECCpresso_DSA();
        dsa.initSign(kp.getPrivate(), prng);
        dsa.update(MSG);
        byte[] sig = dsa.sign();
        assertTrue(jdkVerifies("SHA1withDSA", kp.getPublic(), MSG, sig));

        ECCpresso_DSA raw = new ECCpresso_RawDSA();
        raw.initSign(kp.getPrivate(), prng);
        raw.update(MessageDigest.getInstance("SHA-1").digest(MSG));
        assertTrue(jdkVerifies("SHA1withDSA", kp.getPublic(), MSG, raw.sign()));
        // making a raw DSA signature leaves the toolkit's hash setting as it was
        assertEquals(hashType, SystemConfig.getConfig().getHashType());

        ECCpresso_DSA v = new ECCpresso_DSA();
        v.initVerify(kp.getPublic());
        v.update(MSG);
        assertTrue(v.verify(sig));
        v.initVerify(kp.getPublic());
        v.update(changed());
        assertFalse(v.verify(sig));
    }

    @Test
    void ecdsaOverSha1Digest() throws Exception {
        ECCpresso_ECDSAKeyPairGenerator g = new ECCpresso_ECDSAKeyPairGenerator();
        g.initialize(new ECCParameters("SECP256R1"), new ECCpressoPrng());
        KeyPair kp = g.genKeyPair();
        ECPrivateKeySpec priv = ((ECCpresso_ECPrivateKey) kp.getPrivate()).getKey();
        ECPublicKeySpec pub = ((ECCpresso_ECPublicKey) kp.getPublic()).getKey();
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(MSG);

        SignatureSpiBase s = SignatureSpiBase.getInstance("ECDSA");
        s.initSign(new EcPrivateKeyWrapper(priv), new SecureRandom());
        s.update(digest);
        byte[] sig = s.sign();

        PublicKey jdkKey = KeyFactory.getInstance("EC").generatePublic(new java.security.spec.ECPublicKeySpec(
            new ECPoint(new BigInteger(1, pub.getX()), new BigInteger(1, pub.getY())),
            JDK1_5Translator.toJava(pub.getECParams())));
        assertTrue(jdkVerifies("SHA1withECDSA", jdkKey, MSG, sig));

        SignatureSpiBase v = SignatureSpiBase.getInstance("ECDSA");
        v.initVerify(new EcPublicKeyWrapper(pub));
        v.update(digest);
        assertTrue(v.verify(sig));
        v.initVerify(new EcPublicKeyWrapper(pub));
        v.update(MessageDigest.getInstance("SHA-1").digest(changed()));
        assertFalse(v.verify(sig));
    }

    @Test
    void ecdsaSha256AndRawWithJcaKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new java.security.spec.ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        ECCpressoPrng prng = new ECCpressoPrng();

        com.zalmerix.tls.provider.Signature s = new ECCpresso_SHA256WithECDSA();
        s.initSign(kp.getPrivate(), prng);
        s.update(MSG);
        byte[] sig = s.sign();
        assertTrue(jdkVerifies("SHA256withECDSA", kp.getPublic(), MSG, sig));

        Signature jdk = Signature.getInstance("SHA256withECDSA");
        jdk.initSign(kp.getPrivate());
        jdk.update(MSG);
        byte[] jdkSig = jdk.sign();
        com.zalmerix.tls.provider.Signature v = new ECCpresso_SHA256WithECDSA();
        v.initVerify(kp.getPublic());
        v.update(MSG);
        assertTrue(v.verify(jdkSig));
        v.initVerify(kp.getPublic());
        v.update(changed());
        assertFalse(v.verify(jdkSig));

        // a hash longer than the order is cut to the order's length, as the JDK does
        com.zalmerix.tls.provider.Signature raw = new ECCpresso_RawECDSASignature();
        raw.initSign(kp.getPrivate(), prng);
        raw.update(MessageDigest.getInstance("SHA-384").digest(MSG));
        assertTrue(jdkVerifies("SHA384withECDSA", kp.getPublic(), MSG, raw.sign()));
    }
}
