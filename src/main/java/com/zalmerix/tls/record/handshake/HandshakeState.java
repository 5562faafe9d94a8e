package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.event.HandshakeWouldBlockException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

/**
 * The super class of each state is the Handshake Message Handler.
 */
abstract class HandshakeState implements HandshakeTypes {

	/** A reference to the HandshakeHandler object. */
	protected HandshakeHandler handler = null;

	/**
	 * Creates state and stores a reference to the HandshakeHandler object.
	 */
	HandshakeState(HandshakeHandler handler) {
		this.handler = handler;
	}

	/**
	 * Handles the HandshakeMessage and sets up the next state, until the handshake is complete.
	 */
	abstract void handle(HandshakeMessage message) throws IOException, NoSuchAlgorithmException,
		InvalidKeyException, SignatureException, HandshakeWouldBlockException;

	/**
	 * Sends an SSL2 ERROR message to the peer and flushes it before passing the failure to the
	 * handler, so the peer gets the error before local handling runs. Note the handler call takes
	 * Level before Event, the reverse of this method's parameter order.
	 */
	void handleSSL2Error(int Event, int Level, String description) throws IOException, HandshakeWouldBlockException {
		HandshakeMessage error = new MessageSSL2Error(handler, Event);
		handler.write(error);
		handler.flush();
		handler.handleSSL2Error(Level, Event, description);
	}

	/**
	 * States return true unless overridden.
	 */
	public boolean isInHandshake() {
		// Only a state that overrides this reports the handshake as finished; every other state
		// counts as still handshaking.
		return true;
	}
}
