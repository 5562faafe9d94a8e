// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): an OCSP
// ResponderID (byName or byKey) of a TLS status_request, coded by BouncyCastle. Written from the
// callers in the engine.
package com.trustpoint.pkix.ocsp;

import com.trustpoint.asn.AsnException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/** A ResponderID; made empty, then filled by decode. */
public class ResponderID {

    private org.bouncycastle.asn1.ocsp.ResponderID id;

    public ResponderID() {
    }

    /** DER encoding (the callers pass rule 2, DER). */
    public byte[] encode(int rules) throws AsnException {
        if (id == null) {
            throw new AsnException("empty responder id");
        }
        try {
            return id.getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new AsnException("cannot encode responder id: " + e.getMessage(), e);
        }
    }

    public void decode(byte[] encoded, int rules) throws AsnException {
        try {
            id = org.bouncycastle.asn1.ocsp.ResponderID.getInstance(ASN1Primitive.fromByteArray(encoded));
        } catch (Exception e) {
            throw new AsnException("cannot decode responder id: " + e.getMessage(), e);
        }
    }
}
