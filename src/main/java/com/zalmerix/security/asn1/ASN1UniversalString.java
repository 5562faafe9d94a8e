package com.zalmerix.security.asn1;

/**
 * ASN1UniversalString is defined as a byte array in which each character
 * takes four bytes.
 *
**/
public final class ASN1UniversalString extends ASN1String 
{
    //objects
    private byte[] bytes;

    /**
     * Create an empty universal string.
     *
    **/
    public ASN1UniversalString() {
        super();
    }

    /**
     * Constructor.
     *
     * @param value initializer byte array
    **/
    public ASN1UniversalString(byte[] value) {
        super();
        setValue(value);
    }
    
    /**
     * Decodes ASN.1 data.
     *
     * @param istr stream containing the data to be decoded.
     * @exception ASN1ParsingException
     */
    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeString(this);
    }
    
    /**
     * Encodes object.
     *
     * @param ostr stream for encoding object
     * @exception ASN1EncodingException
     */
    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeString(this);
    }

    /**
     * Gets the length of this String object
     *
     * @return the length of this string
    **/
    public int length() {
        // Four bytes per character; any trailing bytes past a multiple of 4 are not counted.
        return bytes.length/4;
    }

    /**
     * Gets a String representation of this object.
     * Only ASCII characters other than NUL are kept; every other
     * character becomes '?'.
     *
     * @return a String representation of this object
    **/
    public String getString() {
        byte[] buffer = new byte[bytes.length/4];
        for (int i=0; i<buffer.length; i++) {
            // Characters are big-endian, so the low byte is the last of each group of four.
            byte b = bytes[4*i + 3];
            // Keeps only bytes 0x01 to 0x7F with three zero bytes in front; for example 00 00 00
            // 41 gives 'A'.
            if (bytes[4*i] != (byte)0 || bytes[4*i+1] != (byte)0 || 
                bytes[4*i+2] != (byte)0 || b <= (byte)0 || b > (byte)0x7F) {
                buffer[i] = (byte) 0x3F;
            } else {
                buffer[i] = b;
            }
        }
        return new String(buffer);
    }

    /**
     * Sets this object's value using a given String parameter.
     *
     * @param value string
    **/
    public void setValue(String value) {
        // Each code point becomes one 4-byte big-endian unit.
        int[] buffer = value.codePoints().toArray();
        this.bytes = new byte[buffer.length * 4];
        for (int i=0; i<buffer.length; i++) {
            this.bytes[4*i] = (byte) 0;
            this.bytes[4*i+1] = (byte) (buffer[i] >> 16);
            this.bytes[4*i+2] = (byte) (buffer[i] >> 8);
            this.bytes[4*i+3] = (byte) buffer[i];
        }
    }

    /**
     * Sets this object's value using a given byte array.
     *
     * @param value initialized byte array
    **/
    public void setValue(byte[] value) {
        // The input is copied, so later changes to the caller's array do not affect this object.
        bytes = new byte[value.length];
        System.arraycopy(value, 0, bytes, 0, value.length);
    }

    /**
     * Converts object to raw data to be written to a outputstream.
     *
     * @return raw data
    **/
    public byte[] toByteArray() {
        // Returns the internal array itself; changes to it change this object.
        return bytes;
    }

    /**
     * Converts a raw byte array into its ASN1String value.
     *
     * @param buffer raw data
    **/
    void setBufferTo(byte[] buffer) {
        setValue(buffer);
    }

    /**
     * Gets the tag byte value for the Universal String.
     *
     * @return byte
    **/
    public byte typeTag() {
        return ASN1Tag.UNIVERSAL_STRING;
    }
}
