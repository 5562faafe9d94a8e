package com.zalmerix.tls.event;

import com.zalmerix.tls.TLSConnection;

import java.util.EventObject;

/**
 * This is passed to HandshakeCompletedHandler's callback method when the
 * handshake is complete.
 */
public final class TLSHandshakeCompletedEvent extends EventObject {
    private TLSConnection connection;

    /*
     * Constructor
     *
     * @param source Connection associated with this event.
     */
    public TLSHandshakeCompletedEvent(TLSConnection source) {
        // EventObject keeps the source as Object; the typed copy lets getConnection return it
        // without a cast.
        super(source);
        connection = source;
    }

    /**
     * @return the connection associated with this event.
     */
    public TLSConnection getConnection() {
        return connection;
    }

}
