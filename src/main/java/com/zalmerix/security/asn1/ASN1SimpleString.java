package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

/**
 * Abstract class for handling simple types of strings.
 *
**/
public abstract class ASN1SimpleString extends ASN1String 
{
    
    //states
    private String string;
    
    /**
     * Constructor.
     */
    public ASN1SimpleString() 
    {
        // Starts as an empty string, so length() and getString() work before any value is set.
        string = new String();
    }
    
    /**
     * Constructor.
     *
     * @param value raw data
     * @exception ASN1ParsingException
     */
    public ASN1SimpleString(byte[] value) throws ASN1ParsingException 
    {
        this();
        setValue(value);
    }
    
    /**
     * Decodes ASN.1 data.
     *
     * @param istr a stream containing the ASN.1 data
     * @exception ASN1ParsingException
     */
    public void decode(ASN1InputStream istr) throws ASN1ParsingException 
    {
        istr.decodeString(this);
    }
    
    /**
     * Encodes object.
     *
     * @param ostr stream
     * @exception ASN1EncodingException
     */
    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException 
    {
        ostr.encodeString(this);
    }
    
    /**
     * Returns the length of this string in characters.
     *
     * @return the length of this string
     */
    public int length() {
        if (string == null) {
            return 0;
        } else {
            return string.length();
        }
    }
    
    /**
     * Gets a string representation of this object.
     *
     * @return a string representation of the object
     */
    public String getString() {
        return string;
    }
    
    /**
     * Sets the value.
     *
     * @param value raw data
     * @exception ASN1ParsingException
     */
    public void setValue(String value) throws ASN1ParsingException 
    {
        // A String value goes through the byte form, so it is checked by the same convert rules as
        // decoded data.
        byte[] buffer = convert(value);
        if (buffer == null) {
            throw new ASN1ParsingException(Resources.getMessage("197"));
        }
        setValue(buffer);
    }

    /**
     * Sets the value.
     *
     * @param value raw data
     * @exception ASN1ParsingException
     */
    public void setValue(byte[] value) throws ASN1ParsingException 
    {
        // Null input is rejected before convert, which would otherwise be handed a null array.
        if (value == null) {
            throw new NullPointerException(Resources.getMessage("196"));
        }

        // Subclasses return null from convert for bytes they cannot represent.
        string = convert(value);
        
        // Note that the field has already been set to null by this point.
        if (string == null) {
            throw new ASN1ParsingException(Resources.getMessage("197"));
        }
    }
    
    /**
     * Converts to a raw byte array.
     *
     * @return raw data
     */
    public byte[] toByteArray() {
        // Can return null when the stored string has characters that the subclass cannot encode.
        return convert(string);
    }

    /**
     * Converts a raw byte array into its object equivalent.
     *
     * @param buffer raw data
     * @exception ASN1ParsingException
     */
    void setBufferTo(byte[] buffer) throws ASN1ParsingException {
        setValue(buffer);
    }

    /**
     * Converts a raw byte array into its string equivalent.
     *
     * @param value raw data
     * @return the string, or null on failure
     */
    protected abstract String convert(byte[] value);

    /**
     * Converts a string into its raw data equivalent.
     *
     * @param value string
     * @return raw data
     */
    protected abstract byte[] convert(String value);
}
