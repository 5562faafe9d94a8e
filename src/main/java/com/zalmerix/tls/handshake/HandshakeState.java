/*
 * Base for the states that HandshakeContext keeps as its current state; it receives each incoming
 * non-alert message through processMessage and shares the owning context with its subclasses.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.event.TLSAlertException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

abstract class HandshakeState implements TlsConstants {
    protected HandshakeContext connectionContext;

    HandshakeState(HandshakeContext context) {
        this.connectionContext = context;
    }

    abstract void processMessage(HandshakeMessage message) throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, TLSAlertException;

    /**
     * Sends the alert as a handshake message, so it is hashed, flushes it, and then raises it
     * through sendFatalAlert, which acts only when level is 2.
     */
    void sendAlertAndFlush(int description, int level) throws IOException, TLSAlertException {
        AlertMessage alert = new AlertMessage(description);
        this.connectionContext.sendMessage(alert);
        this.connectionContext.flushOutput();
        this.connectionContext.sendFatalAlert(level, description);
    }
}
