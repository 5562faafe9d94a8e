/*
 * Runs AES in CBC mode without padding through a CryptoTransform taken from CryptoManager, serving
 * it as a Cipher. One of the working init overloads must run before update or doFinal. The update
 * method feeds only whole 16-byte blocks to the transform and holds the remaining bytes in a
 * leftover buffer. Since doFinal just calls update, all input is transformed only when its total
 * length is a multiple of 16.
 */
package com.zalmerix.tls.provider.cipher;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;

import java.security.Key;

/**
 * <p>Title: Consumer</p>
 * <p>Description: Cipher implementation for "AES/CBC/NoPadding" cipher</p>
 *  
 */
public final class ECCpresso_AESCBCNoPad extends SlowUpdateCipher {
    private CryptoTransform aes = null;

    private Integer blockLength = new Integer(128);

    public ECCpresso_AESCBCNoPad() {
        aes = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES");
    }

    /**
     * @see Cipher#getBlockSize()
     */
    public int getBlockSize() {
        return 16;
    }

    /**
     * @see Cipher#init(int, Key, byte[])
     */
    public void init(int opmode, Key key, byte[] iv) {
        // opmode 1 is encrypt; transform modes 3/4 are encrypt/decrypt
        int mode = (opmode == 1) ? 3 : 4;
        byte[] ivBlock = new byte[16];
        // Only the first 16 bytes of iv are used, and a shorter array makes arraycopy throw.
        System.arraycopy(iv, 0, ivBlock, 0, 16);
        aes.init(mode, new Object[] { "CBC", blockLength, key.getEncoded(), ivBlock }, null);
    }

    /**
     * @see Cipher#init(int, Key, Prng)
     */
    public void init(int opmode, Key key, Prng random) {
        int mode = (opmode == 1) ? 3 : 4;
        // This overload passes no IV and does not use random.
        aes.init(mode, new Object[] { "CBC", blockLength, key.getEncoded() }, null);
    }

    /**
     * @see Cipher#init(int, Key, Object[])
     */
    public void init(int opmode, Key key, Object[] params) throws IllegalArgumentException {
        throw new IllegalArgumentException(Resources.getMessage("151"));
    }

    /**
     * @see Cipher#update(byte[])
     */
    public byte[] update(byte[] input) throws IllegalStateException {
        return update(input, 0, input.length);
    }


    /**
     * Holds the input bytes that did not complete a block in earlier update calls; they are placed
     * ahead of the next input. There are always fewer than 16, because the zero branch keeps fewer
     * than 16 and the other branch keeps the remainder modulo 16.
     */
    private byte[] leftover = new byte[0];
    /**
     * @see Cipher#update(byte[], int, int)
     */
    public byte[] update(byte[] input, int inputOffset, int inputLen) throws IllegalStateException {
        int inputLength = inputLen + this.leftover.length;
        // Rounds the combined length down to whole blocks. For example, 5 leftover bytes plus 30
        // new ones make 35, which becomes 32. Then 27 input bytes complete those blocks and the
        // last 3 input bytes become the new leftover.
        int outputLength = inputLength / 16 * 16;
        if (outputLength == 0) {
            byte[] newLeftover = new byte[inputLength];
            System.arraycopy(this.leftover, 0, newLeftover, 0, this.leftover.length);
            System.arraycopy(input, inputOffset, newLeftover, this.leftover.length, inputLen);
            this.leftover = newLeftover;
            return new byte[0];
        }
        byte[] output = new byte[outputLength];
        System.arraycopy(this.leftover, 0, output, 0, this.leftover.length);
        System.arraycopy(input, inputOffset, output, this.leftover.length, outputLength - this.leftover.length);
        int leftoverLength = inputLength - outputLength;
        this.leftover = new byte[leftoverLength];
        System.arraycopy(input, inputOffset + inputLen - leftoverLength, this.leftover, 0, leftoverLength);
        return aes.transform(output, 0, outputLength, false);
    }


    /**
     * @see Cipher#doFinal(byte[], int, int)
     */
    public byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws IllegalStateException {
        return update(input, inputOffset, inputLen);
    }

}
