// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): the status of one
// certificate in an OCSP response, read from BouncyCastle's (bcpkix) CertificateStatus. Written
// from the callers in the engine.
package com.trustpoint.pkix.ocsp;

import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;

/** good, revoked or unknown. */
public class CertStatus {

    private final CertificateStatus status;

    CertStatus(CertificateStatus status) {
        this.status = status;
    }

    public boolean isGood() {
        // BouncyCastle gives null for "good"
        return status == CertificateStatus.GOOD;
    }

    public boolean isRevoked() {
        return status instanceof RevokedStatus;
    }

    public boolean isUnknown() {
        return !isGood() && !isRevoked();
    }
}
