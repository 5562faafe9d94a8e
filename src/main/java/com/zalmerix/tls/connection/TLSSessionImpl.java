package com.zalmerix.tls.connection;

import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

/**
 * The SSL session implementation class.
 */

public final class TLSSessionImpl
        implements TLSSession {
    /**
     * The session ID associated with the peer.
     */
    private SessionId sessionId = new SessionId();

    /**
     * The distinguish peer ID for lookup and saving of session.
     */
    private Serializable peerID;

    /**
     * Reference to the session database that maintains the session from which
     * this session is a part.
     */
    private TLSSessionDB sessionDB;

    /**
     * Peer certificate or <code>null</code> if peer was unauthenticated.
     */
    private X509Certificate[] peerCertificates = null;

    private X509Certificate[] localCertificates = null;

    /**
     * Session creation time.
     */
    private Date creationTime = new java.util.Date();

    /**
     * The last connection creation time
     */
    private Date lastConnectionTime;

    /**
     * Vector of session value names
     */
    private Vector valueNames = new Vector();

    /**
     * Vector of session objects stored in this session
     */
    private Vector valueObjects = new Vector();

    /**
     * Flag indicating cacheability.
     */
    private boolean cacheable = true;

    /**
     * Indicates session validity.
     */
    private boolean valid = true;

    /**
     * The master key associated with this session or connection.
     */
    private byte[] masterSecret;

    /**
     * The current cipher suite.
     */
    private com.zalmerix.tls.ciphersuite.CipherSuite cipherSuite;

    /**
     * Protocol version for this session.
     */
    private ProtocolVersion protocolVersion;

    /**
     * Constructs a <code>TLSSessionImpl</code> object from the necessary information
     * known to be a part of a session.
     *
     * @param peerID - An object that can uniquely identify the peer.
     * @param sessionDB - the session database.
     * @param sessionID - the session identifier.
     */
    public TLSSessionImpl(Serializable peerID,
                          TLSSessionDB sessionDB, SessionId sessionID) {
        // peerID and sessionID are two alternative cache keys. saveSession stores under one, while
        // invalidate and isResumable check both.
        this.peerID = peerID;
        this.sessionDB = sessionDB;
        this.sessionId = sessionID;
    }

    /**
     * Stores the association between <code>key</code> and an
     * <code>Object</code>.
     *
     * @param key   the key to lookup the <code>Object</code> in session.
     * @param value the value to be associated with <code>key</code>.
     */
    public void putValue(String key, Object value) {
        // Putting an existing key again replaces its value in place; a new key is appended.
        int idx = valueNames.indexOf(key);
        if (idx != -1) {
            valueObjects.setElementAt(value, idx);
            return;
        }
        valueNames.addElement(key);
        valueObjects.addElement(value);
    }

    /**
     * Removes the <code>Object</code> stored in this session by the
     * <code>Object</code> found at key <code>key</code>.
     *
     * @param key the key of the <code>Object</code> to be removed by in the
     *            session.
     */
    public Object removeValue(String key) {
        // The two vectors are kept index-aligned, so a name and its value are removed at the same
        // position.
        int idx = valueNames.indexOf(key);
        Object obj = null;
        if (idx != -1) {
            obj = valueObjects.elementAt(idx);
            valueNames.removeElementAt(idx);
            valueObjects.removeElementAt(idx);
        }
        return obj;
    }

    /**
     * Returns an array of string objects containing the names of all the
     * <code>Object</code> stored in this session.
     *
     * @return the names of all the <code>Object</code> stored in this
     * session.
     */
    public String[] getValueNames() {
        // Each name appears once.
        String names[] = new String[valueNames.size()];
        valueNames.copyInto(names);
        return names;
    }

    /**
     * Returns the <code>Object</code> stored in this session referenced by
     * <code>key</code> or <code>null</code> is no such key association
     * exists.
     *
     * @param key the key of the <code>Object</code> found in this session.
     * @return the <code>Object</code> stored in this session referenced by
     * <code>key</code> or <code>null</code> is no such key association
     * exists.
     */
    public Object getValue(String key) {
        int index = valueNames.indexOf(key);

        if (index != -1) {
            return valueObjects.elementAt(index);
        }
        return null;
    }

    /**
     * Controls storing the session in the database.
     *
     * @param b if <code>true</code> the session can be stored in the
     *          database.
     */
    public void setCacheable(boolean b) {
        cacheable = b;
    }

    /**
     * Returns <code>true</code> is session can be saved to the database.
     *
     * @return <code>true</code> is session can be saved to the database,
     * <code>false</code> otherwise.
     */
    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * Returns the time when this session was created.
     *
     * @return the time when this session was created.
     */
    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * Returns peer certificate chain.
     */
    public Certificate[] getPeerCertificates() {
        return peerCertificates;
    }

    /**
     * Sets the peer certificates.
     */
    public void setPeerCertificates(X509Certificate[] certs) {
        // Stores the caller's array without copying.
        peerCertificates = certs;
    }

    /** The chain this side sent, or null if it sent none. */
    public Certificate[] getLocalCertificates() {
        return localCertificates;
    }

    public void setLocalCertificates(X509Certificate[] certs) {
        localCertificates = certs;
    }

    /**
     * Returns reference to the session database that contains this session.
     */
    public TLSSessionDB getSessionDB() {
        return sessionDB;
    }

    /**
     * Invalidates this Session by removing this session from the session
     * cache.
     */
    public void invalidate() {
        // The session may be stored under either key, so both are removed. A null peerID makes the
        // Hashtable-backed SessionCache throw.
        sessionDB.remove(this.peerID);
        sessionDB.remove(this.sessionId);
    }

    /**
     * Determines whether or not this <code>SSLSession</code> can be resumed.
     * A session can only be resumed if it exists within the session database.
     *
     * @return <code>true</code> is the session can be resumed successfully,
     * <code>false</code> otherwise.
     */
    public boolean isResumable() {
        // True if an entry exists under either key, even if that entry is a different session
        // object.
        return sessionDB.get(peerID) != null || sessionDB.get(sessionId) != null;
    }

    /**
     * Stores this session in the session database if it is cacheable, keyed
     * by the peer ID when <code>usePeerID</code> is true and by the session
     * ID otherwise.
     *
     * @param usePeerID true if peerID is to be used for hashing.
     */
    public void saveSession(boolean usePeerID) {
        // A non-cacheable session is silently not stored.
        if (!cacheable) {
            return;
        }

        if (usePeerID) {
            sessionDB.put(peerID, this);
        } else {
            sessionDB.put(sessionId, this);
        }
    }

    /**
     * Returns the cipher suite for this session.
     *
     * @return the cipher suite for this session.
     */
    public String getCipherSuite() {
        // Throws NullPointerException until setCipherSuite has been called.
        return cipherSuite.getName();
    }

    /**
     * Returns the cipher suite for this session.
     *
     * @return the cipher suite for this session.
     */
    public com.zalmerix.tls.ciphersuite.CipherSuite getCipher() {
        return cipherSuite;
    }

    /**
     * Sets the cipher suite for this session.
     *
     * @param cipherSuite the cipher suite to set for this session.
     */
    public void setCipherSuite(com.zalmerix.tls.ciphersuite.CipherSuite
                                       cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    /**
     * Returns the time when this session was last used to create a connection.
     *
     * @return the last time this session was used to create a connection.
     */
    public Date getLastConnectionCreationTime() {
        // No method shown here assigns this field, so it stays null unless set elsewhere.
        return lastConnectionTime;
    }

    /**
     * Returns the identifier assigned to this session.
     *
     * @return the identifier assigned to this session.
     */
    public byte[] getID() {
        // Returns the SessionId's internal array, so changes through it affect the cache key.
        return this.sessionId.getBytes();
    }

    /**
     * Returns the session ID object.
     */
    public SessionId getSessionId() {
        return sessionId;
    }

    /*
     * Sets the session ID.
     */
    public void setSessionId(SessionId sessID) {
        this.sessionId = sessID;
    }

    /**
     * Returns the peerID.
     */
    public Serializable getPeerID() {
        return peerID;
    }

    /**
     * Returns the master secret associated with this session.
     *
     * @return the master secret associated with this session.
     */
    public byte[] getMasterSecret() {
        return masterSecret;
    }

    /**
     * Sets the master secret associated with this session.
     *
     * @param masterSecret the master secret for this session.
     */
    public void setMasterSecret(byte[] masterSecret) {
        // Stores the caller's array directly. getMasterSecret returns that same array.
        this.masterSecret = masterSecret;
    }

    /**
     * Returns the current protocol that this session uses.
     *
     * @return the current protocol that this session uses.
     */
    public String getProtocol() {
        // Throws NullPointerException until setProtocolVersion has been called.
        return protocolVersion.toString();
    }

    /**
     * Returns the negotiated SSL Protocol version.
     */
    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Sets the SSL Protocol version.
     */
    public void setProtocolVersion(ProtocolVersion version) {
        protocolVersion = version;
    }
}
