package com.zalmerix.tls.event;

import com.zalmerix.tls.TLSConnection;

import java.util.EventObject;

/**
 * Handshake Completed event.
 */
public final class TLSHandshakeCompletedEvent extends EventObject {
    private TLSConnection connection;

    /**
     * Constructor.
     * @param connection TLSConnection for which the handshake was completed.
     */
    public TLSHandshakeCompletedEvent(TLSConnection connection)
    {
        // EventObject rejects a null source with IllegalArgumentException, so a null connection
        // fails here before the field is set.
        super(connection);
        this.connection = connection;
    }

    /**
     * Returns the TLSConnection for which the handshake was completed.
     * @return TLSConnection for which the handshake was completed.
     */
    public TLSConnection getConnection()
    {
        return connection;
    }
}
