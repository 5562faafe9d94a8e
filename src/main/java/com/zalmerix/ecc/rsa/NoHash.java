package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

/**
 *  <p>This class describes a <code>NoHash</code> object.
 *  It does not implement a real hash algorithm. It accepts
 *  as input a byte stream of a specific length and keeps it
 *  in a buffer. The length of the byte string is specified in
 *  an <code>Integer</code> object. When it was entirely
 *  read, then it is written to the output. Otherwise (i.e.
 *  before the entire input string was read), the output
 *  remains empty.</p>
 */
 
public class NoHash extends CryptoTransform {

    // length of string to read
    int length = 0;
    // it stores string read
    byte[] buffer = null;

   /**
    * The class constructor creates a <code>CryptoTransform</code> object
    * and passes it to a protected constructor to set its name
    * to <code>NoHash</code>.
    */
    public NoHash() {
        super("NoHash");
    }

   /**
    * It initializes the <code>NoHash</code> object for a <code>transform</code>
    * operation. It sets the length of the byte string to <code>Integer params[1]</code>.
    * <code>params[0]</code> is the name of the algorithm to be set for this object.
    * @param mode Must be mode 5.
    * @param params An <code>Object</code> array. <code>params[0]</code> is
    * the name to be set for the <code>NoHash</code> object.
    * <code>params[1]</code> is an <code>Integer</code> that indicates
    * the length of the byte string.
    * @param rand A <code>Random</code> object passed to the base class.
    * @exception IllegalArgumentException If mode is not 5
    * or <code>params</code> does not contain <code>params[1]</code>. 
    */
    public void init(final int mode, final Object[] params, final Random rand) throws IllegalArgumentException {
        // Resetting first zeroes any buffer left from earlier use and restores the default name,
        // even if the checks below then throw.
        reset();
        super.init(mode, params, rand);
        if ((mode != 5) || (params == null) || (params.length < 2)) {
            throw new IllegalArgumentException("wrong params.");
        }
        // params[0] must be a String and params[1] an Integer. A null name throws
        // NullPointerException and a wrong type throws ClassCastException, not
        // IllegalArgumentException.
        alg = new String((String) params[0]);
        length = ((Integer) params[1]).intValue();
        // A buffer of the same length is reused, and reset has already zeroed it. A negative
        // length throws NegativeArraySizeException.
        if ((buffer == null) || (buffer.length != length)) {
            buffer = new byte[length];
        }
    }
    
   /**
    *  It returns length of byte string read when <code>flush</code> is
    * <code>true</code>, that is, when reading the entire input string.
    * It returns 0 if <code>flush</code> is <code>false</code>.
    * @param inputLen Length, in bytes, of next buffer of data to be 
    * transformed. 
    * @param flush A <code>boolean</code> to signify end of data. 
    * @return Expected length, in bytes, of next buffer returned
    * when transform is called. 
    * @exception IllegalStateException If the operation mode of
    * this <code>NoHash</code> object is not 5.
    */
    public int outputSize(final int inputLen, final boolean flush) throws IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("not initialized.");
        }
        // Output is only announced on the flushing call, and it is always exactly the configured
        // length.
        return (flush ? length : 0);
    }

   /**
    * It resets the length of the byte string to be read to 0 and
    * resets the <code>buffer</code> to zeroes.
    */
    public void reset() {
        super.reset();
        // init overwrites alg with params[0], so reset puts the default name back.
        alg = "NoHash";
        length = 0;
        if (buffer != null) {
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (byte) 0;
            }
        }
    }
    
   /**
    * <p>It reads <code>length</code> bytes, as determined by the most
    * recent call to <code>init</code>, and stores them in the buffer.
    * If <code>digest</code> is not <code>null</code> and <code>flush</code>
    * is <code>true</code>, it copies the bytes in the buffer to
    * <code>digest</code> and returns <code>length</code>.</p>
    * <p>Otherwise the bytes are only stored in the buffer, and
    * it returns 0.</p>
    * @param input Next buffer of data to be transformed, or <code>null</code>. 
    * @param inputOffset Offset into input at which to start
    * transforming 
    * @param inputLen Length, in bytes, of next buffer of data to be
    * transformed. 
    * @param digest Storage for the output. 
    * @param digestOffset Offset into digest at which to store the output 
    * @param flush A <code>boolean</code> to signify end of data. 
    * @return Actual length, in bytes, of result.
    * @exception IllegalArgumentException If <code>input</code> is not
    * <code>null</code> and <code>inputLen</code> is not equal to <code>length</code>. 
    * @exception IllegalStateException If the operation mode of
    * this <code>NoHash</code> object is not 5.
    */
    public int transform(final byte[] input, final int inputOffset, final int inputLen, final byte[] digest, final int digestOffset, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode.");
        }
        // Input must be exactly the configured length, so data cannot be fed in pieces. A null
        // input stores nothing and lets a later flush return what an earlier call kept.
        if (input != null) {   // store only
            if (inputLen != length) {
                throw new IllegalArgumentException("wrong params.");
            }
            System.arraycopy(input, inputOffset, buffer, 0, length);
        }
        // Without flush, or with a null digest, nothing is written and the stored bytes are kept
        // for a later call. digest needs room for length bytes from digestOffset.
        if ((digest != null) && flush) {
            System.arraycopy(buffer, 0, digest, digestOffset, length);
            return length;
        }
        return 0;
    }
}
