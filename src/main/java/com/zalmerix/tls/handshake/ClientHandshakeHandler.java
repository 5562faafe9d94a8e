package com.zalmerix.tls.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.SessionId;
import com.zalmerix.tls.connection.TLSSessionImpl;
import com.zalmerix.tls.event.TLSAlertException;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Client state after the hello was sent: takes the server's answer, a ServerHello (type 2) or
 * the SSL 2.0 SERVER-HELLO (type 4), settles version, suite and session, and goes on to the
 * state that reads the server's certificate (or, for a resumed session, its Finished).
 */
final class ClientHandshakeHandler extends HandshakeState {

    ClientHandshakeHandler(HandshakeContext context) {
        super(context);
    }

    void processMessage(HandshakeMessage message) throws IOException, TLSAlertException {
        switch (message.getType()) {
            case 2:
                handleServerHello((ClientHelloMessage3) message);
                break;
            case 4:
                handleSsl2ServerHello((CertificateMessage) message);
                break;
            default:
                // unexpected_message
                connectionContext.sendAlert(2, 10);
        }
    }

    private void handleServerHello(ClientHelloMessage3 hello) throws IOException, TLSAlertException {
        ProtocolVersion offered = connectionContext.getProtocolVersion();
        ProtocolVersion chosen = hello.getVersion();
        boolean lower = chosen.getMajor() == 3 && chosen.getMinor() < offered.getMinor();
        if (!chosen.equals(offered) && !(lower && offered.isFallbackAllowed())) {
            // protocol_version
            connectionContext.sendAlert(2, 70);
            return;
        }
        chosen.resetSendVersion();
        connectionContext.setConnectionVersion(chosen);
        connectionContext.setSessionId(hello.getRandom().getBytes());

        CipherSuite suite = null;
        CipherSuite[] offeredSuites = connectionContext.getEnabledCipherSuites();
        for (int i = 0; i < offeredSuites.length; i++) {
            if (offeredSuites[i].getId() == hello.getLength()) {
                suite = offeredSuites[i];
            }
        }
        if (suite == null) {
            // illegal_parameter: a suite the client did not offer
            connectionContext.sendAlert(2, 47);
            return;
        }
        connectionContext.setCipherSuite(suite);

        TLSSessionImpl session = connectionContext.getSessionInfo();
        SessionId id = hello.getSessionId();
        if (!id.isEmpty() && id.equals(session.getSessionId()) && session.getMasterSecret() != null
                && suite.equals(session.getCipher())) {
            // the server resumes the cached session: its Finished comes next
            connectionContext.setMasterSecret(session.getMasterSecret());
            connectionContext.createKeyMaterial();
        } else {
            TLSSessionImpl fresh = new TLSSessionImpl(session.getPeerID(), connectionContext.getSessionDB(), id);
            fresh.setCacheable(session.isCacheable());
            connectionContext.setSessionInfo(fresh);
        }
        connectionContext.setState(new ServerMessageHandler(connectionContext));
    }

    /** SSL 2.0: the server's certificate, suites and connection id (or a session-id hit). */
    private void handleSsl2ServerHello(CertificateMessage hello) throws IOException, TLSAlertException {
        ProtocolVersion ssl2 = new ProtocolVersion("SSL2");
        connectionContext.setConnectionVersion(ssl2);
        byte[] challenge = connectionContext.getClientRandom();
        connectionContext.setSessionId(hello.getPayload());
        connectionContext.setFinishedData(challenge);
        TLSSessionImpl session = connectionContext.getSessionInfo();
        if (hello.getRole() != 0 && session.getMasterSecret() != null) {
            connectionContext.setCipherSuite(session.getCipher());
            connectionContext.setMasterSecret(session.getMasterSecret());
            connectionContext.createKeyMaterial();
        } else {
            X509Certificate cert = hello.getCertificate();
            CipherSuite[] suites = hello.getCipherSuites();
            if (cert == null || suites.length == 0) {
                sendAlertAndFlush(1, 2);
                return;
            }
            X509Certificate[] chain = {cert};
            if (!connectionContext.getPeerInfo().verifyCertificates(chain, suites[0].getName(), ssl2,
                    connectionContext.getConnection().getCertificateCallback())) {
                // SSL 2.0 BAD-CERTIFICATE
                sendAlertAndFlush(4, 2);
                return;
            }
            connectionContext.setCipherSuite(suites[0]);
            TLSSessionImpl fresh = new TLSSessionImpl(session.getPeerID(), connectionContext.getSessionDB(), new SessionId());
            fresh.setCacheable(session.isCacheable());
            fresh.setPeerCertificates(chain);
            connectionContext.setSessionInfo(fresh);
            // CLIENT-MASTER-KEY: building it makes the master key
            connectionContext.sendMessage(new RsaClientKeyExchange(connectionContext, cert.getPublicKey()));
            connectionContext.createKeyMaterial();
        }
        // CLIENT-FINISHED carries the connection id, under the new keys
        connectionContext.sendMessage(new KeyExchangeMessage(1, hello.getPayload()));
        connectionContext.flushOutput();
        connectionContext.setState(new ClientHandshakeState(connectionContext));
    }
}
