package com.zalmerix.security.pkcs.pkcs8;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1Null;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.sslplus.DSAPrivateKey;

import java.security.spec.DSAPrivateKeySpec;

/**
 * A private key in the PKCS #8 format:
 * <pre>
 * PrivateKeyInfo ::= SEQUENCE {
 *     version                   Version,
 *     privateKeyAlgorithm       AlgorithmIdentifier,
 *     privateKey                OCTET STRING,
 *     attributes           [0]  IMPLICIT Attributes OPTIONAL  }
 * </pre>
 * The attributes are not read: a key that carries them is refused.
 */
public class PrivateKeyInfo extends ASN1Sequence {

    private ASN1Integer version = new ASN1Integer(ASN1Integer.ZERO);
    private AlgorithmIdentifier algId;
    private ASN1OctetString privateKey;

    public PrivateKeyInfo() {
        algId = new AlgorithmIdentifier();
        privateKey = new ASN1OctetString();
    }

    public PrivateKeyInfo(AlgorithmIdentifier algId, byte[] key) {
        this.algId = algId;
        this.privateKey = new ASN1OctetString(key);
    }

    /**
     * Returns the contents of the privateKey OCTET STRING (for RSA, a PKCS #1
     * RSAPrivateKey).
     */
    public byte[] getRawKey() {
        return privateKey.toByteArray();
    }

    /**
     * Returns the DSA key spec: with DSS parameters in the algorithm identifier, the key
     * octets hold the INTEGER x; with NULL parameters, they hold the parameters and x
     * (an sslplus DSAPrivateKey). Gives null for other parameters or a key that does not
     * decode.
     */
    public DSAPrivateKeySpec getDSAKeySpec() {
        try {
            if (algId.getParameters() instanceof DSSParams) {
                DSSParams params = (DSSParams) algId.getParameters();
                ASN1Integer x = new ASN1Integer();
                x.decode(getRawKey());
                return new DSAPrivateKeySpec(x.toBigInteger(), params.getP(),
                                             params.getQ(), params.getG());
            }
            if (algId.getParameters() instanceof ASN1Null) {
                DSAPrivateKey key = new DSAPrivateKey();
                key.decode(getRawKey());
                return key.getKeySpec();
            }
        } catch (ASN1ParsingException e) {
        }
        return null;
    }

    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
        version.decode(istr);
        algId.decode(istr);
        privateKey.decode(istr);
        if (!istr.eof())
            throw new ASN1ParsingException(Resources.getMessage("228"));
    }

    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
        version.encode(ostr);
        algId.encode(ostr);
        privateKey.encode(ostr);
    }
}
