package com.zalmerix.security.asn1;

/**
 * Represents an ASN.1 type whose content octets are non-constructed 
 * (primitive) objects.
 */
public abstract class PrimitiveValue extends Asn1Object 
{
    /** 
     * Sets the content octets of this object to the encoded form specified
     * in "X.690".
     * @param octets The content octets for this object to parse and read.
     */
    abstract void setContent(byte[] octets);
    /** 
     * Returns the binary, encoded content octets of this object.
     * @return The contents octets of this object.
     */
    public abstract byte[] getContent();
}
