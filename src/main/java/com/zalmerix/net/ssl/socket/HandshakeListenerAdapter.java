/*
 * Forwards completed handshakes from the TLS layer to a listener of the public handshake
 * interface. Each event is rebuilt around the owning socket and a new SessionWrapper for the
 * connection's session.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.HandshakeCompletedEvent;
import com.zalmerix.net.ssl.HandshakeCompletedListener;
import com.zalmerix.net.ssl.SSLSocket;
import com.zalmerix.tls.event.TLSHandshakeCompletedEvent;
import com.zalmerix.tls.event.TLSHandshakeCompletedListener;
import com.zalmerix.tls.connection.TLSSessionImpl;

public final class HandshakeListenerAdapter implements TLSHandshakeCompletedListener {
    private HandshakeCompletedListener listener;
    private SSLSocket socket;

    HandshakeListenerAdapter( HandshakeCompletedListener listener, SSLSocket socket ) {
        this.listener = listener;
        this.socket = socket;
    }

    public void handshakeCompleted( TLSHandshakeCompletedEvent event ) {
        // The cast requires the connection's session to be a TLSSessionImpl; any other type throws
        // ClassCastException here.
        TLSSessionImpl session = (TLSSessionImpl)event.getConnection().getSession();
        HandshakeCompletedEvent newEvent = new HandshakeCompletedEvent( socket, new SessionWrapper(session) );	
        this.listener.handshakeCompleted( newEvent );
    }

    /**
     * Compares the wrapped listeners, so a new adapter for the same listener removes the one added.
     */
    public boolean equals( Object obj ) {
        if( obj instanceof HandshakeListenerAdapter ) {
            return this.listener.equals( ((HandshakeListenerAdapter)obj).listener );
        }
        // Comparing with a bare listener also succeeds, so an adapter counts as equal to the
        // listener it wraps.
        return this.listener.equals( obj );
    }

    /**
     * The hash comes only from the wrapped listener, as equality does, so equal adapters hash
     * alike.
     */
    public int hashCode() {
        return this.listener.hashCode();
    }

}
