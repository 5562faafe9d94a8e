package com.zalmerix.tls.provider;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * @hide
 * Used to interface to the cipher.
 */
public interface Cipher {
    
    /**
     * Mode values passed as the first argument of every init overload.
     */
    public static final int ENCRYPT_MODE=1;
    public static final int DECRYPT_MODE=2;
    /**
     * Gets the block size of the cipher. 1 if it is a stream cipher.
     */
    public int getBlockSize();

    /**
     * Initialize the cipher with the given parameters
     */
    public void init(int mode,Key key,byte[] iv) throws InvalidKeyException;

    /**
     * Variant that takes the cipher parameters as a generic array instead of a single IV.
     */
    public void init(int mode,Key key,Object[] params) throws InvalidKeyException;

    /**
     * Continues the cipher encryption or decryption. Can only be called after a call
     * to init.
     */
    public byte[] update(byte[] input) throws IllegalStateException;

    public byte[] update(byte[]input,int offset, int length) throws IllegalStateException;
  
    /**
     * Writes the result into out starting at outOffs and returns an int, the count of bytes
     * written, instead of a new array.
     */
    public int update(byte[] in, int inOffs, int len,
                                   byte[] out, int outOffs) throws IllegalStateException;

    /**
     * Variant that seeds the cipher from a Prng instead of an IV.
     */
    public void init(int mode,Key key,Prng random) throws InvalidKeyException;

    public byte[] doFinal(byte[] in,int inOffs,int len) throws IllegalStateException;
}
