package com.zalmerix.tls.provider;

import java.security.NoSuchAlgorithmException;

/**
 * HashEngine provides the capabilities to generate a Hashed result based on the
 * provided input.
 */
public abstract class HashEngine implements MessageDigest {
    /**
     * Default constructor.
     */
    protected HashEngine()
    {
    }

    /**
     * Creates and returns a HashEngine for the given algorithm
     * @param algorithmName - the name of the algorithm to create a hashengine
     *                        for
     * @return An instance of the algorithm
     * @exception NoSuchAlgorithmException, if the algorithm is not supported.
     */
    public static HashEngine getInstance(String algorithmName)
        throws NoSuchAlgorithmException
    {
        // Only NoClassDefFoundError is turned into NoSuchAlgorithmException; a null name throws
        // NullPointerException to the caller.
        try
        {
            if (algorithmName.equalsIgnoreCase("MD5"))
            {
                return new com.zalmerix.tls.provider.digest.Md5Digest();
            }
            else if ((algorithmName.equalsIgnoreCase("SHA")) ||
                (algorithmName.equalsIgnoreCase("SHA1")) ||
                (algorithmName.equalsIgnoreCase("SHA-1")))
            {
                // SHA, SHA1 and SHA-1 are aliases for the same SHA-1 digest.
                return new com.zalmerix.tls.provider.digest.Sha1Digest();
            }
            else if (algorithmName.equalsIgnoreCase("MD2"))
            {
                return new com.zalmerix.tls.provider.digest.Md2Digest();
            }
        }
        catch (NoClassDefFoundError e) { }
        throw new NoSuchAlgorithmException(algorithmName + " " +
            com.zalmerix.locale.Resources.getMessage("84")
        );
    }

    /**
     * Update the given byte into the hash.
     * @param data byte
     */
    public abstract void update(byte data);

    /**
     * Update the given byte[] into the hash.
     * @param data byte[]
     */
    public abstract void update(byte[] data);

    /**
     * Updates the given byte array into the hash, using the offset and lenght
     * specified.
     * @param data - data to add to the hash
     * @param start - start position in the data array
     * @param len - length to read from the data array
     */
    public abstract void update(byte[] data, int start, int len);

    /**
     * Processes the current data, as previously provided by the update methods,
     * and returns the corresponding digest as a byte[].
     * @return byte[] containing the digest of the updated data
     */
    public abstract byte[] digest();

    /**
     * Generates the digest for the input provided.
     * This routine is equivilent to calling update(data) then returning digest().
     * @param data the data to hash
     * @return byte[] containing the digest of the provided data.
     */
    public byte[] digest(byte[] data)
    {
        // No reset happens first, so any data already passed to update is hashed together with
        // data.
        update(data);
        return digest();
    }

    /**
     * Compare two arrays for equality.
     * @param array1 the first array to compare
     * @param array2 the second array to compare.
     * @return boolean result of the comparison.  True if they are equal.  False
     *         otherwise.
     */
    public static final boolean isEqual(byte[] array1, byte[] array2)
    {
        // Null arrays throw NullPointerException, and two empty arrays compare equal.
        if (array1.length != array2.length)
        {
            return false;
        }
        for (int i=0; i < array1.length; i++)
        {
            // Returns at the first differing byte.
            if (array1[i] != array2[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reset the internal state of this HashEngine.
     */
    public abstract void reset();

    /**
     * Gets the name of the algorithm for this HashEngine object.
     * @return String name of the algorithm
     */
    public abstract String getAlgorithm();

    /**
     * Gets the length of the digest.
     * @return int - length of the digest in bytes.
     */
    public abstract int getDigestLength();

    /**
     * make a clone.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
