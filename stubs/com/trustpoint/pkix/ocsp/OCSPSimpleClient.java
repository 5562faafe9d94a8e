// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): a plain OCSP
// client. It builds the request with BouncyCastle (bcpkix) and posts it over HTTP (RFC 6960,
// appendix A) to the responder that the certificate names in its Authority Information Access
// extension. Written from the callers in the engine.
package com.trustpoint.pkix.ocsp;

import com.trustpoint.asn.AsnException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

/** Asks the certificate's OCSP responder for the status of cert, issued by caCert. */
public class OCSPSimpleClient {

    private final X509Certificate cert;
    private final X509Certificate caCert;

    public OCSPSimpleClient(X509Certificate cert, X509Certificate caCert) {
        this.cert = cert;
        this.caCert = caCert;
    }

    public OCSPResponse sendRequest() throws AsnException, IOException {
        byte[] request;
        try {
            CertificateID id = new CertificateID(
                new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                new JcaX509CertificateHolder(caCert), cert.getSerialNumber());
            request = new OCSPReqBuilder().addRequest(id).build().getEncoded();
        } catch (Exception e) {
            throw new AsnException("cannot build OCSP request: " + e.getMessage(), e);
        }
        HttpURLConnection con = (HttpURLConnection) new URL(responderURL()).openConnection();
        try {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            con.setRequestProperty("Accept", "application/ocsp-response");
            OutputStream out = con.getOutputStream();
            out.write(request);
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("OCSP responder answered HTTP " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            OCSPResponse response = new OCSPResponse();
            response.decode(body.toByteArray(), 1);
            return response;
        } finally {
            con.disconnect();
        }
    }

    /** The first OCSP access location (a URI) of the certificate's AIA extension. */
    private String responderURL() throws IOException {
        byte[] ext = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
        if (ext != null) {
            AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(
                ASN1Primitive.fromByteArray(DEROctetString.getInstance(ext).getOctets()));
            AccessDescription[] ads = aia.getAccessDescriptions();
            for (int i = 0; i < ads.length; i++) {
                GeneralName loc = ads[i].getAccessLocation();
                if (ads[i].getAccessMethod().equals(AccessDescription.id_ad_ocsp)
                    && loc.getTagNo() == GeneralName.uniformResourceIdentifier) {
                    return ASN1IA5String.getInstance(loc.getName()).getString();
                }
            }
        }
        throw new IOException("certificate names no OCSP responder");
    }
}
