/*
 * Holds an ASN.1 BMPString as raw big-endian two-byte code units, loaded from a String, from
 * bytes, or by the input stream through setBufferTo. Encoding and decoding are handed to the
 * stream objects, which work through toByteArray and setBufferTo.
 */
package com.zalmerix.security.asn1;

/**
 * Encapsulation of an ASN.1 BMPString
 */
public final class ASN1BMPString extends ASN1String {

    private byte[] bytes;
    
    public ASN1BMPString() { }
  
    public ASN1BMPString(byte[] bytes) { 
        setValue(bytes);
    }

    public ASN1BMPString(String str) {
        setValue(str);
    }

    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeString(this);
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeString(this);
    }
    
    public int length() {
        // Counts two-byte code units; an odd trailing byte is not counted.
        return bytes.length/2;
    }

    public String getString() {
        byte[] arr = new byte[bytes.length / 2];
        for (int i = 0;i < arr.length;i++) {
            byte next = bytes[(i * 2) + 1];
            // A unit is kept only when its high byte is 0 and its low byte is 1 to 127: 00 41
            // gives 'A', while 00 E9 gives '?' because E9 is negative as a Java byte.
            if ((bytes[i * 2] != 0) || (next <= 0) || (next > 127)) {
                arr[i] = '?';
            } else {
                arr[i] = next;
            }
        }
        return new String(arr);
    }

    /**
     * Stores each UTF-16 code unit big-endian, so "AB" becomes 00 41 00
     * 42.
     */
    public void setValue(String value) {
        char[] arr = value.toCharArray();
        bytes = new byte[arr.length * 2];
        for (int i = 0;i < arr.length;i++) {
            bytes[i * 2] = (byte) (arr[i] >> 8);
            bytes[(i * 2) + 1] = (byte) arr[i];
        }
    }

    public void setValue(byte[] value) {
        bytes = new byte[value.length];
        System.arraycopy(value,0,bytes,0,value.length);
    }
    
    public byte[] toByteArray() {
        return bytes;
    }

    void setBufferTo(byte[] buffer) {
        // Decoded content is copied through setValue, not kept by reference.
        setValue(buffer);
    }
  
    public byte typeTag() {
        // 30 is the ASN.1 universal tag number for BMPString.
        return 30;
    }
    
}
