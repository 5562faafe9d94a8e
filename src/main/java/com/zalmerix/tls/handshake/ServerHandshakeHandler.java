package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;
import com.zalmerix.tls.event.TLSAlertException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

/**
 * SSL 2.0 server state after SERVER-HELLO: takes CLIENT-MASTER-KEY (2), answers with
 * SERVER-VERIFY, then takes CLIENT-FINISHED (3) and ends with SERVER-FINISHED (or asks for the
 * client's certificate first). A resumed session has no key, and expects CLIENT-FINISHED at once.
 */
final class ServerHandshakeHandler extends HandshakeState {

    private final PrivateKey key;

    private boolean verifySent;

    ServerHandshakeHandler(HandshakeContext context, PrivateKey key) {
        super(context);
        this.key = key;
    }

    ServerHandshakeHandler(HandshakeContext context) {
        this(context, null);
    }

    void processMessage(HandshakeMessage message)
            throws IOException, NoSuchAlgorithmException, InvalidKeyException, TLSAlertException {
        switch (message.getType()) {
            case 2:
                if (key == null) {
                    connectionContext.throwProtocolError(Resources.getMessage("137"));
                    return;
                }
                RsaClientKeyExchange masterKey = (RsaClientKeyExchange) message;
                connectionContext.setCipherSuite(CipherSuiteRegistry.getSuiteById(masterKey.getCipherSuite()));
                masterKey.decryptPremasterSecret(connectionContext, key);
                connectionContext.createKeyMaterial();
                sendServerVerify();
                break;
            case 3:
                sendServerVerify();
                byte[] connectionId = ((KeyExchangeMessage) message).getPayload();
                if (!connectionContext.regionsEqual(connectionId, 0, connectionId.length,
                        connectionContext.getServerRandom(), 0, connectionContext.getServerRandom().length)) {
                    connectionContext.throwProtocolError(Resources.getMessage("251"));
                    return;
                }
                if (connectionContext.needsClientAuth()) {
                    // REQUEST-CERTIFICATE: authentication type 1 (RSA/MD5) and a challenge
                    byte[] challenge = new HandshakeRandom(16).getRandomBytes();
                    connectionContext.sendMessage(new ServerRandomMessage(1, challenge));
                    connectionContext.flushOutput();
                    connectionContext.setState(new ClientCertificateState(connectionContext, challenge, 1));
                    return;
                }
                connectionContext.sendMessage(new KeyExchangeMessage(0, connectionContext.getHandshakeParams().getBytes()));
                connectionContext.flushOutput();
                connectionContext.completeHandshake();
                connectionContext.setState(new ServerHandshake(connectionContext));
                break;
            default:
                connectionContext.throwProtocolError(Resources.getMessage("137"));
        }
    }

    /** SERVER-VERIFY: the client's challenge, under the new keys. */
    private void sendServerVerify() throws IOException, TLSAlertException {
        if (!verifySent) {
            verifySent = true;
            connectionContext.sendMessage(new CookieMessage(connectionContext.getClientRandom()));
            connectionContext.flushOutput();
        }
    }
}
