package com.zalmerix.net.ssl.impl;

import com.zalmerix.net.ssl.SessionDB;
import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLSession;

/**
 * Wrapper for a SessionDB, which allows TLSSessions to be stored as if they
 * were SSLSessions.
 * This wrapper does a lot of conversions which is inefficient.  The useage
 * of the wrapper should be limited to TLSSessions, rather than being used
 * as a wrapper for all SSLSessions.
 */

public final class SessionDBWrapper implements TLSSessionDB {

    /** Implements the SessionDB interface but operates with SSLSession classes */
    SessionDB jsseDB;

    /**
     * Create a Wrapper for the SSL session database that interfaces to tls.
     * @param sessionDB Session DB
     *
     */
    public SessionDBWrapper(SessionDB sessionDB) {
        this.jsseDB = sessionDB;
    }

    /**
     * Are there no cached sessions in the store?
     * @return <code>true</code> if empty
     */
    public boolean isEmpty() {
        return jsseDB.isEmpty();
    }

    /**
     * Get a session from the current cache.
     * @param id An object identifying a cached session
     * @return The session cached under that id, or <code>null</code> if not found.
     */
    public TLSSession get(Serializable id) {
        // Every entry in the database must be an SSLSessionImpl, because the cast would fail for
        // any other SSLSession stored there.
        SSLSession res = jsseDB.get(id);
        if (res == null) {
            return null;
        }
        return ((SSLSessionImpl)res).getTLSSession();
    }

    /**
     * Get a session from the current cache.
     * @param id An object identifying a cached session
     * @return The session cached under that id, or <code>null</code> if not found.
     */
    public TLSSession get(byte id[]) {
        SSLSession res = jsseDB.get(id);
        if (res == null) {
            return null;
        }
        return ((SSLSessionImpl)res).getTLSSession();
    }

    /**
     * Retrieve a session based on the PeerID ( hostname:port_number )
     * @param peerID Host/port string representing the server connecting to.
     * @return The session stored for the Peer ID, or <code>null</code> if not found.
     */
    public TLSSession getByPeerID(Serializable peerID) {
        SSLSession res = jsseDB.getByPeerID(peerID);
        if (res == null) {
            return null;
        }
        return ((SSLSessionImpl)res).getTLSSession();
    }

    /**
     * Put a new session into the current cache.
     * @param id The id to store with this session.
     * @param s TLSsession that establishes this connection.
     * @return The old TLSsession stored in the cache under the specified id.
     */
    public TLSSession put(Serializable id, TLSSession s) {
        // The session must be a TLSSessionImpl; the previous entry, if any, is unwrapped to its
        // TLS session.
        SSLSession previousDBEntry = jsseDB.put(id,
                                      new SSLSessionImpl((TLSSessionImpl) s));

        if (previousDBEntry == null) {
            return null;
        }
        else {
            return ((SSLSessionImpl) previousDBEntry).getTLSSession();
        }
    }

    /**
     * Put a new session into the current cache.
     * @param id The id to store with this session.
     * @param s TLSsession that establishes this connection.
     * @return The old TLSsession stored in the cache under the specified id.
     */
    public TLSSession put(byte id[], TLSSession s) {
        SSLSession previousDBEntry = jsseDB.put(id,
                                      new SSLSessionImpl((TLSSessionImpl) s));

        if (previousDBEntry == null) {
            return null;
        }
        else {
            return ((SSLSessionImpl) previousDBEntry).getTLSSession();
        }
    }

    /**
     * Remove a session from the current cache.
     * @param id The id the session is stored under.
     * @return The TLSsession that was stored, if the id was valid and found.
     */
    public TLSSession remove(Serializable id) {
        SSLSession removeResult = jsseDB.remove(id);
        if (removeResult == null) {
            return null;
        }
        return ((SSLSessionImpl) removeResult).getTLSSession();
    }

    /**
     * Remove a session from the current cache.
     * @param id The id the session is stored under.
     * @return The TLSsession that was stored, if the id was valid and found.
     */
    public TLSSession remove(byte id[]) {
        SSLSession removeResult = jsseDB.remove(id);
        if (removeResult == null) {
            return null;
        }
        return ((SSLSessionImpl) removeResult).getTLSSession();
    }

    /**
     * Current sessions stored
     * @return an Enumeration of the stored sessions.
     */
    public Enumeration getSessions() {
        // Copies the sessions into a new Vector at call time, so later changes to the database are
        // not reflected in the returned enumeration.
        Enumeration e = jsseDB.getSessions();
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            SSLSession session = (SSLSession)e.nextElement();
            TLSSession tls = ((SSLSessionImpl)session).getTLSSession();
            v.addElement(tls);
        }
        return v.elements();
    }

    /**
     * Current keys stored
     * @return An Enumeration of the stored sessions' keys.
     */
    public Enumeration getKeys() {
        // Keys are passed through unchanged because only the values need converting.
        return jsseDB.getKeys();
    }

    /**
     * Remove all stored sessions.
     */
    public void clear() {
        jsseDB.clear();
    }

    /**
     * Set the time to live for this SessionDB, that is, how long sessions of this
     * SessionDB will expire.
     * @param ttlSeconds Time to live in seconds.
     */
    public void setSessionTTL(long ttlSeconds) {
        jsseDB.setSessionTTL(ttlSeconds);
    }

    /**
     * @return The time to live for this SessionDB.
     */
    public long getSessionTTL() {
        return jsseDB.getSessionTTL();
    }

    /**
     * Sets the maximum number of sessions to cache.
     * @param numSessions Max Number of sessions to cache
     */
    public void setMaxDBSize(long numSessions) {
        jsseDB.setMaxDBSize(numSessions);
    }

    /**
     * @return The maximum number of sessions to cache.
     */
    public long getMaxDBSize() {
        return jsseDB.getMaxDBSize();
    }

}
