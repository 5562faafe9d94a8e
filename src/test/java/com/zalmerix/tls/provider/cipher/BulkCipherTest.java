package com.zalmerix.tls.provider.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.cipher.des.ECCpresso_DESCBCNoPad;
import com.zalmerix.tls.provider.cipher.des.ECCpresso_TDESCBCNoPad;
import com.zalmerix.tls.provider.spec.GenericKey;

import java.security.Key;
import java.util.Random;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** The built-in bulk ciphers give the JDK's output, and decrypt it back. */
class BulkCipherTest {

    private static final Random RND = new Random(42);

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        return b;
    }

    private static void sameAsJdk(Cipher enc, Cipher dec, String jdkAlg, String keyAlg, int keyLen, int ivLen)
            throws Exception {
        byte[] k = bytes(keyLen);
        byte[] iv = ivLen == 0 ? null : bytes(ivLen);
        byte[] plain = bytes(48);
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(jdkAlg);
        if (iv == null) {
            jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(k, keyAlg));
        } else {
            jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(k, keyAlg), new IvParameterSpec(iv));
        }
        byte[] expected = jdk.doFinal(plain);
        Key key = new GenericKey(k);
        enc.init(Cipher.ENCRYPT_MODE, key, iv);
        // in two parts, the first not a whole block
        byte[] c1 = enc.update(plain, 0, 13);
        byte[] c2 = enc.doFinal(plain, 13, plain.length - 13);
        byte[] got = new byte[c1.length + c2.length];
        System.arraycopy(c1, 0, got, 0, c1.length);
        System.arraycopy(c2, 0, got, c1.length, c2.length);
        assertArrayEquals(expected, got, jdkAlg);
        dec.init(Cipher.DECRYPT_MODE, key, iv);
        assertArrayEquals(plain, dec.doFinal(expected, 0, expected.length), jdkAlg);
    }

    @Test
    void rc4DesTdesAesCbc() throws Exception {
        sameAsJdk(new ECCpresso_RC4(), new ECCpresso_RC4(), "ARCFOUR", "ARCFOUR", 16, 0);
        sameAsJdk(new ECCpresso_DESCBCNoPad("DES"), new ECCpresso_DESCBCNoPad("DES"), "DES/CBC/NoPadding", "DES", 8, 8);
        sameAsJdk(new ECCpresso_TDESCBCNoPad(), new ECCpresso_TDESCBCNoPad(), "DESede/CBC/NoPadding", "DESede", 24, 8);
        sameAsJdk(new ECCpresso_AESCBCNoPad(), new ECCpresso_AESCBCNoPad(), "AES/CBC/NoPadding", "AES", 16, 16);
        sameAsJdk(new ECCpresso_AESCBCNoPad(), new ECCpresso_AESCBCNoPad(), "AES/CBC/NoPadding", "AES", 32, 16);
    }

    @Test
    void aesGcmSealsAndOpens() throws Exception {
        byte[] k = bytes(16);
        byte[] iv = bytes(12);
        byte[] aad = bytes(13);
        byte[] plain = bytes(40);
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
        jdk.updateAAD(aad);
        byte[] expected = jdk.doFinal(plain);

        Cipher enc = new ECCpresso_AESGCM();
        enc.init(Cipher.ENCRYPT_MODE, new GenericKey(k), new Object[] { iv, aad, 16, plain.length });
        assertArrayEquals(expected, enc.doFinal(plain, 0, plain.length));
        Cipher dec = new ECCpresso_AESGCM();
        dec.init(Cipher.DECRYPT_MODE, new GenericKey(k), new Object[] { iv, aad, 16, plain.length });
        assertArrayEquals(plain, dec.doFinal(expected, 0, expected.length));
        // a changed tag is refused
        expected[expected.length - 1] ^= 1;
        dec = new ECCpresso_AESGCM();
        dec.init(Cipher.DECRYPT_MODE, new GenericKey(k), new Object[] { iv, aad, 16, plain.length });
        Cipher bad = dec;
        org.junit.jupiter.api.Assertions.assertThrows(IllegalStateException.class,
            () -> bad.doFinal(expected, 0, expected.length));
    }
}
