/*
 * Handles the last message a server expects in the handshake: Finished completes the handshake and
 * moves the context to a ServerHandshake state, and any other type sends a fatal alert.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.protocol.alert.Alert;

import java.io.IOException;

public final class ServerHandshakeState extends HandshakeState {

    ServerHandshakeState(HandshakeContext context) {
	    super(context);
    }

    void processMessage(HandshakeMessage message) throws IOException, TLSAlertException {
		Alert alert;
	    switch(message.getType()) {
		    case 20 : // Finished
			    if (connectionContext.isCloseRequested()) {
				    System.out.println("FINISHED \nEnd.");
			    }
				connectionContext.completeHandshake();
			    connectionContext.setState(new ServerHandshake(connectionContext));
			    break;

		    default :
			    // unexpected_message
			    alert = new Alert(Alert.LEVEL_FATAL, 10);
			    connectionContext.sendAlertMessage(alert);
	    }
    }
}
