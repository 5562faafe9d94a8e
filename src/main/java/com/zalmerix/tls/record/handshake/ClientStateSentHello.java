package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.extension.TLSRenegotiationIndicationExtension;
import com.zalmerix.tls.extension.TLSStatusRequestExtension;
import com.zalmerix.tls.extension.TLSStatusRequestV2Extension;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.record.handshake.ke.KeException;
import com.zalmerix.tls.record.handshake.ke.KeHandler;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * The client has sent its hello and waits for the server's answer: a TLS/SSL 3.0 ServerHello or
 * an SSL 2.0 SERVER-HELLO. It settles version, cipher suite, randoms, extensions and session,
 * then hands on: a resumed TLS session to ClientStateReceivedServerHello (which waits for the
 * server's Finished), a new one to TlsState (the server's certificate, key exchange, ... from the
 * ServerHello on), and SSL 2.0, once the client's CLIENT-FINISHED is sent, to
 * ClientStateSentFinished.
 */
final class ClientStateSentHello extends HandshakeState {

	ClientStateSentHello(final HandshakeHandler handler) {
		super(handler);
	}

	void handle(final HandshakeMessage message) throws IOException,
		NoSuchAlgorithmException, InvalidKeyException, SignatureException,
		HandshakeWouldBlockException {
		if (message instanceof MessageServerHello) {
			handleServerHello((MessageServerHello) message);
		}
		else if (message instanceof MessageServerHelloVersion2) {
			handleServerHelloVersion2((MessageServerHelloVersion2) message);
		}
		else if (message instanceof MessageHelloRequest) {
			// a hello request while negotiating is ignored (RFC 5246 7.4.1.1)
			SSLLog.log(3, this, "Ignoring hello request");
		}
		else {
			handler.fireAlert(Alert.FATAL, 10,
				"ClientState: Unexpected Message After ClientHello Sent.");
		}
	}

	/**
	 * TLS and SSL 3.0 ServerHello.
	 */
	private void handleServerHello(final MessageServerHello serverHello) throws IOException,
		NoSuchAlgorithmException, InvalidKeyException, SignatureException,
		HandshakeWouldBlockException {
		if (handler.returnDebugFlag()) {
			handler.getConnectionImpl().log(0, this, "SERVER HELLO \nEnd");
		}
		TLSConnectionImpl connection = handler.getConnectionImpl();

		// The server's version must lie in the range we offered: from the hello's record
		// version up to its protocol version.
		ProtocolVersion offered = handler.getHelloProtocol();
		ProtocolVersion version = serverHello.getProtocolVersion();
		if (version.getProtocolVer() > offered.getProtocolVer()
			|| version.getProtocolVer() < offered.getRecordVer()) {
			handler.fireAlert(Alert.FATAL, 70,
				"ClientState: Server protocol version " + version + " was not offered.");
			return;
		}
		version.resetRecord();
		handler.setProtocolVersion(version);
		handler.setServerRandom(serverHello.getRandom().getRandomBytes());

		// The suite must be one we offered, valid for the version.
		CipherSuite suite = CipherSuiteSupport.getCipherSuite(handler.getProtocolNumbers(),
			serverHello.getCipherSuiteTag());
		if (suite == null || !isOffered(suite) || !suite.validProtocol(version)) {
			handler.fireAlert(Alert.FATAL, 47,
				"ClientState: Server chose a cipher suite that was not offered: "
					+ serverHello.getCipherSuiteTag());
			return;
		}

		// Secure renegotiation: the server's renegotiation indication, checked by the policy
		// as the server checks the client's hello.
		TLSExtension[] tlsExt = serverHello.getTLSExtensions();
		TLSRenegotiationIndicationExtension ri = null;
		boolean statusAck = false;
		boolean statusV2Ack = false;
		for (int i = 0; tlsExt != null && i < tlsExt.length; i++) {
			if (tlsExt[i] instanceof TLSRenegotiationIndicationExtension) {
				ri = (TLSRenegotiationIndicationExtension) tlsExt[i];
			}
			statusAck |= tlsExt[i] instanceof TLSStatusRequestExtension;
			statusV2Ack |= tlsExt[i] instanceof TLSStatusRequestV2Extension;
		}
		if (connection.getNumberOfCompletedHandshakes() != 0) {
			TLSConnectionImpl.SeverityTypeMessage rej =
				connection.isRenegotiationHelloAcceptable(ri != null);
			if (rej != null) {
				SSLLog.log(3, this, "Rejecting server hello");
				handler.fireAlert(rej.severity, rej.type, rej.message);
				return;
			}
		}
		else if (!connection.isInitialHelloAcceptable(ri != null)) {
			handler.fireAlert(Alert.FATAL, 40, "Hello not acceptable");
			return;
		}
		if (ri != null) {
			if (Boolean.TRUE.equals(connection.isForceSkipVerifyDataCheck())) {
				SSLLog.log(3, this, "Skipping check on verify data");
			}
			else {
				// our last verify data followed by the server's; empty on the first handshake
				byte[] expected = handler.getLastClientAndServerVerifyData(false);
				if (expected == null) {
					expected = new byte[0];
				}
				if (!Arrays.equals(expected, ri.getVerifyData())) {
					SSLLog.log(0, this, "Renegotiation data does not match!");
					handler.fireAlert(Alert.FATAL, 40, "Server verify data mismatch");
					return;
				}
				SSLLog.log(3, this, "Server verify data as expected.");
			}
		}

		TLSSessionImpl session = handler.getPendingSession();
		SessionID serverSessionID = serverHello.getSessionID();
		if (!serverSessionID.isEmpty() && serverSessionID.equals(session.getSessionID())
			&& session.getMasterSecret() != null) {
			// The server resumes our session: same suite and version, keys from its master
			// secret; the server's ChangeCipherSpec and Finished come next.
			if (!suite.equals(session.getCipher())
				|| !version.equals(session.getProtocolVersion())) {
				handler.fireAlert(Alert.FATAL, 47,
					"ClientState: Resumed session with another cipher suite or version.");
				return;
			}
			handler.setPendingCipherSuite(suite);
			handler.setMasterSecret(session.getMasterSecret());
			handler.generateSecurityParameters();
			handler.setState(new ClientStateReceivedServerHello(handler));
			session.updateLastConnectionCreationTime();
			return;
		}

		// A new session under the server's session ID.
		TLSSessionImpl newSession = new TLSSessionImpl(session.getPeerID(),
			handler.getSessionDB(), serverSessionID);
		newSession.setCacheOn(session.getCacheOn());
		handler.setPendingSession(newSession);
		handler.setPendingCipherSuite(suite);

		// The key exchange of the negotiated suite (a new one for each full handshake) takes
		// the server's extensions, then the rest of the handshake in TlsState.
		handler.setKeHandler(null);
		KeHandler ke = handler.getKeHandler();
		if (ke == null) {
			handler.fireAlert(Alert.FATAL, 40,
				"ClientState: No key exchange for " + suite.getDescription());
			return;
		}
		if (tlsExt != null) {
			try {
				ke.processTLSExtension(tlsExt);
			}
			catch (KeException e) {
				SSLLog.log(1, this, e);
				handler.fireAlert(Alert.FATAL,
					e.getAlertCode() != -1 ? e.getAlertCode() : 40,
					"ClientState: Server hello extension refused. -" + e.toString());
				return;
			}
		}
		// certificate status is expected only where the server took our request
		if (!statusAck) {
			handler.setStatusRequest(false);
		}
		if (!statusV2Ack) {
			handler.setStatusRequestV2(false);
		}

		HandshakeState newState = new TlsState(handler);
		handler.setState(newState);
		newState.handle(serverHello);
	}

