/*
 * Wraps a stream transform from CryptoManager as a Cipher with a block size of 0. The two usable
 * init overloads load only the encoded key and always use transform mode 3, so opmode, IV and Prng
 * are ignored; the Object[] overload throws. The update and doFinal methods transform every byte
 * they are given at once, with no buffering.
 */
package com.zalmerix.tls.provider.cipher;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;

import java.security.Key;

/**
 * <p>Title: Consumer</p>
 * <p>Description: Cipher implementation for "RC4" cipher</p>
 *  
 */
public final class ECCpresso_RC4 extends SlowUpdateCipher {
    private CryptoTransform rc4 = null;

    public ECCpresso_RC4() {
        rc4 = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "ARC4");
    }

    /**
     * @see Cipher#getBlockSize()
     */
    public int getBlockSize() {
        return 0;
    }

    /**
     * @see Cipher#init(int, Key, byte[])
     */
    public void init(int opmode, Key key, byte[] iv) {
        // Mode 3 is passed whatever opmode is.
        rc4.init(3, new Object[] { key.getEncoded() }, null);
    }

    /**
     * @see Cipher#init(int, Key, Prng)
     */
    public void init(int opmode, Key key, Prng random) {
        rc4.init(3, new Object[] { key.getEncoded() }, null);
    }

    /**
     * @see Cipher#init(int, Key, Object[])
     */
    public void init(int opmode, Key key, Object[] params) throws IllegalArgumentException{
        throw new IllegalArgumentException(Resources.getMessage("151"));
    }

    /**
     * @see Cipher#update(byte[])
     */
    public byte[] update(byte[] input) throws IllegalStateException {
        return update(input, 0, input.length);
    }

    /**
     * @see Cipher#update(byte[], int, int)
     */
    public byte[] update(byte[] input, int inputOffset, int inputLen) throws IllegalStateException {
        // The transform sizes the output array for inputLen bytes and then writes into it from
        // offset 0.
        byte[] output = new byte[rc4.outputSize(inputLen, false)];
        rc4.transform(input, inputOffset, inputLen, output, 0, false);
        return output;
    }

    /**
     * @see Cipher#doFinal(byte[], int, int)
     */
    public byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws IllegalStateException {
        return update(input, inputOffset, inputLen);
    }

}
