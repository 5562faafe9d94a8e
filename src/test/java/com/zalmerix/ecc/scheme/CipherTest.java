package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.system.CryptoManager;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CipherTest {

    private static final SecureRandom RND = new SecureRandom();

    private static byte[] random(int len) {
        byte[] b = new byte[len];
        RND.nextBytes(b);
        return b;
    }

    private static byte[] run(String scheme, int mode, Object[] params, byte[] in) {
        CryptoTransform c = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, scheme);
        c.init(mode, params, null);
        return c.transform(in, 0, in.length, false);
    }

    @Test
    void aesEcbAndCbcMatchTheJdk() throws Exception {
        byte[] plain = random(64);
        byte[] iv = random(16);
        for (int keyLen : new int[] {16, 24, 32}) {
            byte[] key = random(keyLen);
            SecretKeySpec k = new SecretKeySpec(key, "AES");

            Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
            ecb.init(Cipher.ENCRYPT_MODE, k);
            byte[] ct = run("AES", 3, new Object[] {"ECB", 128, key}, plain);
            assertArrayEquals(ecb.doFinal(plain), ct);
            assertArrayEquals(plain, run("AES", 4, new Object[] {"ECB", 128, key}, ct));

            Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
            cbc.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
            ct = run("AES", 3, new Object[] {"CBC", 128, key, iv}, plain);
            assertArrayEquals(cbc.doFinal(plain), ct);
            assertArrayEquals(plain, run("AES", 4, new Object[] {"CBC", 128, key, iv}, ct));
        }
    }

    @Test
    void gcmRoundTripAndRefusesAChangedTag() {
        byte[] key = random(16), iv = random(12), aad = random(13), plain = random(40);
        CryptoTransform enc = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "GCM");
        enc.init(3, new Object[] {"AES", iv, aad, 16, key}, null);
        byte[] sealed = enc.transform(plain, 0, plain.length, true);
        CryptoTransform dec = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "GCM");
        dec.init(4, new Object[] {"AES", iv, aad, 16, key}, null);
        assertArrayEquals(plain, dec.transform(sealed, 0, sealed.length, true));
        sealed[sealed.length - 1] ^= 1;
        dec.init(4, new Object[] {"AES", iv, aad, 16, key}, null);
        assertThrows(IllegalArgumentException.class, () -> dec.transform(sealed, 0, sealed.length, true));
    }

    @Test
    void arc2CbcMatchesTheJdk() throws Exception {
        byte[] plain = random(40);
        byte[] iv = random(8);
        byte[] key = random(16);
        Cipher rc2 = Cipher.getInstance("RC2/CBC/NoPadding");
        rc2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(128, iv));
        byte[] ct = run("ARC2", 3, new Object[] {"CBC", 128, key, iv}, plain);
        assertArrayEquals(rc2.doFinal(plain), ct);
        assertArrayEquals(plain, run("ARC2", 4, new Object[] {"CBC", 128, key, iv}, ct));
    }
}
