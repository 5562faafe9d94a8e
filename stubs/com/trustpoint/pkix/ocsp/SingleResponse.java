// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): one
// SingleResponse of a basic OCSP response, read from BouncyCastle's (bcpkix) SingleResp. Written
// from the callers in the engine.
package com.trustpoint.pkix.ocsp;

import com.trustpoint.pkix.pkix1explicit.PKIXGeneralizedTime;

import org.bouncycastle.cert.ocsp.SingleResp;

/** The status of one certificate, with its validity window. */
public class SingleResponse {

    private final SingleResp resp;

    SingleResponse(SingleResp resp) {
        this.resp = resp;
    }

    public CertID getCertId() {
        return new CertID(resp.getCertID());
    }

    public CertStatus getCertStatus() {
        return new CertStatus(resp.getCertStatus());
    }

    public PKIXGeneralizedTime getThisUpdate() {
        return new PKIXGeneralizedTime(resp.getThisUpdate());
    }

    /** null when the responder gave no nextUpdate. */
    public PKIXGeneralizedTime getNextUpdate() {
        return resp.getNextUpdate() == null ? null : new PKIXGeneralizedTime(resp.getNextUpdate());
    }
}
