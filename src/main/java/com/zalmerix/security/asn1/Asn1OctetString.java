package com.zalmerix.security.asn1;

/** <b>OCTET STRING</b> music asn.1 type
 *
 *
 */

public class Asn1OctetString extends PrimitiveValue {
    /** The octet string value. */
    private byte[] content;

    /** The number of bytes we expect for the value. */
    private int expectedLength = 0;

    /**
     * Default constructor for decode use.
     */
    public Asn1OctetString() {
        content = null;
    }

    /**
     * Creates a octetstring who's primary value is null but specifying that such
     * an octet string must have a length of len.
     * @param len expected length of the value
     */
    public Asn1OctetString(int len) {
        content = null;
        expectedLength = len;
    }

    /** Constructs a object from an array of bytes.
     *  @param aBytes value
     */
    public Asn1OctetString(byte[] aBytes) {
        this.content = new byte[aBytes.length];
        System.arraycopy(aBytes, 0, content, 0, aBytes.length);
    }

    /**
     * Ask for the default tag for this kind of music.asn.1.
     */
    public byte defaultTag() {
        return (byte) 0x04;
    }

    /**
     * Decode from an encoded music.asn.1.
     * @param in encoded musasn1.
     * @throws Asn1Exception cannot decode object
     */
    public void decode(DERReader in) throws Asn1Exception {
        in.visit(this);
    }

    /**
     * Encode to an encoded music.asn1.
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    public void encode(Asn1Visitor out) throws EncodeException {
        out.visit(this);
    }

    /**
     * Getter for the length the value is expected to have, 0 if none.
     * @return expected length of the content
     */
    public int getExpectedLength() {
        return expectedLength;
    }

    /**
     * Determines the length necessary for the specified object, in bytes.
     * @return number of bytes necessary to encode this object
     */
    public int getLength() {
        if (content == null) {
            return 0;
        }

        return content.length;
    }

    /**
     * Getter for the content.
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Setter for using when decoded.
     * @param aBytes value
     */
    void setContent(byte[] aBytes) {
        if ((expectedLength != 0) && (aBytes != null) && (aBytes.length != expectedLength)) {
            throw new IllegalArgumentException("octet string length " + aBytes.length
                    + " does not match expected length " + expectedLength);
        }
        this.content = aBytes;
    }

}
