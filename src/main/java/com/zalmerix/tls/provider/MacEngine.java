package com.zalmerix.tls.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Defines the mac engine class for the tls.  It defines the method needed
 * to generate a mac in the tls engine.
 */
public abstract class MacEngine implements Cloneable, Mac
{
    /**
     * Default constructor.
     */
    protected MacEngine()
    {
    }

    /**
     * Generates a MacEngine object based on the provided algorithm name.
     * @param algorithm String name of the algorithm to create
     * @return MacEngine object.
     * @exception NoSuchAlgorithmException
     */
    public static final MacEngine getInstance(String algorithm)
        throws NoSuchAlgorithmException
    {
        HashEngine he;
        // Any Throwable, including NoSuchAlgorithmException from HashEngine, is swallowed and
        // rethrown as a NoSuchAlgorithmException without a message.
        try
        {
            if (algorithm.equalsIgnoreCase("NullMac"))
            {
                return new com.zalmerix.tls.provider.mac.NullMac();
            }
            else if ((algorithm.equalsIgnoreCase("HmacMD5")) ||
                (algorithm.equalsIgnoreCase("MD5")))
            {
                // A bare "MD5" selects HMAC, not the SSL3 or SSL2 MAC. Each call builds a new
                // HashEngine, so MAC instances never share digest state.
                he = HashEngine.getInstance("MD5");
                // 64 is the HMAC block size in bytes for both MD5 and SHA-1.
                return new com.zalmerix.tls.provider.mac.Hmac(he, 64);
            }
            else if ((algorithm.equalsIgnoreCase("HmacSHA1")) ||
                (algorithm.equalsIgnoreCase("SHA")))
            {
                // HashEngine resolves "SHA" to SHA-1.
                he = HashEngine.getInstance("SHA");
                return new com.zalmerix.tls.provider.mac.Hmac(he, 64);
            }
            else if (algorithm.equalsIgnoreCase("SSL3MAC_SHA"))
            {
                he = HashEngine.getInstance("SHA");
                return new com.zalmerix.tls.provider.mac.Ssl3Mac(he);
            }
            else if (algorithm.equalsIgnoreCase("SSL3MAC_MD5"))
            {
                he = HashEngine.getInstance("MD5");
                return new com.zalmerix.tls.provider.mac.Ssl3Mac(he);
            }
            else if (algorithm.equalsIgnoreCase("SSL2MAC_SHA"))
            {
                he = HashEngine.getInstance("SHA");
                // SSL2 names map to SecretPrefixMac and SSL3 names to Ssl3Mac, each over the named
                // digest.
                return new com.zalmerix.tls.provider.mac.KeyedHashMac(he);
            }
            else if (algorithm.equalsIgnoreCase("SSL2MAC_MD5"))
            {
                he = HashEngine.getInstance("MD5");
                return new com.zalmerix.tls.provider.mac.KeyedHashMac(he);
            }
        }
        catch (Throwable e) { }
        throw new NoSuchAlgorithmException();
    }

    /**
     * Get the length of the mac value.
     */
    public abstract int getMacLength();

    /**
     * Initialize this mac.
     * @param key secret value to generate the mac against.
     */
    public abstract void init(Key key) throws InvalidKeyException;

    /**
     * Update the mac with the given byte.
     * @param data to add to the current mac
     * @exception IllegalStateException if this functions is not supported
     */
    public abstract void update(byte data) throws IllegalStateException;

    /**
     * Update the mac with the given bytes.
     * @param data to add to the current mac
     * @exception IllegalStateException if this functions is not supported
     */
    public abstract void update(byte[] data) throws IllegalStateException;

    /**
     * Update the mac with the given bytes.
     * @param data to add to the current mac
     * @param start - start position in the data array
     * @param len - length to read from the data array
     * @exception IllegalStateException if this functions is not supported
     */
    public abstract void update(byte[] data, int start, int len)
        throws IllegalStateException;

    /**
     * Finalize the mac and return the value.
     * @return byte[] value once finalized.
     * @exception IllegalStateException if this functions is not supported
     */
    public abstract byte[] doFinal() throws IllegalStateException;

    /**
     * Update the provided bytes and then finalize the the mac and return the
     * value.
     * @return byte[] value once finalized.
     * @exception IllegalStateException if this functions is not supported
     */
    public byte[] doFinal(byte[] data) throws IllegalStateException
    {
        // Data from earlier update calls is included in the result.
        update(data);
        return doFinal();
    }

    /**
     * Finalize the mac and write the value into output at offset.
     */
    public void doFinal(byte[] output, int offset) throws IllegalStateException
    {
        byte[] mac = doFinal();
        System.arraycopy(mac, 0, output, offset, mac.length);
    }

    /**
     * Gets the name of the algorithm: the class name unless a subclass names it.
     */
    public String getAlgorithm()
    {
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
    }

    /**
     * Reset the internal hash value
     */
    public abstract void reset();
}
