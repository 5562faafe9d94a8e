package com.zalmerix.security.asn1;

/**
 * class ASN1OctetString.
 */
public class ASN1OctetString extends ASN1Primitive {

    private byte[] buffer;
    /**
     * Zero means no expected length was given.
     */
    private int expectedLength = 0;

    /**
     * Creates a ASN1OctetString instance.
     */
    public ASN1OctetString() {
        buffer = null;
    }

    public ASN1OctetString(int length) {
        buffer = null;
        expectedLength = length;
    }


    /**
     * Creates a ASN1OctetString instance.
     */
    public ASN1OctetString(byte[] buffer) {
        this.buffer = new byte[buffer.length];
        System.arraycopy(buffer,0,this.buffer,0,buffer.length);
    }

    /**
     * typeTag.
     *
     * @return byte
     */
    public byte typeTag() {
        return 4;
    }

    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeOctetString(this);
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeOctetString(this);
    }

    /**
     * Returns the expected length rather than the stored length; use actualLength for the size of
     * the buffer.
     */
    public int length( ) {
        return expectedLength;
    }

    public int actualLength() {
        if (buffer == null ) {
            return 0;
        } else {
            return buffer.length;
        }
    }

    public byte[] toByteArray() {
        return buffer;
    }

    /**
     * Sets the buffer to given value.
     * @param buffer byte[]
     */
    public void setBufferTo(byte[] buffer) throws ASN1ParsingException {
        if ((expectedLength != 0) &&
            (buffer != null) &&
            (buffer.length != expectedLength)) {
            throw new ASN1ParsingException("octet string length " + buffer.length
                    + " does not match expected length " + expectedLength);
        }

        // Keeps the caller's array without copying it; the mismatch check above rejects a
        // buffer of the wrong length.
        this.buffer = buffer;
    }
}
