/*
 * Client handshake state used while no handshake is running. Only handshake type 0 is accepted. It
 * starts a new handshake when the connection permits renegotiation. Otherwise it sends warning
 * alert 100, except under SSL 3.0, where the request is only logged and ignored. Every other
 * handshake type gets fatal alert 10. isInHandshake reports false for this state.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;

final class ClientStateNoHandshake extends HandshakeState {

	ClientStateNoHandshake(final HandshakeHandler handler) {
		super(handler);
	}

	void handle(final HandshakeMessage message) throws IOException,
		HandshakeWouldBlockException {
		handler.getPendingSessionID();
		switch (message.getHandshakeType()) {
			case 0:
				/**
				 * Hello request from the server: start a new handshake if
				 * renegotiation is permitted; otherwise ignore it under SSL 3.0
				 * or answer with a no_renegotiation warning.
				 */
				TLSConnectionImpl connection = handler.getConnectionImpl();
				// Permission comes from the connection, so a hello request never starts a
				// handshake when renegotiation is off.
				if (connection.isAttemptingRenegotiationPermitted()) {
					// the server wants it, send a handshake start
					SSLLog.log(3, this,
						"Attempting to start handshake at server's request");
					handler.startHandshake();

				}
				else {
					ProtocolVersion protocol = connection.getProtocolVersion();
					// Only SSL 3.0 stays silent; every other protocol version gets the warning.
					if (!protocol.equals(ProtocolVersions.SSL30)) {
						SSLLog.log(3, this,
							"Sending no renegotiation alert to the server");
						handler
							.fireAlert(
								Alert.WARNING,
								100,
								"ClientState: Renegotiation is not permitted.");
					}
					else {
						SSLLog.log(3, this,
							"Ignoring hello request");
					}
				}
				break;
			// Any non-zero handshake type arriving in this state is answered with fatal alert 10.
			default:
				handler.fireAlert(Alert.FATAL,
					10,
					"ClientState: Unexpected Message During Handling NoHandshake Message.");
		}
	}

	public boolean isInHandshake() {
		return false;
	}
}
