package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The "Zalmerix" JCE provider gives the JDK's results under the names the engine asks for. */
class ZalmerixProviderTest {

    private static final String Z = ZalmerixProvider.NAME;

    @BeforeAll
    static void install() {
        ZalmerixProvider.install();
    }

    @Test
    void toolkitDigestMacAndCbcCipher() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(abc),
            MessageDigest.getInstance("SHA-384", Z).digest(abc));
        assertEquals(Z, MessageDigest.getInstance("SHA-384", Z).getProvider().getName());
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1", Z);
        sha1.update(abc, 0, 1);
        MessageDigest copy = (MessageDigest) sha1.clone();
        sha1.update(abc, 1, 2);
        copy.update(abc, 1, 2);
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(abc), copy.digest());
        assertArrayEquals(sha1.digest(), MessageDigest.getInstance("SHA-1").digest(abc));

        SecretKeySpec mk = new SecretKeySpec(new byte[20], "HmacSHA256");
        Mac jdkMac = Mac.getInstance("HmacSHA256");
        jdkMac.init(mk);
        Mac zMac = Mac.getInstance("HmacSHA256", Z);
        zMac.init(mk);
        assertArrayEquals(jdkMac.doFinal(abc), zMac.doFinal(abc));

        byte[] key = new byte[24];
        byte[] iv = new byte[8];
        byte[] plain = new byte[40];
        new Random(1).nextBytes(plain);
        Cipher jdk = Cipher.getInstance("DESede/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        Cipher z = Cipher.getInstance("DESede/CBC/NoPadding", Z);
        z.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(plain), z.doFinal(plain));
    }

    /** A GCM spec carrying its additional data, as the engine's JceCipher hands it over. */
    public static class AadSpec extends GCMParameterSpec {
        private final byte[] aad;

        public AadSpec(int tLen, byte[] iv, byte[] aad) {
            super(tLen, iv);
            this.aad = aad;
        }

        public byte[] getAAD() {
            return aad;
        }
    }

    @Test
    void gcmTakesTheAdditionalDataOfTheSpec() throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[12];
        byte[] aad = { 1, 2, 3 };
        byte[] plain = new byte[20];
        Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        jdk.updateAAD(aad);
        byte[] sealed = jdk.doFinal(plain);

        java.security.AlgorithmParameters p = java.security.AlgorithmParameters.getInstance("GCM", Z);
        p.init(new AadSpec(128, iv, aad));
        Cipher z = Cipher.getInstance("AES/GCM/NoPadding", Z);
        z.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), p.getParameterSpec(AadSpec.class), null);
        assertArrayEquals(plain, z.doFinal(sealed));
        // the data given by update, then finished with the no-argument doFinal
        z.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new AadSpec(128, iv, aad));
        z.update(sealed);
        assertArrayEquals(plain, z.doFinal());
        Cipher other = Cipher.getInstance("AES/GCM/NoPadding", Z);
        other.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new AadSpec(128, iv, new byte[] { 9 }));
        assertThrows(AEADBadTagException.class, () -> other.doFinal(sealed));
    }

    @Test
    void pbes2DecryptsWhatTheJdkEncrypts() throws Exception {
        byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
        byte[] iv = new byte[16];
        byte[] plain = "private key info".getBytes(StandardCharsets.US_ASCII);
        char[] pw = "secret".toCharArray();
        Cipher jdk = Cipher.getInstance("PBEWithHmacSHA256AndAES_128");
        jdk.init(Cipher.ENCRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_128")
            .generateSecret(new javax.crypto.spec.PBEKeySpec(pw)),
            new javax.crypto.spec.PBEParameterSpec(salt, 1000, new IvParameterSpec(iv)));
        byte[] sealed = jdk.doFinal(plain);

        byte[] params = new org.bouncycastle.asn1.pkcs.PBES2Parameters(
            new org.bouncycastle.asn1.pkcs.KeyDerivationFunc(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.id_PBKDF2,
                new org.bouncycastle.asn1.pkcs.PBKDF2Params(salt, 1000,
                    new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.id_hmacWithSHA256))),
            new org.bouncycastle.asn1.pkcs.EncryptionScheme(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_aes128_CBC,
                new org.bouncycastle.asn1.DEROctetString(iv))).getEncoded();
        java.security.AlgorithmParameters ap = java.security.AlgorithmParameters.getInstance("PBES2", Z);
        ap.init(params);
        javax.crypto.SecretKey key = javax.crypto.SecretKeyFactory.getInstance("PBE", Z)
            .generateSecret(new javax.crypto.spec.PBEKeySpec(pw));
        Cipher z = Cipher.getInstance("PBES2", Z);
        z.init(Cipher.DECRYPT_MODE, key, ap);
        assertArrayEquals(plain, z.doFinal(sealed));
        Cipher wrong = Cipher.getInstance("PBES2", Z);
        wrong.init(Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("PBE", Z)
            .generateSecret(new javax.crypto.spec.PBEKeySpec("other".toCharArray())), ap);
        assertThrows(javax.crypto.BadPaddingException.class, () -> wrong.doFinal(sealed));
    }

    @Test
    void engineNamesHandedOnToTheJdk() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA", Z);
        kpg.initialize(CurveList.byName("secp256r1"));
        KeyPair kp = kpg.generateKeyPair();
        byte[] msg = { 5, 6, 7 };
        Signature s = Signature.getInstance("ECDSA", Z);
        s.initSign(kp.getPrivate());
        s.update(msg);
        byte[] sig = s.sign();
        Signature v = Signature.getInstance("SHA1withECDSA");
        v.initVerify(kp.getPublic());
        v.update(msg);
        assertTrue(v.verify(sig));
    }

    @Test
    void aRefusalComesBackAsTheJdksException() throws Exception {
        KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        KeyPair ec = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X509EncodedKeySpec junk = new X509EncodedKeySpec(new byte[] {1, 2, 3});
        for (String alg : new String[] {"EC", "RSA", "DSA"}) {
            assertThrows(InvalidKeySpecException.class, () -> KeyFactory.getInstance(alg).generatePublic(junk));
        }
        assertThrows(InvalidKeyException.class, () -> Signature.getInstance("SHA256withECDSA").initVerify(rsa.getPublic()));
        assertThrows(InvalidKeyException.class, () -> KeyAgreement.getInstance("ECDH").init(rsa.getPrivate()));
        assertThrows(InvalidKeyException.class,
            () -> Cipher.getInstance("RSA/ECB/PKCS1Padding").init(Cipher.ENCRYPT_MODE, ec.getPublic()));
        assertThrows(InvalidAlgorithmParameterException.class,
            () -> KeyPairGenerator.getInstance("EC").initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4)));
    }
}
