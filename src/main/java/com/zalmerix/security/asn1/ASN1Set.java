package com.zalmerix.security.asn1;

/**
 * ASN1Set represents a DER/BER Set type.
 * <p>
 * A set encapsulates an unordered group of objects with no duplicates.
 * Sets are encoded by encoding and concatenating the encoding of its
 * contents in increasing tag order. If two tags are the same, they
 * are encoded in decreasing length order.
 *
**/
public abstract class ASN1Set extends ASN1Structured 
{
    /**
     * Returns the tag value. This method returns the hex value 0x11, which is
     * the universal tag for a set.
     *
     * @return the tag value, 0x11.
     **/
    public byte typeTag() {
        // Universal tag 17, the same number that ASN1SetOf returns.
        return (byte) 0x11;
    }

    /**
     * Decodes a Set value using the raw ASN.1 data in {@code istr}.
     * Before invoking this method, it is necessary to set the correct
     * tag value. The contents of the Set will then determine the
     * interpretation of the data.
     **/
    public void decode(ASN1InputStream istr) throws ASN1ParsingException
    {
        // The stream does the decoding and calls back into this object for the contents.
        istr.decodeSet(this);
    }

    /**
     * Encodes this Set to the supplied stream.
     *
     * @param ostr an ASN.1 output stream
     */
    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException
    {
        ostr.encodeSet(this);
    }
}
