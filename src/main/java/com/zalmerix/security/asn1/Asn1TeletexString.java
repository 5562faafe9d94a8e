package com.zalmerix.security.asn1;

import java.io.UnsupportedEncodingException;

/** <b>TeletexString</b> music asn.1 type
 *
 *
 */

public final class Asn1TeletexString extends Asn1AbstractString {

    /**
     * Empty Asn1TeletexString.
     */
    public Asn1TeletexString() {
    }

    /** Constructs a object from an array of bytes.
     *  @param aBytes value
     */
    public Asn1TeletexString(byte[] aBytes) {
        // The implicit superclass constructor has already set the string to empty before this
        // call.
        setBytes(aBytes);
    }

    /**
     * Ask for the default tag for this kind of music.asn.1.
     * @return defauilt tag for this object
     */
    public byte defaultTag() {
        return (byte) 0x14;
    }

    /**
     * Convert from a byte[] to a String.
     * @param aBytes array to convert from
     * @return the equivalent string value
     */
    protected String bytesToString(byte[] aBytes) {
        try {
            // ISO-8859-1 maps each byte to one char in the range 0 to 0xFF, so every array decodes
            // and reading then writing keeps the bytes.
            return new String(aBytes, "8859_1");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    /**
     * Convert from a string to an array of bytes.
     * @return the equivalent byte array value, or null if a character is above 0xFF
     * @param aString the string to convert
     */
    protected byte[] stringToBytes(String aString) {
        byte[] result;

        // Chars 0 to 0xFF map directly to one byte each. For example, "é" (0xE9) becomes the
        // single byte 0xE9.
        int len = aString.length();
        result = new byte[len];
        for (int i = 0; i < len; i++) {
            char ch = aString.charAt(i);
            if (ch > 0xFF) {
                // A char above 0xFF gives null, so setString with such text reaches setBytes with
                // null and throws NullPointerException.
                return null;
            }
            result[i] = (byte) ch;
        }

        return result;
    }

}
