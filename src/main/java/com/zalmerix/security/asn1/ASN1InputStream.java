/*
 * Decoder side of the ASN.1 types: each type's decode method calls the matching decodeX method
 * here. Beyond the per-type methods, it offers tag peeking, position queries, skipping, a mode
 * that keeps the raw bytes read, and text comments gathered while parsing.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1InputStream
 */
public interface ASN1InputStream {

    public int peekTag();
    public void decodeBitString(ASN1BitString obj) throws ASN1ParsingException;
    public void decodeBoolean(ASN1Boolean obj) throws ASN1ParsingException;
    public void decodeInteger(ASN1Integer obj) throws ASN1ParsingException;
    public void decodeNull(ASN1Null obj) throws ASN1ParsingException;
    public void decodeOctetString(ASN1OctetString obj) throws ASN1ParsingException;
    /**
     * Reads an element into an octet string object, as opposed to decodeOctetString.
     */
    public void decodeAny(ASN1OctetString obj) throws ASN1ParsingException;
    public void decodeString(ASN1String obj) throws ASN1ParsingException;
    public void decodeOID(ASN1OID obj) throws ASN1ParsingException;
    public void decodeTime(ASN1Time obj) throws ASN1ParsingException;
    public void decodeSequence(ASN1Sequence obj) throws ASN1ParsingException;
    public void decodeChoice(ASN1Choice obj) throws ASN1ParsingException;
    public void decodeSet(ASN1Set obj) throws ASN1ParsingException;
    public void decodeSetOf(ASN1SetOf obj) throws ASN1ParsingException;

    public int available();
    public void skip();
    public boolean eof( );

    /**
     * Enables the kept-bytes mode; getKeptBytes returns what was kept and disableKeepReadBytes
     * turns the mode off.
     */
    public void enableKeepReadBytes();
    public boolean isKeepReadBytes();
    public byte[] getKeptBytes() ;
    public void disableKeepReadBytes();

    /**
     * beginComment and endComment bracket a named section; getComments returns the text collected.
     */
    public void beginComment(String comment);
    public void endComment();
    public void addComment(String comment);
    public String getComments();
}
