package javax.net.ssl.impl;

import com.zalmerix.net.ssl.impl.SSLSessionImpl;
import com.zalmerix.tls.event.TLSHandshakeCompletedEvent;
import com.zalmerix.tls.event.TLSHandshakeCompletedListener;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

/**
 * Hands the engine's handshake-completed events on to a JSSE listener, as events of the socket
 * that registered it. Two shunts of the same listener are equal, so a listener can be removed
 * with a new shunt.
 */
final class HandshakeListenerShunt implements TLSHandshakeCompletedListener {

    private final HandshakeCompletedListener listener;
    private final SSLSocket socket;

    HandshakeListenerShunt(HandshakeCompletedListener listener, SSLSocket socket) {
        this.listener = listener;
        this.socket = socket;
    }

    public void handshakeCompleted(TLSHandshakeCompletedEvent event) {
        TLSSessionImpl session = (TLSSessionImpl) event.getConnection().getSession();
        listener.handshakeCompleted(new HandshakeCompletedEvent(socket, new SSLSessionImpl(session)));
    }

    public boolean equals(Object obj) {
        return (obj instanceof HandshakeListenerShunt) && listener.equals(((HandshakeListenerShunt) obj).listener);
    }

    public int hashCode() {
        return listener.hashCode();
    }
}
