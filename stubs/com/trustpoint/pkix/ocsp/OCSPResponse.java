// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): an OCSPResponse
// (status and, when successful, the basic response), coded by BouncyCastle (bcpkix). Written from
// the callers in the engine.
package com.trustpoint.pkix.ocsp;

import com.trustpoint.asn.AsnException;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;

/** An OCSP response; made empty, then filled by decode (or handed out by OCSPSimpleClient). */
public class OCSPResponse {

    private OCSPResp resp;

    public OCSPResponse() {
    }

    OCSPResponse(OCSPResp resp) {
        this.resp = resp;
    }

    /** Reads a DER (or BER) encoded response; the callers pass rule 1. */
    public void decode(byte[] encoded, int rules) throws AsnException {
        try {
            resp = new OCSPResp(encoded);
        } catch (Exception e) {
            throw new AsnException("cannot decode OCSP response: " + e.getMessage(), e);
        }
    }

    /** The encoding as received (the callers pass rule 2, DER). */
    public byte[] encode(int rules) throws AsnException {
        if (resp == null) {
            throw new AsnException("empty OCSP response");
        }
        try {
            return resp.getEncoded();
        } catch (Exception e) {
            throw new AsnException("cannot encode OCSP response: " + e.getMessage(), e);
        }
    }

    public boolean isSuccessful() {
        return resp != null && resp.getStatus() == OCSPResp.SUCCESSFUL;
    }

    /** The basic response, or null when the response is not successful or not of the basic type. */
    public BasicOCSPResponse getBasicOCSPResponse() {
        if (!isSuccessful()) {
            return null;
        }
        try {
            Object o = resp.getResponseObject();
            return o instanceof BasicOCSPResp ? new BasicOCSPResponse((BasicOCSPResp) o) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
