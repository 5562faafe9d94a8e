package com.zalmerix.tls.provider;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.provider.des.DesCipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Base class for the bulk and RSA ciphers of the TLS engine. Instances come from getInstance, and
 * the mode values 1 and 2 match those of javax.crypto.Cipher.
 */
public abstract class CipherBase implements
    AlgorithmConstants
{
    /**
     * ENCRYPT_MODE
     */
    public final static int ENCRYPT_MODE = 1;
    /**
     * DECRYPT_MODE
     */
    public final static int DECRYPT_MODE = 2;

    /**
     * Constructor
     */
    protected CipherBase()
    {
    }

    /**
     * Creates an instance of CipherBase.
     * @param algorithmName - name of the algorithm to use
     * @return a CipherBase object
     * @throws NoSuchAlgorithmException - when the algorithm is unsupported.
     */
    public static final CipherBase getInstance(String algorithmName)
        throws NoSuchAlgorithmException
    {
        // Any Throwable, including one caused by a null name, ends as NoSuchAlgorithmException
        // below.
        try
        {
            // Bulk cipher names are matched case-insensitively.
            if (algorithmName.equalsIgnoreCase("NullCipher"))
            {
                return new com.zalmerix.tls.provider.cipher.NullCipher();
            }
            else if (algorithmName.equalsIgnoreCase("RC4"))
            {
                return new com.zalmerix.tls.provider.cipher.RC4Cipher();
            }
            else if (algorithmName.equalsIgnoreCase("DES"))
            {
                return new DesCipher("DES");
            }
            else if (algorithmName.equalsIgnoreCase("AES"))
            {
                return new com.zalmerix.tls.provider.cipher.AESCipher();
            }
            else if (algorithmName.equalsIgnoreCase("DESede"))
            {
                // DESede is served by the same DesCipher class, selected by the "TDES" mode
                // string.
                return new DesCipher("TDES");
            }
            else if (algorithmName.equals(
                    "RSA/ECB/PKCS1Padding") ||
                algorithmName.equals(
                    "RSA/ECB/NoPadding")
                    )
            {
                // The two RSA transformation strings must match exactly, including case, unlike
                // the names above.
                try {
                return new com.zalmerix.tls.provider.cipher.RSACipher( algorithmName );
                } catch( Throwable caught ) {
                    // RSACipherFallback is tried only when RSACipher cannot be constructed; if it
                    // also fails, control falls through to the exception.
                    try {
                	return new com.zalmerix.tls.provider.cipher.RSACipherFallback( algorithmName );
                    } catch( Throwable caught2 ) { }
                }
            }
        }
        catch (Throwable e) { }

        // The localized text is appended directly after the name.
        String message = algorithmName +
            Resources.getMessage(
                "84"
            );
        throw new NoSuchAlgorithmException(message);
    }

    /**
     * returns the block size this blocktype can support.  a blocksize of
     * zero indicates that the cipher is operating in a stream mode and
     * can accept any size input.  A non-zero blocksize indicates that
     * each block update must be (or be a multiple of) that block size.
     */
    public abstract int getBlockSize();

    /**
     * Initialize the cipher to a given mode.
     *
     * @param mode    the mode the cipher should be initialized to.  It should be
     *                one of the following values.
     *                ENCRYPT_MODE or DECRYPT_MODE
     * @param key     this is a secret key or raw bytes to be used as a key.  This
     *                is a block of raw bytes that will be operated on in an
     *                implementation defined manor.
     * @param params
     *                additional values describing the algorithm to be
     *                used.
     */
    public abstract void init(int mode,
                              Key key, byte[] params);

    /**
     * Initialize the cipher to a given mode.
     *
     * @param mode    the mode the cipher should be initialized to.  It should be
     *                one of the following values.
     *                ENCRYPT_MODE or DECRYPT_MODE
     * @param key     this is a secret key or raw bytes to be used as a key.  This
     *                is a block of raw bytes that will be operated on in an
     *                implementation defined manor.
     * @param random  the source of randomness to be used if available.
     */
    public abstract void init(int mode,
                              Key key,
                              SecureRandom random)
        throws InvalidKeyException;

    /**
     * Cipher a block of data.  The data is input which must contain
     * a multiple of blocksize bytes.  This block is then ciphered
     * and is output or it is deciphered and output.
     *
     * @param data    the byte array containing the cipher operation.  It should
     *                be a multiple of the block size and any offset calculation
     *                is done prior to call.
     *
     * @exception IllegalStateException, if this is a Cipher that has not
     *            been initialized or if the data supplied does not consist
     *            of a multiple of the BlockSize
     */
    public abstract byte[] update(byte[] data)
        throws IllegalStateException;

    /**
     * Cipher a block of data.  The data is input which must contain
     * a multiple of blocksize bytes.  This block is then ciphered
     * and is output or it is deciphered and output.
     *
     * @param data    the byte array containing the cipher operation.  It should
     *                be a multiple of the block size and any offset calculation
     *                is done prior to call.
     *
     * @param start   start indicates the beginning of the data to be cipherd
     *                or deciphered in the array
     *
     * @param len     length is the length of input to be cipherd.
     *
     * @exception IllegalStateException, if len bytes starting at start are not
     *            a multiple of the block length
     */
    public abstract byte[] update(byte[] data, int start, int len)
        throws IllegalStateException;

    /**
     * Cipher a block of data. The padding must already be set on or the
     * data block supplied here must already be padded to the test
     * blocksize excpeting a multiple of the blocksize.  This method
     * also denotes the conclusion of the ciphering operation.
     * This default implementation always throws IllegalStateException.
     *
     * @param data    the byte array containing the cipher operation.  It should
     *                be a multiple of the block size and any offset calculation
     *                is done prior to call.
     *
     * @exception IllegalStateException, if this is a Cipher that has not
     *            been initialized or if the data supplied does not consist
     *            of a multiple of the BlockSize or if the data has not
     *            been put on the test BlockSize by the time that doFinal
     *            is called.
     */
    public byte[] doFinal(byte[] data, int start, int len)
        throws IllegalStateException
    {
        // Subclasses that support a final step must override this, because the base version throws
        // for every input, even when len is zero.
        throw new IllegalStateException(
            Resources.getMessage(
                "27"
            ));
    }
}
