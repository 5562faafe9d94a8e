package com.zalmerix.tls.provider.des;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.CipherBase;

import java.security.Key;
import java.security.SecureRandom;

/**
 * DES and triple-DES in CBC mode.
 */

public final class DesCipher extends CipherBase {
    private CryptoTransform cipher = null;
    private int mode;
    private boolean flags[] = {false, true};

    private byte bufferedBytes[] = new byte[0];
    private String algorithm;

    public DesCipher(String algorithm) {
        cipher = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "DES");
        this.algorithm = algorithm;
    }


    public int getBlockSize() {
        return 8;
    }


    /**
     * Initialize this Cipher
     *
     * @param opmode 1 to encrypt, any other value to decrypt.
     * @param key the key to be used.
     * @param IV The IV vector to be used.
     */
    public void init(int opmode, Key key, byte[] IV)
            throws IllegalStateException {
        byte[] newIV = new byte[8];

        System.arraycopy(IV,    //src
                0,           //src pos
                newIV, //dest
                0,           //dest pos
                8);          //num bytes

        // map the opmode onto the transform's own mode values
        if (opmode == 1) {
            opmode = 3;
        } else {
            opmode = 4;
        }

        if ("DES".equals(algorithm)) {

            byte[] keyBytes = new byte[8];
            //there will only be one DES key
            System.arraycopy(key.getEncoded(),    //src
                    0,           //src pos
                    keyBytes, //dest
                    0,           //dest pos
                    8);          //num bytes


            cipher.init(opmode,
                    new Object[]{"DES/CBC", flags, keyBytes, newIV}
                    , null);
        } else {
            if ("TDES".equals(algorithm)) {
                byte[] key0 = new byte[8];
                byte[] key1 = new byte[8];
                byte[] key2 = new byte[8];

                //copy keys out ...just a little clumsy.
                System.arraycopy(key.getEncoded(),
                        0,
                        key0,
                        0,
                        8);
                System.arraycopy(key.getEncoded(),
                        8,
                        key1,
                        0,
                        8);
                System.arraycopy(key.getEncoded(),
                        16,
                        key2,
                        0,
                        8);
                byte[][] keys = new byte[][]{key0, key1, key2};
                cipher.init(opmode,
                        new Object[]{"TDES/CBC", flags, keys, newIV}
                        , null);

            }
        }
    }

    /**
     * Initialization without an IV is not supported.
     *
     * @param opmode the cipher mode.
     * @param key the key to be used.
     * @throws IllegalArgumentException always.
     */
    public void init(int opmode, Key key, SecureRandom random) throws IllegalArgumentException {
        throw new IllegalArgumentException(Resources.getMessage("236"));
    }


    /**
     * Transforms the whole blocks available and buffers the rest.
     *
     * @param bytes the input
     * @return the transformed blocks
     */
    public byte[] update(byte[] bytes) throws IllegalStateException {
        return update(bytes, 0, bytes.length);
    }


    public byte[] update(byte[] bytes, int start, int len) throws IllegalStateException {
        byte[] colBytes = null;
        int numBytes = bytesFromBuffer(len);

        if (numBytes == 0) {
            //buffer the new bytes
            colBytes = new byte[len + bufferedBytes.length];
            System.arraycopy(bufferedBytes,//src
                    0,           //pos
                    colBytes,     //dest
                    0,           //dest pos
                    bufferedBytes.length);//num bytes

            //append the bytes passed
            System.arraycopy(bytes, //src
                    start, //src pos
                    colBytes, //dest
                    bufferedBytes.length, //dest pos
                    len);                //int bytes

            bufferedBytes = colBytes;
            return new byte[0];
        }

        //concatenate bufferedBytes and newBytes
        colBytes = new byte[numBytes];
        System.arraycopy(bufferedBytes,//src
                0,           //pos
                colBytes,     //dest
                0,           //dest pos
                bufferedBytes.length);//num bytes
        System.arraycopy(bytes,
                start,
                colBytes,
                bufferedBytes.length,
                numBytes - bufferedBytes.length);

        //do what we can with the bytes
        int remainder = (len + bufferedBytes.length) - (numBytes);
        bufferedBytes = new byte[remainder];
        System.arraycopy(bytes, //src
                (start + len) - remainder, //src pos
                bufferedBytes,
                0,
                remainder);
        return   cipher.transform(colBytes, 0, numBytes, false);
    }


    /**
     * Determine what the maximum number of bytes comprising whole blocks
     * would be between the newly added #bytes and the buffered bytes.
     *
     * @param newBytesLength number of newly added bytes
     * @return number of bytes in whole blocks
     */
    private int bytesFromBuffer(int newBytesLength) {
        return ((newBytesLength +
                bufferedBytes.length) / 8) * 8;
    }

}
