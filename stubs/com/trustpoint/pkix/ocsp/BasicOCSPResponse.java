// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): the signed
// BasicOCSPResponse, read and verified by BouncyCastle (bcpkix). Written from the callers in the engine.
package com.trustpoint.pkix.ocsp;

import com.trustpoint.asn.AsnException;
import com.trustpoint.pkix.pkix1explicit.Certificate;
import com.trustpoint.pkix.pkix1explicit.PKIXGeneralizedTime;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import java.io.IOException;

/** The responses, production time and signature of a successful OCSP response. */
public class BasicOCSPResponse {

    private final BasicOCSPResp resp;

    BasicOCSPResponse(BasicOCSPResp resp) {
        this.resp = resp;
    }

    public SingleResponse[] getResponses() {
        SingleResp[] singles = resp.getResponses();
        SingleResponse[] out = new SingleResponse[singles.length];
        for (int i = 0; i < singles.length; i++) {
            out[i] = new SingleResponse(singles[i]);
        }
        return out;
    }

    /** The version number (1 for v1). */
    public int getVersion() {
        return resp.getVersion();
    }

    public PKIXGeneralizedTime getProducedAt() {
        return new PKIXGeneralizedTime(resp.getProducedAt());
    }

    /**
     * Whether the response is signed by caCert, or by a responder certificate carried in the
     * response that caCert issued for OCSP signing (RFC 6960, 4.2.2.2).
     */
    public boolean verify(Certificate caCert) throws IOException {
        try {
            X509CertificateHolder ca = caCert.getHolder();
            if (resp.isSignatureValid(verifier(ca))) {
                return true;
            }
            X509CertificateHolder[] certs = resp.getCerts();
            for (int i = 0; i < certs.length; i++) {
                X509CertificateHolder responder = certs[i];
                ExtendedKeyUsage eku = responder.getExtensions() == null ? null
                    : ExtendedKeyUsage.fromExtensions(responder.getExtensions());
                if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
                    && responder.getIssuer().equals(ca.getSubject())
                    && responder.isSignatureValid(verifier(ca))
                    && resp.isSignatureValid(verifier(responder))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AsnException("cannot verify OCSP response: " + e.getMessage(), e);
        }
    }

    private static ContentVerifierProvider verifier(X509CertificateHolder cert) throws Exception {
        return new JcaContentVerifierProviderBuilder().build(cert);
    }
}
