/*
 * Passes data through unchanged and implements both Cipher and CipherBase. Every init overload
 * ignores its arguments, and no state is kept between calls.
 */
package com.zalmerix.tls.provider.cipher;

import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.Prng;

import java.security.Key;
import java.security.SecureRandom;

/**
 * <p>Title: Consumer</p>
 * <p>Description: Default implementation for the "NULL" cipher</p>
 *  It serves the Cipher callers of ProviderManager and the CipherBase callers of the older engine.
 */
public final class NullCipher extends CipherBase implements Cipher {
    /**
     * Default constructor
     */
    public NullCipher()  {
    }

    public int getBlockSize() {
        return 0;
    }

    public void init(int opmode, Key key) {
    }

    public void init(int opmode, Key key, byte[] iv) {
    }

    public void init(int opmode, Key key, Prng random) {
    }

    public void init(int opmode, Key key, SecureRandom random) {
    }

    public void init(int opmode, Key key, Object[] params) {
    }

    public byte[] update(byte[] in) {
        return update( in, 0, in.length );
    }

    public byte[] update(byte[] in, int offset, int length) {
        byte[] out = new byte[length] ;
        // Returns a new copy of the requested range, so later changes to in do not reach the
        // result.
        System.arraycopy(in, offset, out, 0, length);
        return out;
    }

    public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalStateException {
        System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
        // Reports inputLen as the count written, so output must have room for that many bytes from
        // outputOffset.
        return inputLen;
    }


    public byte[] doFinal(byte[] in) {
        // Unlike the ranged overload, this returns the caller's own array instead of a copy.
        return in;
    }

    public byte[] doFinal(byte[] in, int offset, int length) {
        byte[] result = new byte[length] ;
        System.arraycopy( in, offset, result, 0, length);
        return result;
    }
}
