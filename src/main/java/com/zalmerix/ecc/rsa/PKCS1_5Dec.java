package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

/**
 * Decoding according to PKCS #1 v1.5 (EME-PKCS1-v1_5), the reverse of PKCS1_5Enc: the input is
 * the encoded message without its leading zero octet, 02 PS 00 M with at least 8 non-zero
 * octets PS, and the output is M.
 */
public final class PKCS1_5Dec extends CryptoTransform {

    public PKCS1_5Dec() {
        super("EME-PKCS1-v1_5-Decode");
    }

    /** Mode must be 5; params are not used. */
    public void init(final int mode, final Object[] params, final Random rand) throws IllegalArgumentException {
        reset();
        super.init(mode, params, rand);
        if (mode != 5) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }

    public boolean isIncremental() {
        return false;
    }

    /** The largest message an input of inLen bytes can hold. */
    public int outputSize(final int inLen, final boolean flush) {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode.");
        }
        return Math.max(0, inLen - 10);
    }

    /**
     * @exception IllegalArgumentException if the input is not a valid encoding.
     */
    public int transform(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        if ((mode != 5) || !flush) {
            throw new IllegalStateException("wrong mode or not done");
        }
        int end = inputOffset + inputLen;
        int idx = inputOffset;
        if (inputLen < 11 || input[idx++] != 2) {
            throw new IllegalArgumentException("decryption error.");
        }
        while (idx < end && input[idx] != 0) {
            idx++;
        }
        if (idx == end || idx - inputOffset - 1 < 8) {
            throw new IllegalArgumentException("decryption error.");
        }
        idx++;
        int len = end - idx;
        if (output.length - outputOffset < len) {
            throw new IllegalArgumentException("output buffer too short.");
        }
        System.arraycopy(input, idx, output, outputOffset, len);
        return len;
    }
}
