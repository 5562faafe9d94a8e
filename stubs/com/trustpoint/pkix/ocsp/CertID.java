// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): the CertID of
// OCSP (hash algorithm, issuer name hash, issuer key hash, serial number), made and compared by
// BouncyCastle (bcpkix). Written from the callers in the engine.
package com.trustpoint.pkix.ocsp;

import com.trustpoint.asn.AsnException;
import com.trustpoint.asn.AsnInteger;
import com.trustpoint.pkix.pkix1explicit.Certificate;

import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** An OCSP CertID; equal CertIDs have equal hashes, so it serves as a map key. */
public class CertID {

    private final CertificateID id;

    /** The CertID (SHA-1 hashes) of cert, issued by caCert. */
    public CertID(Certificate cert, Certificate caCert) throws AsnException {
        try {
            id = new CertificateID(
                new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                caCert.getHolder(), cert.getHolder().getSerialNumber());
        } catch (Exception e) {
            throw new AsnException("cannot make CertID: " + e.getMessage(), e);
        }
    }

    CertID(CertificateID id) {
        this.id = id;
    }

    CertificateID getCertificateID() {
        return id;
    }

    /**
     * The component at the given position of the SEQUENCE: 0 hash algorithm (an
     * AlgorithmIdentifier), 1 issuer name hash, 2 issuer key hash (byte arrays), 3 serial number
     * (AsnInteger).
     */
    public Object getValue(int index) {
        switch (index) {
            case 0: return id.getHashAlgOID();
            case 1: return id.getIssuerNameHash();
            case 2: return id.getIssuerKeyHash();
            case 3: return new AsnInteger(id.getSerialNumber());
            default: throw new IndexOutOfBoundsException("CertID has no component " + index);
        }
    }

    public boolean equals(Object o) {
        return o instanceof CertID && id.equals(((CertID) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }
}
