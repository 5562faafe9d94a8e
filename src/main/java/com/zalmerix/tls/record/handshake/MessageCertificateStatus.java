/*
 * Wraps a CertificateStatus holding OCSP responses in a CERTIFICATE STATUS handshake message. The
 * stream constructor passes the whole body to CertificateStatus.decode, and initMessage copies the
 * result of encode into the message buffer. Failures in decoding, encoding and dumping are logged
 * through the connection and then thrown as IllegalArgumentException, which callers receive
 * unchecked rather than as IOException or CertificateException. dump prints the status type, and
 * for each successful OCSP response a summary taken from its first single response.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.tls.extension.ocsp.CertificateStatus;
import com.trustpoint.asn.AsnInteger;
import com.trustpoint.pkix.ocsp.BasicOCSPResponse;
import com.trustpoint.pkix.ocsp.CertID;
import com.trustpoint.pkix.ocsp.CertStatus;
import com.trustpoint.pkix.ocsp.OCSPResponse;
import com.trustpoint.pkix.ocsp.SingleResponse;
import com.trustpoint.pkix.pkix1explicit.PKIXGeneralizedTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.cert.CertificateException;

/**
 * A CERTIFICATE STATUS message.
 */
public final class MessageCertificateStatus extends HandshakeMessage {

    /**
     * The decoded or supplied status, shared by initMessage, dump, toString and
     * getCertificateStatus.
     */
    private CertificateStatus certificateStatus;

    /**
     * Creates a Certificate Status message.
     */
    public MessageCertificateStatus(HandshakeHandler handler, CertificateStatus certificateStatus) {
        super(handler);
        this.certificateStatus = certificateStatus;
    }

    /**
     * Creates a CERTIFICATE STATUS message from an input stream.
     */
    public MessageCertificateStatus(HandshakeHandler handler, InputStream in) throws IOException, CertificateException {
        super(handler);
        certificateStatus = new CertificateStatus();
        try {
            // Only ASN1ParsingException is caught here; an IOException from reading the stream
            // goes straight to the caller.
            certificateStatus.decode(in);
        } catch (ASN1ParsingException e) {
            handler.getConnectionImpl().log(3, this, e);
            throw new IllegalArgumentException ("Malformed certificate status message");
        }
    }

    /**
     * Composes the body of the CERTIFICATE STATUS message to the messageBuffer.
     */
    public void initMessage() {
        try {
            byte[] encoded = certificateStatus.encode();
            // The body is encoded in full first, so the buffer can be sized exactly to its length.
            int bufferSizeEstimate = encoded.length;
            initBuffer(bufferSizeEstimate);
            buffer.write(encoded);
        } catch (IOException ioe) {
            handler.getConnectionImpl().log(3, this, ioe);
            throw new IllegalArgumentException("Malformed certificate status message");
        } catch (ASN1EncodingException aee) {
            handler.getConnectionImpl().log(3, this, aee);
            throw new IllegalArgumentException("Malformed certificate status message");
        }
    }

    /**
     * Identifies the type of HandshakeMessage.
     */
    public int getHandshakeType() {
        return HandshakeTypes.CERTIFICATE_STATUS;
    }

    public CertificateStatus getCertificateStatus() {
        return certificateStatus;
    }

    public void dump(PrintStream out) {
        if (verboseLevel >= 1)
            out.println("  " + HandshakeTypes.CERTIFICATE_STATUS_M);

        if (verboseLevel >= 2) {
            out.println("    Status Type");
            // Prints the status type as reported by getStatueType.
            out.println("      " + certificateStatus.getStatueType().toString());
            out.println("    OCSP Response");
            OCSPResponse[] ocspResponses = certificateStatus.getOcspResponses();
            for (int i = 0; i < ocspResponses.length; i++) {
                // Any exception while summarising a response, including from dumpResponse, is
                // logged and rethrown, which stops the dump at that response.
                try {
                    out.println("      Response[" + i + "]");
                    boolean isSuccessful = ocspResponses[i].isSuccessful();
                    out.println("        Response Status: " + (isSuccessful ? "successful" : "failed"));
                    // A failed response prints only its status line, since it has no basic
                    // response to summarise.
                    if (isSuccessful) {
                        dumpResponse(out, ocspResponses[i]);
                    }
                } catch (Exception e) {
                    handler.getConnectionImpl().log(3, this, e);
                    throw new IllegalArgumentException ("Malformed certificate status message");
                }
            }
        }
    }

    private void dumpResponse(PrintStream out, OCSPResponse response) {
        BasicOCSPResponse basicOCSPResponse = response.getBasicOCSPResponse();
        // Only the first single response is printed, even if the basic response holds more.
        SingleResponse singleResponse  = basicOCSPResponse.getResponses()[0];
        CertID certId = singleResponse.getCertId();
        CertStatus certStatus = singleResponse.getCertStatus();
        PKIXGeneralizedTime nextUpdate = singleResponse.getNextUpdate();

        out.println("        Version: " + basicOCSPResponse.getVersion());
        out.println("        Produced At: " + basicOCSPResponse.getProducedAt().getValue().getTime());
        // The serial number is read from component 3 of the CertID as an AsnInteger.
        out.println("        Serial Number: " + ((AsnInteger)certId.getValue(3)).getBigInteger());
        out.println("        Cert Status: " + (certStatus.isGood() ? "good" : certStatus.isRevoked() ? "revoked" : "unknown"));
        out.println("        This Update: " + singleResponse.getThisUpdate().getValue().getTime());
        // nextUpdate is optional in the single response; when absent an empty value is printed.
        out.println("        Next Update: " + (nextUpdate == null ? "" : nextUpdate.getValue().getTime().toString()));
    }

    /**
     * Appends the CertificateStatus string form after a class label line, ending with a newline.
     */
    public String toString() {
        String ans = "MessageCertificateStatus\n";
        ans += certificateStatus.toString();
        ans += "\n";
        return ans;
    }
}
