package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

/**
 *  <p>This class provides a method of encoding according to pkcs1 v1.5. With random
 *  padding (the default) the message is left-padded with block type 2 and non-zero
 *  random octets, otherwise with block type 1 and <code>0xff</code> octets.</p>
 */
 
public final class PKCS1_5Enc extends CryptoTransform implements outputSizeSelectable {
    /**
     * This is null until init runs. Only Boolean.TRUE selects random padding.
     */
    private Boolean randomPadding;    //if true, random padding, else, ffff padding

    /**
    * The class constructor creates a <code>CryptoTransform</code> object
    * and passes it to a protected constructor to set its name to
    * <code>EME-PKCS1-v1_5-Encode</code>.
    */
    public PKCS1_5Enc() {
        super("EME-PKCS1-v1_5-Encode");
    }

    /**
    * It initializes the object for a <code>transform</code> operation.
    * If <code>params</code> has exactly one non-<code>null</code> element,
    * <code>params[0]</code> is a <code>Boolean</code> that signifies whether to apply
    * random padding. Otherwise random padding is used.
    * @param mode Must be mode 5.
    * @param params An <code>Object</code> array. <code>params[0]</code> is
    * a <code>Boolean</code> used to determine whether to apply
    * random padding. 
    * @param rand A <code>Random</code> object used for the random padding.
    * @exception IllegalArgumentException If <code>mode</code> is other than 5.
    */
    public void init(final int mode, final Object[] params, final Random rand) throws IllegalArgumentException {
        reset();
        super.init(mode, params, rand);
        randomPadding = Boolean.TRUE;
        if (params != null) {
            // Random padding stays on when params has more than one element or a null first
            // element.
            if ((params.length == 1) && (params[0] != null)) {
                randomPadding = new Boolean(((Boolean) params[0]).booleanValue());
            }
        }
        // The mode is checked only after params are read, so the object is reset again before
        // throwing and is left uninitialized.
        if (mode != 5) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }

	public boolean isIncremental() {
		return false;
	}

/**
* Maximum size of input, in bytes, to transform on each call.
* Will return size-10 (since 10 bytes are reserved for the padding).
* @param size maximum buffer size (&gt;10) to be returned
*/
    public int maxIn(final int size) {
        // The 10 bytes are the block type byte, at least 8 padding bytes and the zero separator. A
        // 128-byte block takes at most 118 input bytes.
        return size-10;
    }

    /**
     * It returns the input length plus 10.
     * @param inLen Length, in bytes, of next buffer of data to be 
     * transformed. 
     * @param flush A <code>boolean</code> to signify end of data. 
     * @return Expected length, in bytes, of next buffer returned
     * when transform is called. 
     * @exception IllegalStateException If the operation mode of
     * this <code>PKCS1_5Enc</code> object is not 5.
     */
    public int outputSize(final int inLen, final boolean flush) {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode.");
        }
        return (inLen + 10);
    }

    /**
    * It resets the object to the uninitialized state.
    */
    public void reset() {
        super.reset();
    }
    /**
    * It applies padding only at the last call. If <code>randomPadding == true</code>,
    * it leftpads with a random padding string made of non-zero octets. If
    * <code>randomPadding == false</code>, it leftpads with a padding string
    * made of <code>0xff</code> octets. The output fills <code>output</code> from
    * <code>outputOffset</code> to its end.
    * @param input Next buffer of data to be transformed. 
    * @param inputOffset Offset into input at which to start
    * transforming 
    * @param inputLen Length, in bytes, of next buffer of data to be
    * transformed. 
    * @param output Storage for the output to be generated. 
    * @param outputOffset Offset into output at which to store output. 
    * @param flush A <code>boolean</code> to signify end of data. 
    * @return Actual length, in bytes, of result.
    * @exception IllegalArgumentException If the length of the input string is more
    * than the available output space minus 10 bytes. 
    * @exception IllegalStateException If the operation mode of
    * this <code>PKCS1_5Enc</code> object is other than 5 or <code>flush</code> is <code>false</code>.
    */
    public int transform(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        if ((mode != 5) || !flush) {
            throw new IllegalStateException("wrong mode or not done");
        }
        if (!flush) {
            throw new IllegalArgumentException("not done");
        }
        // The encoded block always fills output from outputOffset to the end, so its size depends
        // on output, not on inputLen.
        int outlen = output.length - outputOffset;
        // Padding is outlen - inputLen - 2 bytes, so this check keeps at least 8 of them. With
        // outlen 128 and inputLen 118, the padding is 8 bytes.
        if (inputLen > outlen-10)
            throw new IllegalArgumentException("msg too long.");

        // The layout is the block type byte, then the padding, then one zero byte, then the
        // message.
        int idx = outputOffset;
        if (Boolean.TRUE.equals(randomPadding)) {
            output[idx++] = 2;
            for (int i = outlen - inputLen - 2; i > 0; i--, idx++) {
                do {
                    // A zero is drawn again because the single zero byte marks where the message
                    // starts. Only the low 8 bits of nextInt are used.
                    output[idx] = (byte) rnd.nextInt();
                } while (output[idx] == 0);
            }
        } else {
            output[idx++] = 1;
            for (int i = outlen - inputLen - 2; i > 0; i--, idx++) {
                output[idx] = (byte)0xff;
            }
        }
        output[idx++] = 0;
        System.arraycopy(input, inputOffset, output, idx, inputLen);
        // The returned length is the whole remaining output, not inputLen + 10.
        return outlen;
    }
}
