/*
 * Decoding goes through the stream's decodeChoice, but encoding writes the contents directly, with
 * no stream method of its own.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1Choice.
 */
public abstract class ASN1Choice extends ASN1Structured {

    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeChoice(this);
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        encodeContents(ostr);
    }

}
