/*
 * Holds an ASN.1 INTEGER as a BigInteger, where null means unset and is reported as zero. Content
 * bytes are big-endian two's complement in both directions.
 */
package com.zalmerix.security.asn1;

import java.math.BigInteger;

/**
 * class ASN1Integer.
 */
public class ASN1Integer extends ASN1Primitive {

    public static final BigInteger ZERO = BigInteger.valueOf(0);

    private BigInteger n;

    public ASN1Integer() {
        n = null;
    }

    public ASN1Integer(int i) {
        n = BigInteger.valueOf(i);
    }

    public ASN1Integer(byte[] buf) throws ASN1ParsingException {
        // BigInteger rejects an empty array, so it is reported here as a parsing error instead.
        if (buf.length == 0) {
            throw new ASN1ParsingException("Zero size integer");
        }
        // Two's complement: FF gives -1, while 00 FF gives 255.
        n = new BigInteger(buf);
    }

    public ASN1Integer(BigInteger i) {
        // Builds a new BigInteger from the argument's bytes.
        n = new BigInteger(i.toByteArray());
    }

    public byte typeTag() {
        return 2;
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeInteger(this);
    }

    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeInteger(this);
    }

    public byte[] toByteArray() {
        if (n == null) {
            // An unset value encodes as one 00 byte, matching the ZERO returned by toBigInteger.
            byte[] b = new byte[1];
            b[0] = 0;
            return b;
        } else {
            return n.toByteArray();
        }
    }

    public BigInteger toBigInteger() {
        if (n == null) {
            return ZERO;
        } else {
            return n;
        }
    }

    void setBufferTo(byte[] buffer) throws ASN1ParsingException {
        if (buffer.length == 0) {
            throw new ASN1ParsingException("Zero size integer");
        }

        n = new BigInteger(buffer);
    }
}
