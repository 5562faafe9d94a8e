package com.zalmerix.security.pbe;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.keys.RawKey;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Runs password-based DES-CBC once, in the constructor. The result or the plaintext is then read
 * through the getters.
 */
public final class PbeCipher {

    private byte[] plainText  = null;
    private byte[] cipherText = null;
    private PbeParams params  = null;
    private String algorithm  = null;

    /**
     * Constructor used to encrypt.
     * @param algorithm The algorithm to use for encryption.
     * @param plainText Bytes to encrypt.
     * @param password Password used to derive the encryption key.
     * @param random Random used to generate the salt.
     * @param rounds Number of rounds used to derive the key.
     */
    public PbeCipher(String algorithm, byte[] plainText, String password, Random random, int rounds) {
        this.algorithm = algorithm;
        this.plainText = plainText;
        // An 8-byte salt; PbeParams refuses to encode or decode any other length.
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        this.params = new PbeParams(salt, rounds);
        byte[] key = deriveKey(algorithm, password, salt, rounds);
        try {
            // If DES is unavailable the exception is swallowed and cipherText stays null.
            this.cipherText = encrypt(algorithm, plainText, key);
        } catch (NoSuchAlgorithmException nsae) {
        }
    }

    /**
     * Constructor to decrypt.
     * @param algorithm The algorithm to use for decryption.
     * @param cipherText Bytes to decrypt.
     * @param password Password used to derive the encryption key.
     * @param params The salt as well as the number of rounds used
     *        to derive the key.
     */
    public PbeCipher(String algorithm, byte[] cipherText, String password, PbeParams params) {
        this.algorithm = algorithm;
        this.cipherText = cipherText;
        this.params = params;
        // Must use the same salt and round count as encryption, or the derived key and IV differ.
        byte[] key = deriveKey(algorithm, password, params.getSalt(), params.getIterationCount());
        try {
            // If DES is unavailable the exception is swallowed and plainText stays null.
            this.plainText = decrypt(algorithm, cipherText, key);
        } catch (NoSuchAlgorithmException nsae) {
        }
    }

    /**
     * Getter for the unencrypted bytes.
     */
    public byte[] getPlainText() {
        return this.plainText;
    }

    /**
     * Getter for the encrypted bytes.
     */
    public byte[] getCipherText() {
        return this.cipherText;
    }

    /**
     * Getter that returns the algorithm used for encryption.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Getter that returns the parameters used to construct the key.
     */
    public PbeParams getParams() {
        return params;
    }

    /*
     * derive a 16 byte key using PKCS5 scheme 1
     */
    private static byte[] deriveKey(String algorithm, String password, byte[] salt, int round) {

        // convert the password text to a byte array
        byte[] passwordBytes = password.getBytes();

        // hash the password for a number of rounds
        byte[] digest = null;
        // A round count of 0 or less leaves digest null, and later use of the key then fails.
        for (int i = 0; i < round; i++) {
            HashEngine hash = null;

            // the hash algorithm is always MD5
            try {
                hash = HashEngine.getInstance("MD5");
            } catch (Exception e) {
            }

            // Round one hashes password followed by salt; each later round hashes the previous
            // digest. With 5 rounds, MD5 runs five times in a chain.
            if (i == 0) {
                hash.update(passwordBytes);
                hash.update(salt);
            } else {
                hash.update(digest);
            }

            // MD5 output is 16 bytes: bytes 0 to 7 become the DES key and bytes 8 to 15 the IV.
            digest = hash.digest();
        }

        // return the MD5 hash of the password as the key
        return digest;
    }

    private byte[] decrypt(String algorithm, byte[] cipherText, byte[] keyBytes) throws java.security.NoSuchAlgorithmException {
        // DES works on 8-byte blocks, so input shorter than one block or not a multiple of 8 is
        // rejected, with NullPointerException.
        if (cipherText.length < 8) {
            throw new NullPointerException(Resources.getMessage("222"));
        }

        if ((cipherText.length % 8) != 0) {
            throw new NullPointerException(Resources.getMessage("223"));
        }

        byte[] ivBytes = new byte[8];
        byte[] deKeyBytes = new byte[8];

        // The key and the IV both come from the single 16-byte digest.
        System.arraycopy(keyBytes, 0, deKeyBytes, 0, 8);
        System.arraycopy(keyBytes, 8, ivBytes, 0, 8);

        // we must setup parity bits for the DES key
        adjustParity(deKeyBytes);

        // setup the DES cipher
        RawKey key = new RawKey(deKeyBytes, "DES");

        CipherBase des = CipherBase.getInstance("DES");
        // mode 2: decrypt
        des.init(2, key, ivBytes);
        byte[] clearText = des.update(cipherText);

        // strip any padding byte(s) from the end of the clear text
        byte padBytes = clearText[clearText.length - 1];
        // The last byte gives the pad count, which is 1 to 8 when the key is correct.
        byte[] textBytes = new byte[clearText.length - padBytes];
        System.arraycopy(clearText, 0, textBytes, 0, textBytes.length);

        return textBytes;
    }

    private static byte[] encrypt(String algorithm, byte[] plainText, byte[] keyBytes) throws java.security.NoSuchAlgorithmException {
        // The pad is always 1 to 8 bytes: 13 bytes gives 13 % 8 = 5, so 3 pad bytes and 16 in all;
        // 16 bytes gives a full extra block of 8, so 24.
        byte padByte = (byte) (((plainText.length % 8) == 0) ? 8 : (8 - (plainText.length % 8)));
        byte[] deKeyBytes = new byte[8];
        byte[] ivBytes = new byte[8];
        // Every pad byte holds the pad count, which is what decrypt reads from the last byte.
        byte[] padBytes = new byte[8];
        byte[] rawData = new byte[plainText.length + padByte];

        for (int j = 0; j < 8; j++) {
            padBytes[j] = padByte;
        }

        System.arraycopy(keyBytes, 0, deKeyBytes, 0, 8);
        System.arraycopy(keyBytes, 8, ivBytes, 0, 8);
        adjustParity(deKeyBytes);

        RawKey secKey = new RawKey(deKeyBytes, "DES");
        CipherBase des = CipherBase.getInstance("DES");
        // mode 1: encrypt
        des.init(1, secKey, ivBytes);
        System.arraycopy(plainText, 0, rawData, 0, plainText.length);
        // Copies only padByte bytes of the 8-byte pad block.
        System.arraycopy(padBytes, 0, rawData, plainText.length, padByte);

        return des.update(rawData);
    }

    /**
     * Sets the low bit of each byte so the byte has odd parity overall. For example 0x00 becomes
     * 0x01, while 0x02 stays 0x02.
     */
    private static void adjustParity(byte[] keyBytes) {
        for (int i = 0; i < keyBytes.length; i++) {
            int sum = 0;
            for (int bitRep = 0; bitRep < 7; bitRep++) {
                // Counts only bits 1 to 7; bit 0 is the parity bit being set.
                if (((keyBytes[i] >> (bitRep + 1)) & 1) != 0) {
                    sum++;
                }
            }

            if ((sum & 1) == 0) {
                keyBytes[i] |= 1;
            } else {
                keyBytes[i] &= 0xFE;
            }
        }
    }
}
