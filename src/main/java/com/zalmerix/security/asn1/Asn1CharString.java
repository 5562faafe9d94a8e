package com.zalmerix.security.asn1;

/** Base class for character string type <b>String</b> music asn.1 object
 *
 *
 */

public abstract class Asn1CharString extends PrimitiveValue {

    /**
     * Return the length of the value in characters i.e. {@link #getString()} length, not the
     * byte length of the encoded value.
     * @return number of characters in the stirng value
     */
    public abstract int getLength();

    /**
     * Get the value of an ASN.1 string as a Java string.
     * @return string value
     */
    public abstract String getString();

    /**
     * Set the value of an ASN.1 string represented as a Java string.
     * @param aString value to set
     */
    public abstract void setString(String aString);

    /**
     * Getter for the ASN.1 string in byte form.
     * @return  value of string as an array of bytes
     */
    public abstract byte[] getContent();

    /**
     * Decode from a DERReader.
     * @param in derreader
     * @throws Asn1Exception decoding error.
     */
    public abstract void decode(DERReader in) throws Asn1Exception;

    /**
     * Encode to an encoded music.asn1.
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    public abstract void encode(Asn1Visitor out) throws EncodeException;

    /**
     * Setter using bytes to set the value of the ASN.1 string.
     * @param aBytes value to set.
     */
    public abstract void setBytes(byte[] aBytes);

}
