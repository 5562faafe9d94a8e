/*
 * Keeps the content bytes and the unused-bit count of an ASN.1 BIT STRING; the input and output
 * streams do the actual coding.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1BitString.
 */
public class ASN1BitString extends ASN1Primitive {
  
    private byte[] buffer;
    private int unusedBits;
  
    public ASN1BitString() {
        buffer = new byte[0];
        unusedBits = 0;
    }

    public ASN1BitString(byte[] bytes) {
        super();
        // A null argument stays null rather than becoming an empty array; other arrays are copied.
        if (bytes == null) {
            buffer = null;
        } else {
            buffer = new byte[bytes.length];
            System.arraycopy(bytes,0,buffer,0,bytes.length);
        }
        unusedBits = 0;
    }

    public byte typeTag() {
        return 3;
    }

    public void setUnusedBits(int n) {
        unusedBits = n;
    }

    public int getUnusedBits() {
        return unusedBits;
    }

    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeBitString(this);
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeBitString(this);
    }

    public int bitLength() {
        // Counts every bit of the buffer without subtracting unusedBits, so 2 bytes with 3 unused
        // bits give 16.
        return 8 * buffer.length;
    }

    public byte[] toByteArray() {
        return buffer;
    }
    
    void setBufferTo(byte[] buffer) {
        // Keeps the caller's array itself, unlike the constructor, which copies it.
        this.buffer = buffer;
    }
}
