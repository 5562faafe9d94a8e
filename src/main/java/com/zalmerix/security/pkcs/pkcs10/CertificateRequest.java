/*
 * Holds a PKCS#10 certificate request as an ASN.1 sequence of the request info, the signature
 * algorithm identifier and the signature bit string, decoded and encoded in that order. The
 * signature is not computed here. The value constructor takes already-signed bytes, and
 * getSignature returns them from the bit string.
 */
package com.zalmerix.security.pkcs.pkcs10;

import com.zalmerix.security.asn1.ASN1BitString;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

public class CertificateRequest extends ASN1Sequence {

    private CertificateRequestInfo info;
    private AlgorithmIdentifier algId;
    private ASN1BitString signature;

    public CertificateRequest() {
        this.info = new CertificateRequestInfo();
        this.algId = new AlgorithmIdentifier();
        this.signature = new ASN1BitString();
    }

    /**
     * info and algId are kept by reference, and the getters hand back these same objects, so
     * changes made through them show up in the next encoding.
     */
    public CertificateRequest(CertificateRequestInfo info,
            AlgorithmIdentifier algId, byte[] signature) {
        this.info = info;
        this.algId = algId;
        this.signature = new ASN1BitString(signature);
    }

    public CertificateRequestInfo getCertificateRequestInfo() {
        return info;
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return algId;
    }

    public byte[] getSignature() {
        return signature.toByteArray();
    }

    public void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        info.decode(istr);
        algId.decode(istr);
        signature.decode(istr);
    }

    public void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {

        info.encode(ostr);
        algId.encode(ostr);
        signature.encode(ostr);
    }
}