	/**
	 * SSL 2.0 SERVER-HELLO: on a session hit the keys come from the cached master key, else the
	 * client checks the server's certificate, picks a cipher and sends CLIENT-MASTER-KEY; then
	 * CLIENT-FINISHED under the new keys.
	 */
	private void handleServerHelloVersion2(final MessageServerHelloVersion2 serverHello)
		throws IOException, HandshakeWouldBlockException {
		if (handler.returnDebugFlag()) {
			handler.getConnectionImpl().log(0, this, "SSL2 SERVER HELLO \nEnd");
		}
		ProtocolVersion version = new ProtocolVersion(0, 2);
		handler.setProtocolVersion(version);

		byte[] connectionID = serverHello.getConnectionID();
		handler.setServerRandom(connectionID);

		TLSSessionImpl session = handler.getPendingSession();
		if (serverHello.getSession_ID_hit() != 0) {
			if (session.getSessionID().isEmpty() || session.getMasterSecret() == null
				|| session.getCipher() == null) {
				handleSSL2Error(1, Alert.FATAL, "Server resumed a session that was not offered.");
				return;
			}
			handler.setPendingCipherSuite(session.getCipher());
			handler.setMasterSecret(session.getMasterSecret());
			handler.generateSecurityParameters();
			session.updateLastConnectionCreationTime();
		}
		else {
			if (serverHello.getCertificateType() != 1) {
				handleSSL2Error(6, Alert.FATAL, "Unsupported server certificate type.");
				return;
			}
			X509Certificate certificate = serverHello.getCertificateChain();
			CipherSuite[] suites = serverHello.getCipherSuites();
			if (certificate == null) {
				handleSSL2Error(2, Alert.FATAL, "Server sent no certificate.");
				return;
			}
			if (suites == null || suites.length == 0) {
				handleSSL2Error(1, Alert.FATAL, "No SSL2 cipher suite in common with the server.");
				return;
			}
			CipherSuite suite = suites[0];

			TLSSessionImpl newSession = new TLSSessionImpl(session.getPeerID(),
				handler.getSessionDB(), new SessionID());
			newSession.setCacheOn(session.getCacheOn());
			handler.setPendingSession(newSession);
			handler.setPendingCipherSuite(suite);

			X509Certificate[] chain = new X509Certificate[] { certificate };
			CertificateSupport certsupp = handler.getCertificateSupport();
			if (!certsupp.isServerTrusted(chain, suite.getDescription(), version,
				handler.getConnectionImpl().getCertificateCallbackRef())) {
				handleSSL2Error(4, Alert.FATAL, "Certificate verification failed");
				return;
			}
			newSession.setVerifiedPeerCertChain(certsupp.getTrustManager().getVerifiedChain());
			newSession.setPeerCertChain(chain);
			handler.SetServerCertificate(certificate);

			// Writing the message makes the master key (sent in the clear); the keys follow.
			handler.write(new MessageClientMasterKey(handler, certificate.getPublicKey()));
			handler.generateSecurityParameters();
		}

		handler.write(new MessageFinishedVersion2(handler, 1, connectionID));
		handler.flush();
		handler.setState(new ClientStateSentFinished(handler));
	}

	private boolean isOffered(final CipherSuite suite) {
		CipherSuite[] offered = handler.getEnabledCipherSuites();
		for (int i = 0; i < offered.length; i++) {
			if (offered[i].equals(suite)) {
				return true;
			}
		}
		return false;
	}
}
