package com.zalmerix.security.asn1;

/**
 * ASN1String defines string-handling methods for the various ASN1 string
 * types.
 *
**/
public abstract class ASN1String extends ASN1Primitive
{
    /**
     * Decodes ASN.1 data.
     *
     * @param istr a stream containing the ASN.1 data
     * @exception ASN1ParsingException
     */
    public abstract void decode(ASN1InputStream istr) throws ASN1ParsingException;

    /**
     * Encodes object.
     *
     * @param ostr an ASN.1 output stream
     * @exception ASN1EncodingException
     */
    public abstract void encode(ASN1OutputStream ostr)  throws ASN1EncodingException;
    
    /**
     * Gets the length of the string.
     *
     * @return the length of the string to which this ASN1String object refers
     */
    public abstract int length();
    
    /**
     * Gets a string representation of this object.
     *
     * @return a string representation of the object
     */
    public abstract String getString();
    
    /**
     * Sets the object to the specified string.
     *
     * @param s a string
     * @exception ASN1ParsingException
     */
    public abstract void setValue(String s) throws ASN1ParsingException;

    /**
     * Sets the object to the byte array version of a string.
     *
     * @param buffer a byte array of characters
     * @exception ASN1ParsingException
     */
    public abstract void setValue(byte[] buffer) throws ASN1ParsingException;
    
    /**
     * Converts object to a raw byte array.
     *
     * @return a byte array that can be used with non-encoding output streams
     * to represent this object
     */
    public abstract byte[] toByteArray();
}
