/*
 * ASN.1 NULL, tag 5, which carries no content. toByteArray returns null, and setBufferTo leaves
 * the object unchanged whatever buffer it is given.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1Null.
 */
public class ASN1Null extends ASN1Primitive {

    public byte typeTag() {
        return 5;
    }

    public void decode(ASN1InputStream istr)  throws ASN1ParsingException {
        istr.decodeNull(this);
    }

    public void encode(ASN1OutputStream ostr)  throws ASN1EncodingException {
        ostr.encodeNull(this);
    }

    public byte[] toByteArray() {
        return null;
    }
    
    void setBufferTo(byte[] buffer) {
        if ((buffer != null) && (buffer.length > 0)) {
        }
    }
}
