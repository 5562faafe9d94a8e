package com.zalmerix.security.asn1;

/**
 * ASN1Structured is the base class of the constructed types (SEQUENCE, SET, SET OF and
 * CHOICE). The input and output streams write the header; subclasses read and write
 * their contents.
 *
 * @see ASN1Sequence
 * @see ASN1Set
 * @see ASN1SetOf
 * @see ASN1Choice
 */
public abstract class ASN1Structured extends ASN1Type
{
    /**
     * Decodes the contents of this structure, the header having been read already.
     *
     * @param istr the stream positioned at the first element of the contents
     */
    protected abstract void decodeContents(ASN1InputStream istr) throws ASN1ParsingException;

    /**
     * Encodes the contents of this structure, without its header.
     *
     * @param ostr the stream to which the elements are written
     */
    protected abstract void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException;
}
