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

    /** Lifetime of a stored session in milliseconds; 0 keeps sessions for ever. */
    private long sessionTTL = 0;

    /** Most sessions stored; 0 for no limit. */
    private long maxDBSize = 0;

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
        TLSSession session = (TLSSession) sessions.get(id);
        if (session != null && sessionTTL > 0
                && System.currentTimeMillis() - session.getCreationTime().getTime() > sessionTTL) {
            sessions.remove(id);
            return null;
        }
        return session;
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
        // A full cache stores no new key.
        if (maxDBSize > 0 && sessions.size() >= maxDBSize && !sessions.containsKey(id)) {
            return null;
        }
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

    public synchronized void setSessionTTL(long period) {
        sessionTTL = period;
    }

    public synchronized long getSessionTTL() {
        return sessionTTL;
    }

    public synchronized void setMaxDBSize(long maxDBSize) {
        this.maxDBSize = maxDBSize;
    }

    public synchronized long getMaxDBSize() {
        return maxDBSize;
    }
}
