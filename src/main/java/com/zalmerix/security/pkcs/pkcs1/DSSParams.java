/*
 * Holds the DSA domain parameters p, q and g as an ASN.1 sequence of three integers. An instance
 * is either built empty and filled by decodeContents, or built from values for encodeContents;
 * both methods walk p, q, g in the same order. The getters convert the stored integers back to
 * BigInteger. getParams wraps them in a DSAParameterSpec, which is returned through the DSAParams
 * interface type.
 */
package com.zalmerix.security.pkcs.pkcs1;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

public class DSSParams extends ASN1Sequence {

    ASN1Integer p;
    ASN1Integer q;
    ASN1Integer g;

    public DSSParams() {
        super();
        this.p = new ASN1Integer();
        this.q = new ASN1Integer();
        this.g = new ASN1Integer();
    }

    public DSSParams(BigInteger p, BigInteger q, BigInteger g) {
        this.p = new ASN1Integer(p);
        this.q = new ASN1Integer(q);
        this.g = new ASN1Integer(g);
    }

    /**
     * Takes p, q and g from any DSAParams, such as the spec returned by getParams.
     */
    public DSSParams(DSAParams params) {
        this.p = new ASN1Integer(params.getP());
        this.q = new ASN1Integer(params.getQ());
        this.g = new ASN1Integer(params.getG());
    }

    protected void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {

        p.decode(istr);
        q.decode(istr);
        g.decode(istr);
    }

    protected void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {

        p.encode(ostr);
        q.encode(ostr);
        g.encode(ostr);
    }

    public BigInteger getP() {
        return p.toBigInteger();
    }

    public BigInteger getQ() {
        return q.toBigInteger();
    }

    public BigInteger getG() {
        return g.toBigInteger();
    }

    /**
     * A new spec is built on each call from the current field values.
     */
    public DSAParams getParams() {
        return new DSAParameterSpec(getP(), getQ(), getG());
    }
}
