package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

/**
 * The ASN1Type represents the base class for the DER primitive and structured types.
 *
 *
 * @see ASN1Primitive
 * @see ASN1Structured
 * @see DERInputStream
 * @see DEROutputStream
**/
public abstract class ASN1Type
{
    /**
     * Sentinel outside the byte range, meaning no explicit tag has been set.
     */
    private static final int NOT_EXPLICIT_TAG = 0xFFFF;

    byte theTag;
    int theExplicitTag;
    boolean initTag;

    public ASN1Type()
    {
        theExplicitTag = NOT_EXPLICIT_TAG;
        initTag = false;
    }

    // abstractions

    /**
     * Returns the tag value.
     * 
     * @return a byte that is the tag value
    **/
    public final byte tag()
    {
        // Before any setTag call, the class's own universal tag is used.
        return initTag?theTag:typeTag();
    }
    /**
     * Returns the tag value.
     * 
     * @return a byte that is the tag value
    **/
    public abstract byte typeTag();

    /**
     * Sets the primitive to have the desired tag and clears any explicit tag.
     * 
     * For example:
     * <pre>
     * ASN1OctetString octet = new ASN1OctetString();
     * octet.setTag((byte)0xC0);
     * </pre>
     *
     * @param atag the tag of this ASN.1 type
     **/
    public void setTag(byte atag)
    {
        initTag = true;
        theTag = atag;
        // Setting an implicit tag removes any earlier explicit tag, so call setExplicitTag after
        // setTag if both are needed.
        theExplicitTag = NOT_EXPLICIT_TAG;
    }

    /**
     * Sets the implicit tag for this ASN.1 type. For example:
     * <pre>
     * ASN1OctetString octet = new ASN1OctetString();
     * octet.setImplicitTag((byte) 0xC0); //context-specific class
     * </pre>
     *
     * @param atag the implicit tag of the ASN.1 type
    **/
    public void setImplicitTag(byte atag)
    {
        setTag(atag);
    }

    /**
     * Explicitly tags the ASN1Type object with the specified tag. 
     * For example:
     * <pre>
     * ASN1OctetString octet = new ASN1OctetString();
     * octet.setExplicitTag(0x09);
     * octet.decode(istr);
     * </pre>
     *
     * @param atag the tag to explicitly set
    **/
    public void setExplicitTag(int atag)
    {
        // An argument of 0xFFFF would be read as no explicit tag.
        theExplicitTag = atag;
    }

    /**
     * Determine if the ASN1Type in which this method called is explicitly tagged.
     * @return true if this object is explicitly tagged. false otherwise.
     *
     */
    public boolean explicitlyTagged()
    {
        return theExplicitTag!=NOT_EXPLICIT_TAG;
    }

    /**
     * Encodes this object out to an ASN.1 output stream. This method allows
     * for the output to be written to any medium, such as a socket connection
     * or to a file.
     * 
     * @param ostr the ASN.1 output stream to which to write
    **/
    public abstract void encode(ASN1OutputStream ostr)  throws ASN1EncodingException;
    
    /**
     * Encodes this ASN.1 type to a byte array that hold the ASN.1
     * representation of this object. This may be useful for some applications.
     * 
     * @return a byte array with this ASN.1 type encoded, or null on failure
    **/
    public byte[] encode() 
    {
        try
        {
            DEROutputStream out = new DEROutputStream();
            encode(out);
            // An encoding failure gives null and not an exception, so callers must check for null.
            return out.toByteArray();
        }
        catch(ASN1EncodingException ex){
            return null;
        }
    }
 
    /**
     * Decodes data (DER or BER) from a supplied input stream into this ASN.1
     * type.
     * 
     * @param istr a stream containing the ASN.1 data
    **/
    public abstract void decode(ASN1InputStream istr) throws ASN1ParsingException;

    /**
     * Decodes the given ASN.1 data (DER or BER) into this ASN.1 type.
     *
     * @param buffer the ASN.1 data as a raw byte array
    **/
    public void decode(byte[] buffer) throws ASN1ParsingException
    {
        DERInputStream der = new DERInputStream(buffer);
        decode(der);
    }


    /**
     * Shared by every thread; reads and writes are synchronized.
     */
    private static int maxObjectLength = 65535;
    /**
     * Limits the maximum size of an ASN.1 object in bytes.
     * Length must be greater than 0; otherwise, an exception is thrown.
     * @param length the maximum length of ASN.1 objects
     * @throws IllegalArgumentException if the length is less than or equal to 0.
     **/
    public static synchronized void setMaxObjectLength(int length) throws IllegalArgumentException
    {
        // Zero or negative limits are rejected, and the old limit is kept.
        if (length > 0)
            maxObjectLength = length;
        else {
            throw new IllegalArgumentException(Resources.getMessage("282"));
        }
    }

    /**
     * Returns the maximum length allowed for an ASN.1 object.
     * @return the maximum object length (default is 65535 bytes)
    **/
    public static synchronized int getMaxObjectLength()
    {
        return maxObjectLength;
    }
}
