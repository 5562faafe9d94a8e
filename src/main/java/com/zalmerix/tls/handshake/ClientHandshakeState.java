/*
 * Handles the last handshake message a client expects. On SSL2 connections only SERVER-VERIFY is
 * accepted, and its payload must equal the tail of the context's finished data byte for byte. On
 * other versions only Finished is accepted: it sets the state back to ServerHelloState and either
 * starts another round or completes the handshake, while any other type sends a fatal alert.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.protocol.alert.Alert;

import java.io.IOException;

final class ClientHandshakeState extends HandshakeState {

	public ClientHandshakeState(HandshakeContext connectionContext) {
		super(connectionContext);
	}

	void processMessage(HandshakeMessage message) throws IOException, TLSAlertException {
		// SSLv2 connections expect a SERVER-VERIFY message here
		if(connectionContext.getConnectionVersion().equals(ProtocolVersions.SSL2)){
			handleServerVerify(message);
			return;
		}
		
		switch(message.getType()) {
			case 20 : // Finished
				if (connectionContext.isCloseRequested()) {
					System.out.println("FINISHED \nEnd.");
				}
				// The state is replaced before either branch, so a restarted round begins from
				// ServerHelloState.
				connectionContext.setState(new ServerHelloState(connectionContext));

				// Flag 0 set with flag 1 clear restarts the handshake with fresh hashes; every
				// other combination completes it.
				if((connectionContext.getRenegotiationFlags()[0]) && (!connectionContext.getRenegotiationFlags()[1])) {
					connectionContext.resetHashes();
					connectionContext.setProtocolVersion(connectionContext.getConnectionVersion());
					connectionContext.processHandshakeStep();
				} else {
					connectionContext.completeHandshake();
				}
				break;
			default :
				// unexpected_message
				connectionContext.sendAlert(Alert.LEVEL_FATAL, 10);
				break;
		}
	}
	
	void handleServerVerify(HandshakeMessage message) throws IOException, TLSAlertException {
		switch(message.getType()) {
			case 5 : // SERVER-VERIFY
				if (connectionContext.isCloseRequested()) {
					System.out.println("SERVER VERIFY");
				}
				CookieMessage serverVerify = (CookieMessage)message;
				// The comparison length is the context's IV length, taken from the end of the
				// finished data: with an 8-byte IV and 24 bytes of finished data, bytes 16 to 23
				// are compared.
				int bytesRequired = connectionContext.getIvLength();
				byte[] referenceVerify = new byte[bytesRequired];
				byte[] currentVerify = serverVerify.getPayload();
				
				byte[] finished = connectionContext.getFinishedData();
				System.arraycopy(finished,finished.length-bytesRequired,referenceVerify,0,bytesRequired);
				
				boolean verified = true;
				if (currentVerify.length == bytesRequired) {
					for (int i=0; i<bytesRequired; i++) {
						if (currentVerify[i] != referenceVerify[i]) {
							verified = false;
							break;
						}
					}
				} else {
					verified = false;
				}
				if (!verified) {
					connectionContext.throwProtocolError(Resources.getMessage("251"));
					return;
				}

				connectionContext.setState(new ServerMessageHandler2(connectionContext));
				break;
			default :
				connectionContext.throwProtocolError(Resources.getMessage("137"));
				break;
		}
	}
}
