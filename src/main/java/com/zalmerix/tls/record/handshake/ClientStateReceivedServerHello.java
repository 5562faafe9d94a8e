/*
 * Client state after ServerHello that waits for a Finished message (type 20). On Finished, it
 * changes the cipher spec, builds its own Finished from handler.getVerifyData(true), then writes
 * and flushes it. It then switches to ClientStateNoHandshake and completes the handshake. Any
 * other message type draws fatal alert 10.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

final class ClientStateReceivedServerHello extends HandshakeState implements
	CryptoNames {

	ClientStateReceivedServerHello(final HandshakeHandler handler) {
		super(handler);
	}

	void handle(final HandshakeMessage message) throws IOException,
		NoSuchAlgorithmException, InvalidKeyException, SignatureException,
		HandshakeWouldBlockException {
		switch (message.getHandshakeType()) {

			case 20:

				if (handler.returnDebugFlag()) {
					handler.getConnectionImpl().log(0, this, "FINISHED \nEnd");
					handler
						.getConnectionImpl()
						.log(0, this, "Type: FINISHED ");
				}

				// FINISHED
				// COMPLETE THE HANDSHAKE CYCLE

				handler.changeCipherSpec();
				MessageFinished finished = new MessageFinished(handler,
					this.handler.getVerifyData(true));
				handler.write(finished);
				handler.flush();
				// The next state is set before completeHandshake, so anything processed afterwards
				// is handled by the no-handshake state.
				handler.setState(new ClientStateNoHandshake(handler));
				handler.completeHandshake();
				break;

			default:
				handler.fireAlert(Alert.FATAL,
					10,
					"Unexpected Message After ServerHello Received.");
		}

	}

}
