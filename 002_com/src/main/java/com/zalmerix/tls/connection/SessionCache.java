package com.zalmerix.tls.connection;

import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * SSL session cache.
 */

public final class SessionCache implements TLSSessionDB {

    /**
     * Hashtable rejects null keys and null values, so put and get with null throw
     * NullPointerException.
     */
    private Hashtable sessions = new Hashtable();

    /*
     * Returns the number of sessions in the cache.
     */

    public synchronized int count() {
        return sessions.size();
    }

    /*
     * do we have any active sessions?
     *
     */

    public synchronized boolean isEmpty() {
        return sessions.isEmpty();
    }

    /*
     * Lookup a session.
     */

    public synchronized TLSSession get(Serializable id) {
        return (TLSSession) sessions.get(id);
    }

    /*
     * Lookup a session.
     */

    public synchronized TLSSession get(byte[] bsessionId) {
        // Wrapping means two arrays with the same content find the same entry.
        return get(new SessionId(bsessionId));
    }

    /*
     * Lookup a session via the peer id..
     */
    public synchronized TLSSession getByPeerID(Serializable id) {
        Enumeration values = sessions.elements();
        while (values.hasMoreElements()) {
            TLSSession session = (TLSSession) values.nextElement();
            if (id.equals(session.getPeerID())) {
                return session;
            }
        }
        return null;
    }

    /*
     * Store a session.
     *
     */

    public synchronized TLSSession put(Serializable id, TLSSession session) {
        // Returns the session previously stored under id, or null if there was none.
        return (TLSSession) sessions.put(id, session);
    }

    /*
     * Store a session.
     *
     */

    public synchronized TLSSession put(byte[] bsessionId, TLSSession session) {
        return put(new SessionId(bsessionId), session);
    }

    /*
     * Remove a session.
     *
     */

    public synchronized TLSSession remove(Serializable id) {
        return (TLSSession) sessions.remove(id);
    }

    /*
     * Remove a session.
     *
     */
    public synchronized TLSSession remove(byte[] bsessionId) {
        return remove(new SessionId(bsessionId));
    }

    /*
     * Return all sessions.
     */

    public synchronized Enumeration getSessions() {
        // The enumeration is live over the table and is used outside this lock after return.
        // Changes made while iterating are not guarded here.
        return sessions.elements();
    }

    /*
     * Return all keys.
     */

    public synchronized Enumeration getKeys() {
        return sessions.keys();
    }

    /*
     * Clear all sessions.
     */
    public synchronized void clear() {
        sessions.clear();
    }
}
