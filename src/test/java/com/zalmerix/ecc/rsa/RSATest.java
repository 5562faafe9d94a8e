package com.zalmerix.ecc.rsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RSATest {

    private static final SecureRandom RND = new SecureRandom();
    private static RSAPrivateKey priv;
    private static RSAPublicKey pub;

    @BeforeAll
    static void keyPair() {
        RSAKeyGen gen = new RSAKeyGen();
        gen.init(5, new Object[] {1024}, RND);
        Object[] keys = (Object[]) gen.transformToObject(null, 0, 0, true);
        priv = (RSAPrivateKey) keys[0];
        pub = (RSAPublicKey) keys[1];
    }

    private static CryptoTransform rsa(int mode, Object[] params) {
        CryptoTransform rsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "RSA");
        rsa.init(mode, params, RND);
        return rsa;
    }

    @Test
    void pkcs1EncryptThenDecryptAlsoWithTheJdk() throws Exception {
        byte[] msg = "premaster secret".getBytes(StandardCharsets.US_ASCII);
        byte[] ct = rsa(3, new Object[] {pub, "EME-PKCS1-v1_5-Encode"}).transform(msg, 0, msg.length, true);
        CryptoTransform dec = rsa(4, new Object[] {priv, "EME-PKCS1-v1_5-Decode"});
        assertArrayEquals(msg, dec.transform(ct, 0, ct.length, true));

        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
            new RSAPrivateKeySpec(priv.n(), priv.d())));
        assertArrayEquals(msg, jdk.doFinal(ct));

        byte[] bad = ct.clone();
        bad[5] ^= 1;
        assertThrows(IllegalArgumentException.class, () -> dec.transform(bad, 0, bad.length, true));
    }

    @Test
    void signThenVerifyAlsoWithTheJdk() throws Exception {
        Object[] sha1 = {"SHA-1", "MGF1"};
        byte[] msg = "signed by RSA".getBytes(StandardCharsets.US_ASCII);
        CryptoTransform signer = rsa(1, new Object[] {priv, "EMSA-PKCS1-v1_5-Encode", sha1});
        signer.transform(msg, 0, msg.length, false);
        byte[] sig = signer.transform(null, 0, 0, true);

        CryptoTransform verifier = rsa(2, new Object[] {pub, "EMSA-PKCS1-v1_5-Encode", sha1});
        verifier.transform(msg, 0, msg.length, false);
        verifier.transform(null, 0, 0, true);
        assertTrue(verifier.verify(sig, 0, sig.length));
        byte[] bad = sig.clone();
        bad[bad.length - 1] ^= 1;   // mostly recovers more octets than an encoded message has
        assertFalse(verifier.verify(bad, 0, bad.length));
        java.util.Arrays.fill(bad, (byte) 0xff);   // past the modulus
        assertFalse(verifier.verify(bad, 0, bad.length));

        verifier.init(2, new Object[] {pub, "EMSA-PKCS1-v1_5-Encode", sha1}, null);
        verifier.transform(msg, 0, msg.length - 1, false);
        verifier.transform(null, 0, 0, true);
        assertFalse(verifier.verify(sig, 0, sig.length));

        PublicKey jdkKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(pub.n(), pub.e()));
        Signature jdk = Signature.getInstance("SHA1withRSA");
        jdk.initVerify(jdkKey);
        jdk.update(msg);
        assertTrue(jdk.verify(sig));
    }

    @Test
    void rawRsaSignatureOfAPaddedDigestVerifiesWithTheJdk() throws Exception {
        int k = (pub.n().bitLength() + 7) / 8;
        byte[] digest = new byte[36];
        RND.nextBytes(digest);
        byte[] value = new byte[k - 1];
        value[0] = 1;
        java.util.Arrays.fill(value, 1, k - digest.length - 2, (byte) 0xff);
        System.arraycopy(digest, 0, value, k - digest.length - 1, digest.length);
        Object[] noHash = {"NoHash", new Object[] {"NoHash", k - 1}};
        byte[] sig = rsa(1, new Object[] {priv, "RawRSA", noHash}).transform(value, 0, value.length, true);

        CryptoTransform verifier = rsa(2, new Object[] {pub, "RawRSA", noHash});
        verifier.transform(value, 0, value.length, null, 0, true);
        assertTrue(verifier.verify(sig, 0, sig.length));

        Signature jdk = Signature.getInstance("NONEwithRSA");
        jdk.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(pub.n(), pub.e())));
        jdk.update(digest);
        assertTrue(jdk.verify(sig));
    }

    @Test
    void rawExponentiationRoundTrip() {
        int k = (pub.n().bitLength() + 7) / 8;
        byte[] m = new BigInteger(pub.n().bitLength() - 1, RND).toByteArray();
        byte[] in = new byte[k];
        System.arraycopy(m, 0, in, k - m.length, m.length);
        byte[] c = rsa(3, new Object[] {pub, "RawExpRsa"}).transform(in, 0, k, true);
        assertArrayEquals(in, rsa(4, new Object[] {priv, "RawExpRsa"}).transform(c, 0, k, true));
    }
}
