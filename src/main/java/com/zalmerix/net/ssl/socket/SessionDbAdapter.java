/*
 * Lets a public-API SessionDB act as the TLS layer's session database. Sessions are stored wrapped
 * in a new SessionWrapper and unwrapped on the way out. This means every session the SessionDB
 * returns must be a SessionWrapper, or the cast throws ClassCastException. A null from the
 * SessionDB passes through as null. Emptiness checks, key listing and clearing go to the SessionDB
 * unchanged.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.SSLSession;
import com.zalmerix.net.ssl.SessionDB;
import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.connection.TLSSessionImpl;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public final class SessionDbAdapter implements TLSSessionDB {
    SessionDB sessionDb;

    public SessionDbAdapter( SessionDB db ) {
        this.sessionDb = db;
    }

    public boolean isEmpty() {
        return sessionDb.isEmpty( );
    }
    public TLSSession get(Serializable value) {
        SSLSession session = sessionDb.get( value );
        if( session == null ) return null;
        // Unwraps the stored wrapper to give the TLS layer back its own session object.
        return (( SessionWrapper )session).getTlsSession();
    }
    public TLSSession get(byte[] value) {
        SSLSession session = sessionDb.get( value );
        if( session == null ) return null;
        return (( SessionWrapper )session).getTlsSession();
    }
    public TLSSession getByPeerID(Serializable value) {
        SSLSession session = sessionDb.getByPeerID( value );
        if( session == null ) return null;
        return (( SessionWrapper )session).getTlsSession();
    }
    public TLSSession put(Serializable value, TLSSession session) {
        // The incoming session must be a TLSSessionImpl for the cast to pass. The result is the
        // session that was replaced, unwrapped, or null when the key was new.
        SSLSession old = sessionDb.put( value, new SessionWrapper(( TLSSessionImpl )session) );
        if( old == null ) return null;
        return (( SessionWrapper )old).getTlsSession();
    }
    public TLSSession put(byte[] value, TLSSession session) {
        // Same as the Serializable-key put, but keyed by the raw id bytes.
        SSLSession old = sessionDb.put( value, new SessionWrapper(( TLSSessionImpl )session) );
        if( old == null ) return null;
        return (( SessionWrapper )old).getTlsSession();
    }
    public TLSSession remove(Serializable value) {
        SSLSession session = sessionDb.remove( value );
        if( session == null ) return null;
        return (( SessionWrapper )session).getTlsSession();
    }

    public TLSSession remove(byte[] value) {
        SSLSession session = sessionDb.remove( value );
        if( session == null ) return null;
        return (( SessionWrapper )session).getTlsSession();
    }

    public Enumeration getSessions() {
        Enumeration elements = sessionDb.getSessions();
        // Copies the unwrapped sessions into a new Vector, so the caller sees a snapshot. Every
        // element must be a SessionWrapper.
        Vector result = new Vector();
        while( elements.hasMoreElements() ) {
            result.addElement((( SessionWrapper )elements.nextElement()).getTlsSession());
        }
        return result.elements();
    }

    public Enumeration getKeys() {
        // Keys are passed through as the SessionDB holds them, whatever their types.
        return sessionDb.getKeys();
    }
    public void clear() {
        sessionDb.clear();
    }

    // A SessionDB keeps its sessions as it likes; it has no lifetime or size setting to pass on.

    public void setSessionTTL(long period) {
        throw new UnsupportedOperationException("session TTL of a SessionDB");
    }

    public long getSessionTTL() {
        throw new UnsupportedOperationException("session TTL of a SessionDB");
    }

    public void setMaxDBSize(long maxDBSize) {
        throw new UnsupportedOperationException("size limit of a SessionDB");
    }

    public long getMaxDBSize() {
        throw new UnsupportedOperationException("size limit of a SessionDB");
    }
}
