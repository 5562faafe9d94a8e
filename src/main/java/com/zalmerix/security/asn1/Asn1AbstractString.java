package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

/** Abstract class holds common functionality for string types.
 *
 */

public abstract class Asn1AbstractString extends Asn1CharString {

    /** Handy java String for manipulating.*/
    private String string;

    /**
     * Default constructor.
     */
    public Asn1AbstractString() {
        // Starts empty rather than null, so getString and getLength work before any value is set.
        string = new String();
    }

    /**
     * Constructor.
     * @param aBytes value.
     */
    public Asn1AbstractString(byte[] aBytes) {
        // Runs the default constructor first so the field is initialised even if setBytes throws.
        this();
        setBytes(aBytes);
    }

    /**
     * Decode from a DERReader.
     * @param in derreader
     * @throws Asn1Exception decoding error.
     */
    public void decode(DERReader in) throws Asn1Exception {
        in.visit(this);
    }

    /**
     * Encode to an Asn1Visitor.
     * @param out encoder to write to.
     * @throws EncodeException encoding exception.
     */
    public void encode(Asn1Visitor out) throws EncodeException {
        out.visit(this);
    }

    /**
     * Getter for the length of the String value.
     */
    public int getLength() {
        // The field can be null here: setBytes stores the conversion result before checking it, so
        // a failed conversion leaves null behind.
        if (string == null) {
            return 0;
        }

        return string.length();
    }

    /**
     * Getter for the String value.
     */
    public String getString() {
        return string;
    }

    /**
     * Setter for the String value.
     * Converts the passed string to its encoded bytes
     * and sets the value from them.
     */
    public void setString(String aString) {
        setBytes(stringToBytes(aString));
    }

    /**
     * Setter for the value from the encoded string in byte form.
     */
    public void setBytes(byte[] aBytes) {
        // Null input is rejected before conversion, so subclasses never receive a null array.
        if (aBytes == null) {
            throw new NullPointerException(Resources.getMessage("196"));
        }
        // Assigned before the null check, so a failing conversion still overwrites the previous
        // value.
        string = bytesToString(aBytes);
        if (string == null) {
            throw new NullPointerException(Resources.getMessage("197"));
        }
    }

    /**
     * Getter for the encoded string in byte form.
     * @return array of bytes which represent the encoded string
     */
    public byte[] getContent() {
        // Re-encodes the stored string on every call rather than keeping the original bytes.
        return stringToBytes(string);
    }

    /**
     * setter for internal use.
     * @param aBytes value to set
     */
    void setContent(byte[] aBytes) {
        // Package-private entry point for decoding; behaves exactly like setBytes.
        setBytes(aBytes);
    }

    /**
     * Convert the passed array to the String representation.
     * Subclasses must implement
     * @param aBytes string value in byte form.
     * @return string form of the bytes
     */
    protected abstract String bytesToString(byte[] aBytes);

    /**
     * Convert the passed string to an array of bytes in the enocdeable
     * representation. Subclasses must implement
     * @param aString string value in string form.
     * @return byte array form of the string
     */
    protected abstract byte[] stringToBytes(String aString);

}
