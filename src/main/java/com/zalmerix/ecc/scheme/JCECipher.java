package com.zalmerix.ecc.scheme;

import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher schemes handed on to the JDK's ciphers. Modes 3 encrypt, 4 decrypt.
 * <ul>
 * <li>"ARC4": params {key}.</li>
 * <li>"DES", "TDES": params {"DES/CBC" or "TDES/CBC" (or "/ECB"), boolean[] {check parity,
 * refuse weak keys}, key (DES) or byte[3][] keys (TDES), IV}; no padding.</li>
 * <li>"GCM": params {"AES", IV, additional data, tag length in bytes, key}; the last transform
 * call gives the ciphertext and tag, or checks the tag and gives the plaintext.</li>
 * </ul>
 */
public final class JCECipher extends CryptoTransform {

    private Cipher cipher;

    public JCECipher(String name) {
        super(name);
    }

    public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
        reset();
        if ((mode != 3 && mode != 4) || params == null) {
            throw new IllegalArgumentException("wrong params");
        }
        super.init(mode, params, random);
        int opmode = (mode == 3) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        try {
            if ("ARC4".equals(alg)) {
                cipher = Cipher.getInstance("ARCFOUR");
                cipher.init(opmode, new SecretKeySpec((byte[]) params[0], "ARCFOUR"));
            } else if ("GCM".equals(alg)) {
                byte[] iv = (byte[]) params[1];
                byte[] aad = (byte[]) params[2];
                int tagLen = ((Integer) params[3]).intValue();
                cipher = Cipher.getInstance(params[0] + "/GCM/NoPadding");
                cipher.init(opmode, new SecretKeySpec((byte[]) params[4], (String) params[0]),
                            new GCMParameterSpec(tagLen * 8, iv));
                if (aad != null) {
                    cipher.updateAAD(aad);
                }
            } else {
                String spec = (String) params[0];
                boolean triple = spec.startsWith("TDES");
                String feedback = spec.substring(spec.indexOf('/') + 1);
                boolean[] flags = (boolean[]) params[1];
                byte[] key;
                if (triple) {
                    byte[][] keys = (byte[][]) params[2];
                    key = new byte[24];
                    for (int i = 0; i < 3; i++) {
                        checkKey(keys[i], flags);
                        System.arraycopy(keys[i], 0, key, 8 * i, 8);
                    }
                } else {
                    key = (byte[]) params[2];
                    checkKey(key, flags);
                }
                String name = triple ? "DESede" : "DES";
                cipher = Cipher.getInstance(name + "/" + feedback + "/NoPadding");
                if ("ECB".equals(feedback)) {
                    cipher.init(opmode, new SecretKeySpec(key, name));
                } else {
                    cipher.init(opmode, new SecretKeySpec(key, name),
                                new IvParameterSpec((byte[]) params[3]));
                }
            }
        } catch (GeneralSecurityException e) {
            reset();
            throw new IllegalArgumentException(e.getMessage());
        } catch (RuntimeException e) {
            reset();
            throw new IllegalArgumentException("Invalid Parameters: " + e);
        }
    }

    /** Checks a DES key as the flags {parity, weak keys} ask. */
    private static void checkKey(byte[] key, boolean[] flags) throws GeneralSecurityException {
        if (flags != null && flags.length > 0 && flags[0] && !DESKeySpec.isParityAdjusted(key, 0)) {
            throw new IllegalArgumentException("bad key parity.");
        }
        if (flags != null && flags.length > 1 && flags[1] && DESKeySpec.isWeak(key, 0)) {
            throw new IllegalArgumentException("weak key.");
        }
    }

    public int inputSize() throws IllegalStateException {
        if (cipher == null) {
            throw new IllegalStateException("not initialized.");
        }
        return cipher.getBlockSize();
    }

    public int outputSize(int inLen, boolean terminate) throws IllegalStateException {
        if (cipher == null) {
            throw new IllegalStateException("not initialized.");
        }
        return cipher.getOutputSize(inLen);
    }

    public int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset,
            boolean terminate) throws IllegalArgumentException, IllegalStateException {
        if (cipher == null) {
            throw new IllegalStateException("not initialized.");
        }
        try {
            if (in == null) {
                in = new byte[0];
                inOffset = 0;
                inLen = 0;
            }
            return terminate ? cipher.doFinal(in, inOffset, inLen, out, outOffset)
                             : cipher.update(in, inOffset, inLen, out, outOffset);
        } catch (AEADBadTagException e) {
            throw new IllegalArgumentException("invalid tag.");
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void reset() {
        super.reset();
        cipher = null;
    }
}
