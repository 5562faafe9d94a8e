package com.zalmerix.tls.provider.spec;

/** 
 * Key that just wraps raw bytes.
 */
public final class GenericKey
    implements java.security.Key
{
    /**
     * Marked transient, so the key bytes are left out of Java serialization and will be null after
     * deserialization.
     */
    private transient byte[] secretBytes;
    private String algorithm;
    
    /**
     * Create a GenericKey object.
     * @param secretBytes the bytes that represent this key
     */
    public GenericKey(byte[] secretBytes)
    {
        this(secretBytes, "NONE");
    }
    
    public GenericKey(byte[] secretBytes, String algorithm)
    {
        this.secretBytes = secretBytes;
	this.algorithm = algorithm;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * Returns the held array itself, so changes made by the caller change this key.
     */
    public byte[] getEncoded()
    {
        return secretBytes;
    }

    public String getFormat()
    {
        return "NONE";
    }
}
