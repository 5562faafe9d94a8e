/*
 * Holds an ASN.1 BOOLEAN value and converts it to and from one content byte for the streams.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1Boolean.
 */
public class ASN1Boolean extends ASN1Primitive {
    
    boolean value;
    
    public ASN1Boolean() {
        value = false;
    }
    
    public ASN1Boolean(boolean value) {
        this.value = value;
    }
  
    public ASN1Boolean(ASN1Boolean obj) {
      this.value = obj.value;
    }

    public byte typeTag() {
        return 1;
    }
  
    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeBoolean(this);
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeBoolean(this);
    }

    public boolean toBoolean( ) {
        return value;
    }

    public byte[] toByteArray() {
        byte[] buffer = new byte[1];
        // True is written as FF and false as 00.
        buffer[0] = value ? (byte)0xFF : 0;
        return buffer;
    }
    
    void setBufferTo(byte[] buffer) throws ASN1ParsingException {
      
        // Content must be exactly one byte; null or any other length is rejected.
        if ((buffer == null) || (buffer.length != 1)) {
            throw new ASN1ParsingException("Wrong boolean size");
        }
        
        // Only 00 and FF change the value; any other byte, such as 01, leaves the previous value
        // in place.
        if (buffer[0] == 0) {
            value = false;
        } else if (buffer[0] == (byte)0xFF) {
            value = true;
        }
    }
}
