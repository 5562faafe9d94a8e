// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): the X.509
// Extensions of an OCSP status request (TLS status_request), coded by BouncyCastle. Written from
// the callers in the engine.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/** A SEQUENCE OF Extension; new Extensions() is the empty list. */
public class Extensions {

    private org.bouncycastle.asn1.x509.Extensions extensions;

    public Extensions() {
    }

    public int size() {
        return extensions == null ? 0 : extensions.getExtensionOIDs().length;
    }

    /** DER encoding (the callers pass rule 2, DER). */
    public byte[] encode(int rules) throws AsnException {
        try {
            return extensions == null ? new DERSequence().getEncoded(ASN1Encoding.DER)
                                      : extensions.getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new AsnException("cannot encode extensions: " + e.getMessage(), e);
        }
    }

    public void decode(byte[] encoded, int rules) throws AsnException {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
            extensions = seq.size() == 0 ? null : org.bouncycastle.asn1.x509.Extensions.getInstance(seq);
        } catch (Exception e) {
            throw new AsnException("cannot decode extensions: " + e.getMessage(), e);
        }
    }
}
