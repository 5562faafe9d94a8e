/*
 * SEQUENCE, universal tag 16; both directions pass this object to the matching stream method, and
 * subclasses supply the contents.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1Sequence.
 */
public abstract class ASN1Sequence extends ASN1Structured {

    public byte typeTag() {
        return 16;
    }

    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeSequence(this);
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeSequence(this);
    }

}
