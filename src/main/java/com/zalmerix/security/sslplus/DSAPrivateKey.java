package com.zalmerix.security.sslplus;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;

/**
 * A DSA private key with its domain parameters, as held in the key octets of a PKCS #8
 * PrivateKeyInfo whose algorithm parameters are NULL:
 * <pre>
 * DSAPrivateKey ::= SEQUENCE {
 *     params   Dss-Parms,
 *     x        INTEGER  }
 * </pre>
 */
public class DSAPrivateKey extends ASN1Sequence {

    private DSSParams params;
    private ASN1Integer x;

    public DSAPrivateKey() {
        params = new DSSParams();
        x = new ASN1Integer();
    }

    public DSAPrivateKey(DSAParams params, BigInteger x) {
        this.params = new DSSParams(params);
        this.x = new ASN1Integer(x);
    }

    public DSAPrivateKeySpec getKeySpec() {
        return new DSAPrivateKeySpec(x.toBigInteger(), params.getP(), params.getQ(),
                                     params.getG());
    }

    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
        params.decode(istr);
        x.decode(istr);
    }

    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
        params.encode(ostr);
        x.encode(ostr);
    }
}
