package com.zalmerix.tls.handshake;

import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.TLSKeyAgreement;
import com.zalmerix.tls.provider.keys.DhPublicKeyImpl;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import javax.crypto.interfaces.DHPrivateKey;

/**
 * Server state after ServerHelloDone: takes the client's Certificate (11) when one was asked for,
 * then its ClientKeyExchange (16), from which the master secret and keys are made; the client's
 * CertificateVerify and Finished come next.
 */
final class ServerCertificateHandler extends HandshakeState {

    /** The RSA key that decrypts the premaster secret, or the server's DH / ECDH private key. */
    private final PrivateKey key;

    private X509Certificate[] clientCertificates;

    ServerCertificateHandler(HandshakeContext context, PrivateKey key) {
        super(context);
        this.key = key;
    }

    void processMessage(HandshakeMessage message)
            throws IOException, NoSuchAlgorithmException, InvalidKeyException, TLSAlertException {
        switch (message.getType()) {
            case 11:
                X509Certificate[] certs = ((CertificateMessage2) message).getCertificates();
                if (!connectionContext.getPeerInfo().checkChain(certs, connectionContext.getCipherSuite().getName(),
                        connectionContext.getConnectionVersion(), connectionContext.getConnection().getCertificateCallback())) {
                    if (certs.length > 0 || connectionContext.needsClientAuth()) {
                        // bad_certificate, or handshake_failure for a missing one
                        connectionContext.sendAlert(2, certs.length > 0 ? 42 : 40);
                        return;
                    }
                }
                if (certs.length > 0) {
                    clientCertificates = certs;
                    connectionContext.getSessionInfo().setPeerCertificates(certs);
                }
                break;
            case 16:
                if (clientCertificates == null && connectionContext.needsClientAuth()) {
                    connectionContext.sendAlert(2, 40);
                    return;
                }
                connectionContext.setPreMasterSecret(premasterSecret(message));
                connectionContext.computeMasterSecret();
                connectionContext.createKeyMaterial();
                try {
                    connectionContext.setState(new ClientFinishHandler(connectionContext, clientCertificates,
                            connectionContext.cloneMd5State(), connectionContext.cloneShaState()));
                } catch (CloneNotSupportedException e) {
                    connectionContext.sendHandshakeFailure();
                }
                break;
            default:
                // unexpected_message
                connectionContext.sendAlert(2, 10);
        }
    }

    private byte[] premasterSecret(HandshakeMessage message)
            throws NoSuchAlgorithmException, InvalidKeyException {
        int keyExchange = connectionContext.getCipherSuite().getBlockLength();
        if (keyExchange == 6 || keyExchange == 7 || keyExchange == 8) {
            byte[] encrypted = ((RsaKeyExchangeMessage) message).getEncryptedPreMaster();
            byte[] secret = null;
            try {
                CipherBase rsa = CipherBase.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(CipherBase.DECRYPT_MODE, key, TLSConfig.getSecureRandom());
                secret = rsa.doFinal(encrypted, 0, encrypted.length);
            } catch (RuntimeException e) {
                secret = null;
            }
            ProtocolVersion offered = connectionContext.getPendingSecurity();
            if (secret == null || secret.length != 48 || offered == null
                    || secret[0] != offered.getMajor() || secret[1] != offered.getMinor()) {
                // a bad premaster secret is replaced by a random one (RFC 2246 section 7.4.7.1),
                // so the handshake fails at the Finished messages
                secret = new byte[48];
                TLSConfig.getSecureRandom().nextBytes(secret);
            }
            return secret;
        }
        TLSKeyAgreement agreement;
        if (keyExchange == 5 || keyExchange == 12) {
            agreement = TLSKeyAgreement.getInstance("ECDH");
            agreement.init(key, TLSConfig.getSecureRandom());
            agreement.doPhase(((KeyExchangeMessage2) message).getKey(), true);
        } else {
            DHPrivateKey dh = (DHPrivateKey) key;
            agreement = TLSKeyAgreement.getInstance("DiffieHellman");
            agreement.init(key, TLSConfig.getSecureRandom());
            agreement.doPhase(new DhPublicKeyImpl(((KeyExchangeMessage3) message).getValue(),
                    dh.getParams().getP(), dh.getParams().getG()), true);
        }
        return agreement.generateSecret();
    }
}
