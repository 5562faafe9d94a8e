package com.zalmerix.security.asn1;

import com.zalmerix.tls.util.SSLLog;

import java.io.UnsupportedEncodingException;

/**
 * ASN1TeletextString is defined as 8-bit byte array. T61String is, 
 * as the name implies, encoded using the Teletext, or T.61 character 
 * set.
 * <p>
 * The contents are decoded with the ISO 8859-1 encoding; characters
 * above 255 cannot be encoded.
 * </p>
 *
**/
public final class ASN1TeletextString extends ASN1SimpleString 
{
    /**
     * Constructor creates a new TeletextString.
     *
    **/
    public ASN1TeletextString() {
        super();
    }

    /**
     * Constructor initializes this class with a byte array.
     *
     * @param bytes initializer byte array
    **/
    public ASN1TeletextString(byte[] bytes) throws ASN1ParsingException {
        super();
        setValue(bytes);
    }

    /**
     * Returns the universal tag for TeletexString.
     * 
     * @return the byte-sized tag
     **/
    public byte typeTag() {
        // Universal tag 20 (0x14).
        return ASN1Tag.TELETEXT_STRING;
    }

    /**
     * Converts a byte array using the ISO 8859-1 encoding.
     * This method is used by the superclass to decode objects.
     *
     * @param value stream
     * @return the string representation of this object or null
     * on failure
    **/
    protected String convert(byte[] value) {
        String s = null;
        try {
            // ISO 8859-1 maps each byte to one character, so decoding any byte array gives one
            // char per byte.
            s = new String(value, "8859_1");
        } catch (UnsupportedEncodingException e) {
            SSLLog.log(3, this, e);
        }
        return s;
    }

    /**
     * Converts a string into a byte array of 8-bit characters.
     * This method is used by the superclass to encode objects.
     *
     * @return the byte[] representation of this object or null
     * on failure
    **/
    protected byte[] convert(String value) {
        int len = value.length();
        byte[] retval = new byte[len];

        for(int i=0; i<len; i++) {
            char ch = value.charAt(i);
            // Characters above 255 do not fit in one byte, so the whole conversion fails with
            // null.
            if (ch > 255)
                return null;
            // Characters 0 to 255 are stored as their low byte, so 255 becomes (byte)-1.
            retval[i] = (byte) ch;
        }
        return retval;
    }

}
