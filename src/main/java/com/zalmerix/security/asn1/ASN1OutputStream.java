/*
 * Encoder side of the ASN.1 types: each type's encode method calls its matching encodeX method
 * here. There is no choice method, since ASN1Choice writes its contents itself. write emits raw
 * bytes from a range of an array.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1OutputStream.
 */
public interface ASN1OutputStream {

    public void encodeBitString(ASN1BitString obj) throws ASN1EncodingException;
    public void encodeBoolean(ASN1Boolean obj) throws ASN1EncodingException;
    public void encodeInteger(ASN1Integer obj) throws ASN1EncodingException;
    public void encodeNull(ASN1Null obj) throws ASN1EncodingException;
    public void encodeOctetString(ASN1OctetString obj) throws ASN1EncodingException;
    public void encodeString(ASN1String obj) throws ASN1EncodingException;
    public void encodeOID(ASN1OID obj) throws ASN1EncodingException;
    public void encodeTime(ASN1Time obj) throws ASN1EncodingException;
    public void encodeSequence(ASN1Sequence obj) throws ASN1EncodingException;
    public void encodeSet(ASN1Set obj) throws ASN1EncodingException;
    public void encodeSetOf(ASN1SetOf obj) throws ASN1EncodingException;
    public void write(byte[] bytes, int offset, int length) throws ASN1EncodingException;

}
