/*
 * Encodes and decodes a type 4 handshake message that carries a role byte, a sessionId value (a
 * ProtocolVersion), an optional DER certificate, a list of 3-byte cipher suite codes and a
 * connection ID payload. The stream constructor reads these fields in the order build writes them:
 * two single bytes, the sessionId value, three uint16 lengths, then the certificate, suite and
 * payload bodies. Only role 0 puts a certificate and suites on the wire; for any other role both
 * lengths are written as zero. Suite IDs pass through MapCipher both ways: to TLS IDs on read, to
 * SSL2 codes on write.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.handshake.MapCipher;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

final class CertificateMessage extends HandshakeMessage {
    private byte[] payload;
    private int sequence;
    private CipherSuite[] cipherSuites;
    private int role;
    private int reserved;
    /**
     * extraLength and padLength start at zero and only enlarge the buffer size computed in build.
     */
    private int extraLength;
    private X509Certificate certificate;
    /**
     * The first constructor never sets this, so built messages carry this default unless a parsed
     * one replaced it.
     */
    private ProtocolVersion sessionId = new ProtocolVersion(0, 2);
    private int padLength = 0;

    CertificateMessage(byte[] connectionId, int role, CipherSuite[] suites, X509Certificate certificate) {
        this.payload = connectionId;
        this.cipherSuites = suites;
        this.role = role;
        this.certificate = certificate;
    }

    // A connection ID must be 16 to 32 bytes long.
    boolean isValidConnectionIdLength(int len) {
        // Accepts 16 through 32 inclusive; 15 and 33 are the nearest rejected values.
        if (len <= 15 || len >= 33) {
            return false;
        }
        return true;
    }

    CertificateMessage(InputStream is, Vector suites) throws IOException {
        // Read raw with is.read(), so an exhausted stream yields -1 here rather than an exception.
        this.role = is.read();
        this.sequence = EncodingUtil.readUint8(is);
        this.sessionId = new ProtocolVersion(is);
        int certLength = EncodingUtil.readUint16(is);
        int suiteLength = EncodingUtil.readUint16(is);
        int payloadLength = EncodingUtil.readUint16(is);
        // The payload length is checked before any body is read, so a bad ID length fails before
        // certificate parsing.
        if (!this.isValidConnectionIdLength(payloadLength)) {
            throw new IOException("ConnectionID length invalid");
        }
        // A zero certificate length leaves certificate null.
        if (certLength > 0) {
            try {
                byte[] certBytes = new byte[certLength];
                EncodingUtil.readFully(certBytes, is);
                this.certificate = new X509V3CertImpl(certBytes);
            }
            catch (CertificateException ex) {
                // Only the message of the CertificateException survives; the cause is not
                // attached.
                throw new IOException(ex.getMessage());
            }
        }
        Vector vec = new Vector(suiteLength / 3);
        // Each suite takes 3 bytes, so a suiteLength of 9 gives three reads.
        for (int i = 0; i < suiteLength; i += 3) {
            try {
                CipherSuite cipherSuite = CipherSuiteRegistry.getSuiteById(MapCipher.mapCipherToTLS(EncodingUtil.readUint24(is)));
                // Suites absent from the caller's vector, and unknown IDs caught below, are
                // dropped, but their 3 bytes are still consumed, keeping the stream aligned for
                // the payload.
                if (!suites.contains(cipherSuite)) continue;
                vec.addElement(cipherSuite);
                continue;
            }
            catch (NoSuchAlgorithmException ex) {
                continue;
            }
        }
        this.cipherSuites = new CipherSuite[vec.size()];
        vec.copyInto(this.cipherSuites);
        // The payload is the last field, read after all suite bytes.
        this.payload = new byte[payloadLength];
        EncodingUtil.readFully(this.payload, is);
    }

    int getType() {
        return 4;
    }

    public int getContentType() {
        return 0;
    }

    byte[] getPayload() {
        return this.payload;
    }

    int getSequence() {
        return this.sequence;
    }

    CipherSuite[] getCipherSuites() {
        return this.cipherSuites;
    }

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    int getRole() {
        return this.role;
    }

    void build() {
        byte[] encoded = null;
        int certLength = 0;
        // For a 32-byte payload with no extra or pad length, n = 11 + 32 = 43.
        int n = 11 + this.payload.length + this.extraLength + this.padLength;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.initBuffer(n);
        try {
            this.buffer.write(this.role);
            // The second byte is 1 for role 0 and 0 otherwise; the stream constructor reads it
            // back as sequence.
            if (this.role != 0) {
                this.buffer.write(0);
            } else {
                this.buffer.write(1);
            }
            // Certificate and suites are encoded only for role 0, so certificate must be non-null
            // for that role.
            if (this.role == 0) {
                byte[] gettingPaddedMessage = new byte[n];
                encoded = this.certificate.getEncoded();
                certLength = encoded.length;
                for (int i = 0; i < this.cipherSuites.length; ++i) {
                    // Suites are gathered in baos first so their byte total (3 per suite, e.g. 2
                    // suites give 6) is known when the length header is written.
                    EncodingUtil.writeUint24(MapCipher.mapCipherToSSL2(this.cipherSuites[i].getId()), baos);
                }
            }
            this.buffer.write(this.sessionId.toBytes());
            EncodingUtil.writeUint16(certLength, this.buffer);
            EncodingUtil.writeUint16(baos.size(), this.buffer);
            EncodingUtil.writeUint16(this.payload.length, this.buffer);
            // Bodies follow in the order certificate, suites, payload, matching the reader.
            if (certLength != 0) {
                this.buffer.write(encoded);
            }
            if (baos.size() != 0) {
                this.buffer.write(baos.toByteArray());
            }
            this.buffer.write(this.payload);
        }
        catch (Exception ex) {
            // A message that could not be fully encoded must not be sent.
            throw new IllegalStateException("Unable to build certificate message", ex);
        }
    }
}
