package com.zalmerix.tls.event;

import java.util.EventListener;

/**
 * Receives notice when a handshake on a connection has completed.
 */
public interface TLSHandshakeCompletedListener extends EventListener {

    /**
     * Invoked on the handshaking thread when a handshake completes.
     *
     * @param event the event naming the connection.
     */
    void handshakeCompleted(TLSHandshakeCompletedEvent event);
}
