/*
 * Exposes a TLS-layer session through the public session interface by delegating each call to the
 * wrapped TLSSessionImpl. Its own work is converting types: dates become milliseconds, the session
 * id becomes bytes, the protocol version becomes a string, and the peer id becomes a host. It also
 * sends bind and unbind events to values that are SSLSessionBindingListeners.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.SSLPeerUnverifiedException;
import com.zalmerix.net.ssl.SSLSessionBindingEvent;
import com.zalmerix.net.ssl.SSLSessionBindingListener;
import com.zalmerix.net.ssl.SSLSessionContext;
import com.zalmerix.net.ssl.SSLSessionExtension;
import com.zalmerix.tls.connection.TLSSessionImpl;

import java.security.cert.Certificate;

public final class SessionWrapper implements SSLSessionExtension {
    private TLSSessionImpl session;

    public SessionWrapper( TLSSessionImpl session ) {
        this.session = session;
    }

    public void invalidate() {
        this.session.invalidate();
    }

    public void putValue(String value1, Object value2) {
        if( value2 instanceof SSLSessionBindingListener ) {
            // The bound event goes out before the value is stored, so if valueBound throws,
            // nothing is stored. The event source is this wrapper, not the TLS session.
            SSLSessionBindingEvent event = new SSLSessionBindingEvent(this, value1);
            ((SSLSessionBindingListener)value2 ).valueBound( event );
        }
        session.putValue(value1, value2);
    }

    public void removeValue(String value) {
        Object objValue = session.removeValue(value);
        // Only a value that was actually removed and is a listener gets an event; the event is
        // sent through valueUnbound.
        if ( objValue instanceof SSLSessionBindingListener ) {
            SSLSessionBindingEvent event = new SSLSessionBindingEvent(this, value);
            ((SSLSessionBindingListener)objValue ).valueUnbound( event );
        }
    }

    public TLSSessionImpl getTlsSession( ) {
        return session;
    }
    public byte[] getId() {
        // The id bytes come from the session id object's getBytes.
        return session.getSessionId().getBytes();
    }
    public SSLSessionContext getSessionContext() {
        // Each call builds a new SessionContext over the database that owns this session.
        return new SessionContext( session.getSessionDB() );
    }
    public long getCreationTime() {
        return session.getCreationTime().getTime();
    }
    public long getLastAccessedTime() {
        // The last access time is taken as the time the session's most recent connection was
        // created.
        return session.getLastConnectionCreationTime().getTime();
    }
    public Object getValue(String name) {
        return session.getValue(name);
    }
    public String[] getValueNames() {
        return session.getValueNames(); 
    }
    public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
        return session.getPeerCertificates();
    }
    public String getCipherSuite() {
        return session.getCipherSuite();
    }
    /**
     * Returns the address part of the peer id, the "address:port" form built by the sockets.
     */
    public String getPeerHost() {
        String peerId = session.getPeerID().toString();
        // lastIndexOf keeps any colons inside the address. For example, "fe80::1:443" gives
        // "fe80::1", and an id with no colon is returned whole.
        int colon = peerId.lastIndexOf(':');
        return colon < 0 ? peerId : peerId.substring(0, colon);
    }
    public byte[] getMasterSecret() {
        return session.getMasterSecret();
    }
    public String getProtocolVersion( ) {
        return session.getProtocolVersion().toString();
    }
}
