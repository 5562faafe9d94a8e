/*
 * Holds a signature as an ASN.1 SEQUENCE of two integers, r then s, decoded and encoded in that
 * fixed order and read back as BigInteger values.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * algorithm independant signature structure
 *
 */
public class Signature extends ASN1Sequence {
    
    private ASN1Integer r;
    private ASN1Integer s;
    
    public Signature() {
        super();
        r = new ASN1Integer();
        s = new ASN1Integer();
    }

    public BigInteger getR() { return this.r.toBigInteger(); }
    public BigInteger getS() { return this.s.toBigInteger(); }

    /**
     * r must be read before s because the sequence carries them in that order; both fields already
     * exist from the constructor, so decode fills them in place.
     */
    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
      this.r.decode(istr);
      this.s.decode(istr);
    }
    
    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
      this.r.encode(ostr);
      this.s.encode(ostr);
    }
}
