/*
 * Holds a DSA private key as an ASN.1 sequence of six integers in the order version, p, q, g, y,
 * x. decodeContents reads them in that order and then requires the version to be zero.
 * encodeContents writes the same order, so a decoded key re-encodes field for field. getKeySpec
 * builds the JDK spec from x, p, q and g, and y is carried only for encoding.
 */
package com.zalmerix.security.openssl;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.security.spec.DSAPrivateKeySpec;

public class PEMDSAPrivateKey extends ASN1Sequence {

    ASN1Integer version;
    ASN1Integer p;
    ASN1Integer q;
    ASN1Integer g;
    ASN1Integer x;
    ASN1Integer y;

    public PEMDSAPrivateKey() {
        super();
        this.version = new ASN1Integer();
        this.p = new ASN1Integer();
        this.q = new ASN1Integer();
        this.g = new ASN1Integer();
        this.x = new ASN1Integer();
        this.y = new ASN1Integer();
    }

    public DSAPrivateKeySpec getKeySpec() {
        return new DSAPrivateKeySpec(x.toBigInteger(), p.toBigInteger(),
                q.toBigInteger(), g.toBigInteger());
    }

    public void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        version.decode(istr);
        p.decode(istr);
        q.decode(istr);
        g.decode(istr);
        // y comes before x in the sequence; swapping these two reads would silently exchange the
        // public and private values.
        y.decode(istr);
        x.decode(istr);

        // The version is checked only after all six integers have been decoded.
        if (!version.toBigInteger().equals(ASN1Integer.ZERO)) {
            throw new ASN1ParsingException(Resources.getMessage("217"));
        }
    }

    public void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        version.encode(ostr);
        p.encode(ostr);
        q.encode(ostr);
        g.encode(ostr);
        y.encode(ostr);
        x.encode(ostr);
    }
}
