package com.zalmerix.tls.handshake;

import com.zalmerix.tls.connection.KeyManager;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Vector;
import javax.security.auth.x500.X500Principal;

/**
 * CertificateRequest (type 13): the certificate types the server takes and the names of the
 * certificate authorities it trusts (RFC 2246 section 7.4.4).
 */
final class CertificateRequestMessage extends HandshakeMessage {

    private byte[] certificateTypes;

    private Principal[] authorities;

    CertificateRequestMessage(Principal[] authorities, byte[] certificateTypes) {
        this.authorities = authorities;
        this.certificateTypes = certificateTypes;
    }

    CertificateRequestMessage(InputStream in) throws IOException {
        certificateTypes = EncodingUtil.readVector8(in);
        byte[] names = EncodingUtil.readVector16(in, maxBufferSize * 4);
        if (certificateTypes == null || names == null) {
            throw new IOException();
        }
        Vector list = new Vector();
        ByteArrayInputStream nameIn = new ByteArrayInputStream(names);
        while (nameIn.available() > 0) {
            byte[] der = EncodingUtil.readVector16(nameIn, names.length);
            if (der == null) {
                throw new IOException();
            }
            try {
                list.addElement(new X500Principal(der));
            } catch (IllegalArgumentException e) {
                throw new IOException(e.getMessage());
            }
        }
        authorities = new Principal[list.size()];
        list.copyInto(authorities);
    }

    void build() {
        initBufferWithHeader(256);
        try {
            EncodingUtil.writeVector8(certificateTypes, buffer);
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            for (int i = 0; i < authorities.length; i++) {
                EncodingUtil.writeVector16(new X500Principal(authorities[i].getName()).getEncoded(), names);
            }
            EncodingUtil.writeVector16(names.toByteArray(), buffer);
        } catch (IOException e) {
        }
    }

    byte[] getCertificateTypes() {
        return certificateTypes;
    }

    Principal[] getCertificateAuthorities() {
        return authorities;
    }

    int getType() {
        return 13;
    }

    /**
     * Picks the local chain to send for the server's request: the first type the server named
     * for which a chain is held (1 RSA, 2 DSS, 5 ECDSA, 6 RSA-signed EC key, 7 ECDSA-signed EC
     * key, the last two for fixed ECDH), issued under one of the named authorities when any are
     * named; none leaves the context without a chain.
     */
    static void selectClientCertificate(HandshakeContext context) {
        byte[] types = context.getFinishedData();
        Principal[] issuers = context.getTrustedIssuers();
        KeyManager keys = context.getPeerInfo();
        context.setPeerCertificates(null);
        for (int i = 0; i < types.length; i++) {
            String kind;
            switch (types[i]) {
                case 1:
                    kind = "RSA";
                    break;
                case 2:
                    kind = "DSA";
                    break;
                case 5:
                case 7:
                    kind = "ECDSA";
                    break;
                case 6:
                    kind = "HYBRID";
                    break;
                default:
                    continue;
            }
            for (int n = 0; ; n++) {
                X509Certificate[] chain = keys.getCertificateChain(kind, n);
                if (chain == null) {
                    break;
                }
                if (issuedUnder(chain, issuers)) {
                    context.setPeerCertificates(chain);
                    context.setResumable(types[i] == 7);
                    context.setResumed(types[i] == 6);
                    return;
                }
            }
        }
    }

    private static boolean issuedUnder(X509Certificate[] chain, Principal[] issuers) {
        if (issuers == null || issuers.length == 0) {
            return true;
        }
        for (int i = 0; i < chain.length; i++) {
            for (int j = 0; j < issuers.length; j++) {
                if (chain[i].getIssuerX500Principal().equals(new X500Principal(issuers[j].getName()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
