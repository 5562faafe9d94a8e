/*
 * SSL 2.0 client state after the server-verify step, accepting server-finished (6) and
 * request-certificate (7). Type 6 stores a 16-byte session id in the pending session and finishes
 * the handshake. Type 7 picks an RSA client key from the key manager and answers with a client
 * certificate message built from the challenge, the first certificate of the chain and the private
 * key. Any other type raises the SSL 2.0 error for resource message "137".
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

final class ClientStateReceivedServerVerify extends HandshakeState {

	public ClientStateReceivedServerVerify(final HandshakeHandler handler) {
		super(handler);
	}

	void handle(final HandshakeMessage message) throws IOException,
		HandshakeWouldBlockException {
		switch (message.getHandshakeType()) {

			case 6:

				if (handler.returnDebugFlag()) {
					handler.getConnectionImpl().log(0, this,
						"SERVER FINISHED");
				}

				MessageFinishedVersion2 serverFinished = (MessageFinishedVersion2) message;

				byte[] sessid = serverFinished.getID();
				// Only session ids of length 0 or 16 pass; an 8-byte id, for example, raises the
				// error.
				if (sessid.length != 0 && sessid.length != 16) {
					handler.fireSSL2ErrorException(Resources
						.getMessage("34"));
				}

				// An empty id leaves the pending session id unchanged.
				if (sessid.length == 16) {

					handler.getPendingSessionID().setID(sessid);
				}

				handler.setState(new ClientStateNoHandshake(handler));
				handler.completeHandshake();
				break;

			case 7:

				if (handler.returnDebugFlag()) {
					handler.getConnectionImpl().log(0, this,
						"REQUEST CERTIFICATE");
				}

				MessageRequestCertificate requestCertificate = (MessageRequestCertificate) message;

				byte[] certChallenge = requestCertificate
					.getCertificate_Challenge();
				int authenticateType = requestCertificate
					.getAuthenticateType();

				// Authentication type 1 is the only one accepted.
				if ((authenticateType != 1)
					|| (certChallenge.length < 16 && certChallenge.length > 32)) {
					handler.fireSSL2ErrorException(Resources
						.getMessage("34"));
				}

				try {

					// Only RSA client keys are requested, with no issuer list and no socket.
					String[] keyAlgos = { "RSA" };
					String alias = handler.getKeyManager().chooseClientAlias(
						keyAlgos, null, null);

					X509Certificate[] clientCert = handler
						.getKeyManager().getCertificateChain(alias);

					PrivateKey privKey = handler.getKeyManager()
						.getPrivateKey(alias);
					MessageClientCertificate clientCertificate = new MessageClientCertificate(
						handler, authenticateType, certChallenge,
						clientCert[0], privKey);

					handler.write(clientCertificate);
					handler.flush();
				} catch (Exception e) {

					this.handleSSL2Error(Alert.FATAL,
						1,
						"Message Construction failed. --" + e.toString());
				}
				break;

			default:
				handler.fireSSL2ErrorException(Resources
					.getMessage("137"));
		}
	}
}
