package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

/**
 * Base class for ASN.1 encodable musasn1.
 *
 *
 */
public abstract class Asn1Object {

    /**
     * Length placeholder to represent objects without a fixed length.
     */
    private final static int DEFAULT_MAX_LENGTH = 0xFFFF;

    /** Maximum number of bytes allowed for a single element. */
    private static int maxLength = DEFAULT_MAX_LENGTH;

    /** Length of this object, DEFAULT_MAX_LENGTH while not set. */
    int id = DEFAULT_MAX_LENGTH;

    /** The tag set for this object. */
    byte tag;

    /** Member variable to track when the tag for this object is overriden */
    boolean tagSet = false;

    /**
     * Getter for the tag  value of this object.
     * @return the tag value.
     */
    public final byte getTag() {
        // An explicitly set tag takes priority over the subclass default.
        if (tagSet) {
            return tag;
        }
        return defaultTag();
    }

    /**
     * Subclasses return the tag which they usually use.
     */
    public abstract byte defaultTag();

    /**
     * Setter for the tag value of this object.
     * @param tag the tag value.
     */
    public void setTag(byte tag) {
        // Changing the tag also clears any length set earlier, so hasLength returns false
        // afterwards.
        tagSet = true;
        this.tag = tag;
        id = DEFAULT_MAX_LENGTH;
    }

    /**
     * Setter used to override the tag value. Same as {@link #setTag}.
     * @param tag tag being overriden
     */
    public void setTagValue(byte tag) {
        setTag(tag);
    }

    /**
     * Passing 0xFFFF is the same as leaving the length unset, because that value is the sentinel.
     */
    public void setLength(int length) {
        this.id = length;
    }

    /**
     * Tells whether a length has been set for this object.
     * @return boolean
     */
    public boolean hasLength() {
        // 0xFFFF doubles as the "not set" marker, so a real length of 0xFFFF cannot be recorded.
        if (id == DEFAULT_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * All encodeable musasn1 accept a visitor
     * @param out Asn1Visitor instance
     * @throws EncodeException encoding error
     */
    public abstract void encode(Asn1Visitor out) throws EncodeException;

    /**
     * Default mechanism for creating byte representations of music asn.1
     * @return part or all of the byte array representing this music asn.1
     */
    public byte[] toByteArray() {
        // Encoding failures are not passed on; callers get null and must check for it.
        try {
            DEREncoder out = new DEREncoder();
            encode(out);
            return out.toByteArray();
        } catch (EncodeException e) {
            return null;
        }
    }

    /**
     * All decodable musasn1 read input from a DERReader.
     * @param in DERReader instance
     * @throws Asn1Exception decoding error
     */
    public abstract void decode(DERReader in) throws Asn1Exception;

    /**
     * Convenience method to decode musasn1 from a byte array. This method
     * uses {@link DerReader} internally.
     * @param encodings byte representation
     * @throws Asn1Exception decoding error
     */
    public void decode(byte[] encodings) throws Asn1Exception {
        // DerReader must be a DERReader subtype, since this call resolves to decode(DERReader).
        decode(new DerReader(encodings));
    }

    /**
     * Sets the maximum length allowed for single a muasn.1 element.
     * The default is <code>0xFFFF</code>. This should be
     * intepreted as the maximum contiguous space allocated by the library (vis-a-vis
     * number of elements in an array etc).
     * @param len length desired max size
     * @throws IllegalArgumentException max legnth must be gtr than zero
     */
    public static synchronized void setMaxLength(int len)
        throws IllegalArgumentException
    {
        // Zero and negative limits are rejected; the value is shared by all instances because it
        // is static.
        if (len > 0) {
            maxLength = len;
        } else {
            throw new IllegalArgumentException(Resources.getMessage("282"));
        }
    }

    /**
     * Reads the maximum length allowed for a muasn.1 element.
     * This should be intepreted as the maximum contiguous space allocated by
     * the library (vis-a-vis number of elements in an array etc).
     */
    public static synchronized int getMaxLength() {
        return maxLength;
    }
}
