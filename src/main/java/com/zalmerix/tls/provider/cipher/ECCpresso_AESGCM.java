package com.zalmerix.tls.provider.cipher;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.util.SSLLog;

import java.security.Key;

public final class ECCpresso_AESGCM extends SlowUpdateCipher {
    private CryptoTransform aes = null;


    public ECCpresso_AESGCM() {
        aes = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "GCM");
    }

    /**
     * @see Cipher#getBlockSize()
     */
    public int getBlockSize() {
        return 4;
    }

    /**
     * @see Cipher#init(int, Key, byte[])
     */
    public void init(int opmode, Key key, byte[] iv) throws IllegalArgumentException {
        throw new IllegalArgumentException(Resources.getMessage("151"));
    }

    /**
     * @see Cipher#init(int, Key, Prng)
     */
    public void init(int opmode, Key key, Prng random) throws IllegalArgumentException{
        throw new IllegalArgumentException(Resources.getMessage("151"));
    }

    /**
     * Initialize the ECC Presso implementation of the AES GCM cipher.
     *
     * @param opmode Either ENCRYPT_MODE or DECRYPT_MODE.
     * @param key   AES key.
     * @param params <code>params[0]</code> must be IV;
     *               <code>params[1]</code> must be Additional Authenticated Data;
     *               <code>params[2]</code> must be Mac Length;
     *               <code>params[3]</code> must be an Integer.
     * @throws IllegalArgumentException
     */
    public void init(int opmode, Key key, Object[] params) throws IllegalArgumentException {
        int mode = (opmode == 1) ? 3 : 4;
        try {
            byte[] iv = (byte[]) params[0];
            byte[] aad = (byte[]) params[1];

            Integer tagLen = (Integer) params[2];

            byte[] bKey = key.getEncoded();

            Integer pLen = (Integer) params[3];

            aes.init(mode, new Object[]{"AES",iv,aad,tagLen,bKey}, null);
        } catch (Exception e) {
            SSLLog.log(3, this, e);
            throw new IllegalArgumentException(Resources.getMessage("151"));
        }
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
        byte[] res=null;
        try {
            res = aes.transform(input, inputOffset, inputLen, true);
        } catch (Exception e) {
            SSLLog.log(3, this, e);
            throw new IllegalStateException(e.getMessage());
        }
        return res;
    }

    /**
     * @see Cipher#doFinal(byte[], int, int)
     */
    public byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws IllegalStateException {
        return update(input, inputOffset, inputLen);
    }
}
