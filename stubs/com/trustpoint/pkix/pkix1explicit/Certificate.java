// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): an X.509
// certificate structure, decoded by BouncyCastle (bcpkix). Written from the callers in the engine.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnException;

import org.bouncycastle.cert.X509CertificateHolder;

/** An X.509 certificate; made empty, then filled by decode. */
public class Certificate {

    private X509CertificateHolder holder;

    public Certificate() {
    }

    /**
     * Reads a DER (or BER) encoded certificate. The rule number of the caller (1) is accepted
     * as is: BouncyCastle reads both rules.
     */
    public void decode(byte[] encoded, int rules) throws AsnException {
        try {
            holder = new X509CertificateHolder(encoded);
        } catch (Exception e) {
            throw new AsnException("cannot decode certificate: " + e.getMessage(), e);
        }
    }

    /** The decoded certificate, for the other stand-in classes. */
    public X509CertificateHolder getHolder() {
        return holder;
    }
}
