/*
 * Handshake state that processes a peer certificate (11), a key exchange message (12) and Finished
 * (20), ignores type 0 and sends alert (2, 10) for any other type. A verified certificate chain is
 * stored in the session, and the first certificate's public key goes to a new
 * ClientKeyExchangeState, which becomes current. Type 12 is handed to a ClientKeyExchangeState
 * with no key, without changing the current state. Finished is answered with change cipher spec
 * and this side's Finished, then the handshake completes and the state resets to ServerHelloState.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.event.TLSAlertException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

final class ServerMessageHandler extends HandshakeState implements AlgorithmConstants {
    ServerMessageHandler(HandshakeContext con) {
        super(con);
    }

    void processMessage(HandshakeMessage message) throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, TLSAlertException {
        switch (message.getType()) {
            case 11: {
                if (this.connectionContext.isCloseRequested()) {
                    System.out.println("CERTIFICATE \nEnd.");
                }
                CertificateMessage2 cm = (CertificateMessage2)message;
                // Verification uses the suite name, the connection version and the connection's
                // certificate callback; on failure alert (2, 42) is sent and the state is left
                // unchanged.
                if (!this.connectionContext.getPeerInfo().verifyCertificates(cm.getCertificates(), this.connectionContext.getCipherSuite().getName(), this.connectionContext.getConnectionVersion(), this.connectionContext.getConnection().getCertificateCallback())) {
                    this.connectionContext.sendAlert(2, 42);
                    break;
                }
                this.connectionContext.getSessionInfo().setPeerCertificates(cm.getCertificates());
                if (this.connectionContext.getConnection().isCertChecking()) {
                    int certType = new ServerGatedCryptoCert(cm.getCertificates()).getSGCCertificateType(false);
                    // SGC types 1 and 2 set the flags to {true, false} only while the second flag
                    // is false, so a second flag already true is kept.
                    if ((certType == 1 || certType == 2) && !this.connectionContext.getRenegotiationFlags()[1]) {
                        this.connectionContext.setRenegotiationFlags(new boolean[]{true, false});
                    }
                }
                // The key comes from index 0, so the chain array must not be empty.
                X509Certificate cert = cm.getCertificates()[0];
                PublicKey poToCheck = cert.getPublicKey();
                boolean isDirect = false;
                // Only X509V3CertImpl reports the key-compressed flag; other certificate classes
                // leave it false.
                if (cert instanceof X509V3CertImpl) {
                    isDirect = ((X509V3CertImpl)cert).isKeyCompressed();
                }
                this.connectionContext.setState(new ClientKeyExchangeState(this.connectionContext, poToCheck, isDirect));
                break;
            }
            case 12: {
                // This state is built only to process the message and is not installed with
                // setState.
                ClientKeyExchangeState keyExchangeState = new ClientKeyExchangeState(this.connectionContext, null, false);
                keyExchangeState.processMessage(message);
                break;
            }
            case 0: {
                break;
            }
            case 20: {
                if (this.connectionContext.isCloseRequested()) {
                    System.out.println("FINISHED \nEnd.");
                    System.out.print("Type: FINISHED ");
                }
                this.connectionContext.sendServerChangeCipherSpec();
                FinishedMessage fm = new FinishedMessage(this.connectionContext.computeFinishedVerifyData(true));
                this.connectionContext.sendMessage(fm);
                this.connectionContext.flushOutput();
                // The handshake is completed before the reset, so the next handshake starts from
                // ServerHelloState.
                this.connectionContext.completeHandshake();
                this.connectionContext.setState(new ServerHelloState(this.connectionContext));
                break;
            }
            default: {
                this.connectionContext.sendAlert(2, 10);
            }
        }
    }
}
