package com.zalmerix.tls.provider.cipher;

import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.Prng;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

/**
 * A CipherBase of the older engine that hands every call on to one of this provider's Cipher
 * classes; the SecureRandom of init is passed as a Prng.
 */
abstract class CipherAdapter extends CipherBase {

    private final Cipher cipher;

    CipherAdapter(Cipher cipher) {
        this.cipher = cipher;
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    public void init(int mode, Key key, byte[] params) {
        try {
            cipher.init(mode, key, params);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void init(int mode, Key key, final SecureRandom random) throws InvalidKeyException {
        cipher.init(mode, key, random == null ? null : new Prng() {
            public void nextBytes(byte[] output) {
                random.nextBytes(output);
            }

            public void setSeed(byte[] seed) {
                random.setSeed(seed);
            }

            public SecureRandom getSecureRandom() {
                return random;
            }
        });
    }

    public byte[] update(byte[] data) {
        return cipher.update(data);
    }

    public byte[] update(byte[] data, int start, int len) {
        return cipher.update(data, start, len);
    }

    public byte[] doFinal(byte[] data, int start, int len) {
        return cipher.doFinal(data, start, len);
    }
}
