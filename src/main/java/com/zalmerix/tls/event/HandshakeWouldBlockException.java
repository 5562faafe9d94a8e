package com.zalmerix.tls.event;

/**
 * Thrown when the handshake cannot go on without blocking on the underlying
 * (non-blocking) I/O; the caller retries once the transport is ready. It is
 * not an IOException, so callers that catch IOException first still see it
 * on its own.
 */
public class HandshakeWouldBlockException extends Exception {

    /**
     * Constructor.
     * @param message The message.
     */
    public HandshakeWouldBlockException(String message) {
        super(message);
    }
}
