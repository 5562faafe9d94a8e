/*
 * Client-side handshake state that handles a certificate request (13) and server hello done (14),
 * ignores type 0 and answers any other type with alert (2, 10). A certificate request is recorded
 * in the shared context as finished data and trusted issuers; on hello done that recorded data
 * decides whether a client certificate goes out. Hello done then drives the client flight:
 * optional certificate, key exchange chosen by the suite's block length, optional certificate
 * verify, change cipher spec and Finished, after which the context moves to ClientHandshakeState.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.keys.DhPublicKeyImpl;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

public final class ClientStateHandler extends HandshakeState implements AlgorithmConstants {
    /**
     * Cast to Key in the RSA branch and to DhPublicKeyImpl in the other key exchange branch, so
     * its runtime type must match the suite or a ClassCastException follows.
     */
    private Object key;
    /**
     * Used only in the RSA branch, where it must be a byte[].
     */
    private Object premasterSecret;

    public ClientStateHandler(HandshakeContext con, Object key, Object premasterSecret) {
        super(con);
        this.key = key;
        this.premasterSecret = premasterSecret;
    }

    @Override
    void processMessage(HandshakeMessage message) throws IOException, NoSuchAlgorithmException, InvalidKeyException, TLSAlertException {
        switch (message.getType()) {
            case 13: {
                // Trace output appears only when isCloseRequested is true.
                if (this.connectionContext.isCloseRequested()) {
                    System.out.println("CERTIFICATE_REQUEST \nEnd.");
                }
                int blockLength = this.connectionContext.getCipherSuite().getBlockLength();
                // Block lengths 1 and 9 reject a certificate request with alert (2, 10), leaving
                // finished data unset.
                if (blockLength == 1 || blockLength == 9) {
                    this.connectionContext.sendAlert(2, 10);
                    break;
                }
                CertificateRequestMessage crm = (CertificateRequestMessage)message;
                // Non-null certificate types later tell the hello-done branch that a client
                // certificate was requested.
                this.connectionContext.setFinishedData(crm.getCertificateTypes());
                this.connectionContext.setTrustedIssuers(crm.getCertificateAuthorities());
                break;
            }
            case 0: {
                break;
            }
            case 14: {
                if (this.connectionContext.isCloseRequested()) {
                    System.out.println("SERVER_HELLO_DONE \nEnd.");
                    System.out.print("\nType: CLIENT_KEY_EXCHANGE ");
                }
                if (this.connectionContext.getFinishedData() != null) {
                    CertificateRequestMessage.selectClientCertificate(this.connectionContext);
                    ProtocolVersion version = this.connectionContext.getConnectionVersion();
                    // On SSL3 with no certificate, warning alert (1, 41) is sent instead; other
                    // versions send CertificateMessage2 even with null certificates.
                    if (this.connectionContext.getPeerCertificates() == null && version.equals(ProtocolVersions.SSL3)) {
                        this.connectionContext.sendAlert(1, 41);
                    } else {
                        CertificateMessage2 certificateMessage = new CertificateMessage2(this.connectionContext.getPeerCertificates());
                        this.connectionContext.sendMessage(certificateMessage);
                    }
                }
                int blockLength = this.connectionContext.getCipherSuite().getBlockLength();
                // Block length 7 or 8 selects RSA: the premaster secret is encrypted with the key
                // in mode 1 using the configured SecureRandom.
                if (blockLength == 7 || blockLength == 8) {
                    Key key = (Key)this.key;
                    byte[] premaster = (byte[])this.premasterSecret;
                    CipherBase c = CipherBase.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(1, key, TLSConfig.getSecureRandom());
                    byte[] encryptedPreMasterSecret = c.doFinal(premaster, 0, premaster.length);
                    RsaKeyExchangeMessage rsaMessage = new RsaKeyExchangeMessage(encryptedPreMasterSecret, this.connectionContext.getConnectionVersion());
                    this.connectionContext.sendMessage(rsaMessage);
                } else if (blockLength != 1 && blockLength != 9 && blockLength != 2 && blockLength != 3 && blockLength != 10 && blockLength != 11 && blockLength != 4) {
                    this.connectionContext.sendHandshakeFailure();
                } else {
                    KeyExchangeMessage3 keyExchangeMessage = new KeyExchangeMessage3(((DhPublicKeyImpl)this.key).getPublicValue());
                    this.connectionContext.sendMessage(keyExchangeMessage);
                }
                // Certificate verify is sent only when a certificate exists, and after the key
                // exchange message.
                if (this.connectionContext.getPeerCertificates() != null) {
                    CertificateVerify certificateVerifyMessage = new CertificateVerify(this.connectionContext);
                    this.connectionContext.sendMessage(certificateVerifyMessage);
                }
                this.connectionContext.sendServerChangeCipherSpec();
                FinishedMessage finishedMessage = new FinishedMessage(this.connectionContext.computeFinishedVerifyData(true));
                if (this.connectionContext.isCloseRequested()) {
                    System.out.print("Type: FINISHED ");
                }
                this.connectionContext.sendMessage(finishedMessage);
                this.connectionContext.flushOutput();
                ClientHandshakeState state = new ClientHandshakeState(this.connectionContext);
                // Later messages are handled by ClientHandshakeState.
                this.connectionContext.setState(state);
                break;
            }
            default: {
                this.connectionContext.sendAlert(2, 10);
            }
        }
    }
}
