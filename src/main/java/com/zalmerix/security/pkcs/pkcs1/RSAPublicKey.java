/*
 * Holds an RSA public key as an ASN.1 sequence of the modulus n followed by the public exponent e,
 * with no version field. The empty constructor serves decodeContents and the value constructor
 * serves encodeContents. Both methods use the n-then-e order.
 */
package com.zalmerix.security.pkcs.pkcs1;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;

public class RSAPublicKey extends ASN1Sequence {

    ASN1Integer n;
    ASN1Integer e;

    public RSAPublicKey() {
        this.n = new ASN1Integer();
        this.e = new ASN1Integer();
    }

    public RSAPublicKey(BigInteger n, BigInteger e) {
        this.n = new ASN1Integer(n);
        this.e = new ASN1Integer(e);
    }

    public BigInteger getModulus() {
        return n.toBigInteger();
    }

    public BigInteger getPublicExponent() {
        return e.toBigInteger();
    }

    /**
     * Reading e before n would swap the modulus and the exponent without any error.
     */
    public void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        n.decode(istr);
        e.decode(istr);
    }

    public void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        n.encode(ostr);
        e.encode(ostr);
    }
}
