/*
 * Holds an RSA private key in CRT form as an ASN.1 sequence of nine integers: version, n, e, d, p,
 * q, dp, dq, qinv. decodeContents reads them in that order and then requires a version of zero.
 * encodeContents writes the same order. The version field starts at zero, so a key built from
 * values always encodes as version 0. The getters convert each stored integer to BigInteger, and
 * getKeySpec feeds them to the JDK's RSAPrivateCrtKeySpec.
 */
package com.zalmerix.security.pkcs.pkcs1;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

public class RSAPrivateKey extends ASN1Sequence {

    ASN1Integer version = new ASN1Integer(ASN1Integer.ZERO);
    ASN1Integer n;
    ASN1Integer e;
    ASN1Integer d;
    ASN1Integer p;
    ASN1Integer q;
    ASN1Integer dp;
    ASN1Integer dq;
    ASN1Integer qinv;

    /**
     * Leaves n through qinv as empty integers for decodeContents to fill, so decode before using
     * the getters.
     */
    public RSAPrivateKey() {
        this.n = new ASN1Integer();
        this.e = new ASN1Integer();
        this.d = new ASN1Integer();
        this.p = new ASN1Integer();
        this.q = new ASN1Integer();
        this.dp = new ASN1Integer();
        this.dq = new ASN1Integer();
        this.qinv = new ASN1Integer();
    }

    /**
     * The arguments follow the field order. All of them are BigInteger, so a swapped pair still
     * compiles and yields a wrong key.
     */
    public RSAPrivateKey(BigInteger n, BigInteger e, BigInteger d,
            BigInteger p, BigInteger q, BigInteger dp, BigInteger dq,
            BigInteger qinv) {
        this.n = new ASN1Integer(n);
        this.e = new ASN1Integer(e);
        this.d = new ASN1Integer(d);
        this.p = new ASN1Integer(p);
        this.q = new ASN1Integer(q);
        this.dp = new ASN1Integer(dp);
        this.dq = new ASN1Integer(dq);
        this.qinv = new ASN1Integer(qinv);
    }

    public void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        version.decode(istr);
        n.decode(istr);
        e.decode(istr);
        d.decode(istr);
        p.decode(istr);
        q.decode(istr);
        dp.decode(istr);
        dq.decode(istr);
        qinv.decode(istr);

        // The version is checked only after all nine integers have been decoded.
        if (!version.toBigInteger().equals(ASN1Integer.ZERO)) {
            throw new ASN1ParsingException(Resources.getMessage("218"));
        }
    }

    public void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        version.encode(ostr);
        n.encode(ostr);
        e.encode(ostr);
        d.encode(ostr);
        p.encode(ostr);
        q.encode(ostr);
        dp.encode(ostr);
        dq.encode(ostr);
        qinv.encode(ostr);
    }

    public BigInteger getModulus() {
        return n.toBigInteger();
    }

    public BigInteger getPublicExponent() {
        return e.toBigInteger();
    }

    public BigInteger getPrivateExponent() {
        return d.toBigInteger();
    }

    public BigInteger getPrimeP() {
        return p.toBigInteger();
    }

    public BigInteger getPrimeQ() {
        return q.toBigInteger();
    }

    public BigInteger getPrimeExponentP() {
        return dp.toBigInteger();
    }

    public BigInteger getPrimeExponentQ() {
        return dq.toBigInteger();
    }

    public BigInteger getCrtCoefficient() {
        return qinv.toBigInteger();
    }

    /**
     * The getter order matches the RSAPrivateCrtKeySpec constructor: modulus, public and private
     * exponents, the two primes, their exponents, then the CRT coefficient.
     */
    public RSAPrivateCrtKeySpec getKeySpec() {
        return new RSAPrivateCrtKeySpec(getModulus(), getPublicExponent(),
                getPrivateExponent(), getPrimeP(), getPrimeQ(),
                getPrimeExponentP(), getPrimeExponentQ(), getCrtCoefficient());
    }
}
