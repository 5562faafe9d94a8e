package com.zalmerix.tls.provider.keys;

import java.security.Key;

/**
 * An implementation of the Key interface holding the raw encoded bytes
 * of a key together with an algorithm name. The format is always "NONE".
 *
 * @see java.security.Key
 */
public final class RawKey
    implements Key {
    /**
     * Because the field is transient, the bytes are not serialized, so a deserialized key returns
     * null from getEncoded.
     */
    private transient byte[] encoded;
    private String algorithm;

    /**
     * Construct the raw key for the specified byte array of the key.
     * The algorithm name will be "NONE".
     *
     * @param encoded        The byte array representing the key.
     */
    public RawKey (byte[] encoded) {
        this(encoded, "NONE");
    }


    /**
     * Construct the raw key for the specified byte array of the key and
     * the algorithm name.
     *
     * @param encoded        The byte array representing the key.
     * @param algorithm      The name of the algorithm.
     */
    public RawKey (byte[] encoded, String algorithm) {
        // The array is kept by reference, so later changes by the caller show through getEncoded.
        this.encoded = encoded;
        this.algorithm = algorithm;
    }
    
    public String getAlgorithm () {
        return algorithm;
    }
    
    public byte[] getEncoded () {
        return encoded;
    }

    /**
     * NOTE: format is NONE.
     */
    public String getFormat () {
        // The format stays NONE whatever the algorithm is.
        return "NONE";
    }
}
