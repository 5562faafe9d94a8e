package com.zalmerix.tls.provider.cipher;

import com.zalmerix.tls.provider.Cipher;

/**
 * <p>Title: Consumer</p>
 * 
 */
abstract public class SlowUpdateCipher implements Cipher {
    
    /**
     * Encrypts/decrypts some bytes using the specified encryption/decryption algorithm and returns the number of bytes
     * placed in the output buffer.
     *
     * @param input the input to be encrypted/decrypted
     * @param inputOffset the position in <code>'input'</code> where the input begins
     * @param inputLength the number of bytes to process
     * @param output the output buffer
     * @param outputOffset the position in <code>'output'</code> where the encrypted/decrypted bytes are to be placed
     * @return the number of bytes placed in <code>'output'</code>
     * @throws IllegalStateException if the underlying update failed and produced no result
     */
    public final int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) {
        // Built on the array-returning update, so each call allocates a result and copies it.
        // output needs room for the whole result from outputOffset, or arraycopy throws.
        byte[] copyFrom = update(input, inputOffset, inputLength);
        if (copyFrom == null) {
            throw new IllegalStateException("Cipher update failed");
        }
        System.arraycopy(copyFrom, 0, output, outputOffset, copyFrom.length);
        // This can be zero when a subclass buffers input without producing output.
        return copyFrom.length;
    }

}
