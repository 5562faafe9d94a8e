package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.util.SSLLog;
import com.trustpoint.pkix.ocsp.OCSPResponse;

import java.io.Serializable;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The implementation of the TLS Session.  Contains the values bound to
 * this TLS session.
 */

public final class TLSSessionImpl implements TLSSession {

    /**
     * All access to the map is synchronized on it, so values can be bound and read from several
     * connections sharing one session.
     */
    public static class SessionValues {
        private HashMap values = new HashMap();

        public String[] getValueNames() {
            String[] toReturn;
            synchronized(values) {
                toReturn = new String[values.size()];
                Iterator i = values.keySet().iterator();
                int offset = 0;
                // The offset bound keeps the copy inside the array even though the size was read
                // under the same lock.
                while(i.hasNext() && offset < toReturn.length){
                    toReturn[offset++] = (String)i.next();
                }
            }
            return toReturn;
        }

        public Object putValue(String name, Object value) {
            // Nulls are refused because a null value would be indistinguishable from an absent
            // name in getValue.
            if (name == null || value == null){
                throw new IllegalArgumentException("null");
            }
            Object oldValue = null;
            synchronized(values) {
                oldValue = values.put(name,value);
            }
            return oldValue;
        }

        public Object removeValue(String name) {
            if (name == null){
                throw new IllegalArgumentException("null");
            }

            Object oldValue = null;
            synchronized(values) {
                oldValue = values.remove(name);
            }
            return oldValue;
        }

        public Object getValue(String name) {
            if (name == null){
                throw new IllegalArgumentException("null");
            }
            synchronized(values){
                return values.get(name);
            }
        }
    }

    /**
     * The wrapper for the session ID.
     */
    private SessionID sessionID = new SessionID();
    /**
     * The peer ID used to look up this session in the sessionDB on the
     * client side.
     */
    private Serializable peerID;

    /**
     * The session DB.
     */
    private TLSSessionDB sessionDB;

    private X509Certificate[] peerCertChain = null;

    private X509Certificate[] localCertChain = null;
    /**
     * The verified peer certificate chain.
     */
    private X509Certificate[] verifiedPeerCertChain = null;
    /**
     * The OCSPResponses associated with the verified peer certificate chain.
     */
    private OCSPResponse[] ocspResponses = null;
    /**
     * The creation time of this session.
     */
    private Date creationTime = new Date();
    /**
     * The creation of the last (current) connection to be made with the
     * session, or the creation time if it's not used in a connection.
     */
    private Date lastConnectionCreationTime;
    /**
     * Flag indicating whether or not this session should be cached.
     */
    private boolean cacheOn = true;
    /**
     * Instantiated by a client or server.
     */
    private boolean client = true;
    /**
     * The master secret for this session.
     */
    private byte[] masterSecret;
    /**
     * The cipher suite for this session.
     */
    private CipherSuite cipherSuite;
    /**
     * The protocol version for this session.
     */
    private ProtocolVersion protocolVersion;
    /**
     * The truncated hmac extension flag.
     */
    private boolean truncatedHmac = false;

    /**
     * The status request extension flag (version 1).
     */
    private boolean statusRequest = false;

    /**
     * The status request extension flag (version 2).
     */
    private boolean statusRequestV2 = false;

    /**
     * The application values for this session.
     */
    private SessionValues values = new SessionValues();

    /**
     * Creates a session.
     * @param peerID  the - peer ID used to look up the session with on the
     *                client side
     * @param sessionDB the session DB to store the session in
     * @param sessionID the session ID
     */
    public TLSSessionImpl( java.io.Serializable peerID,
                           TLSSessionDB sessionDB,
                           SessionID sessionID ) {
        this.peerID = peerID;
        this.sessionDB = sessionDB;
        this.sessionID = sessionID;
        // Until a connection updates it, the last connection time is the same Date object as the
        // creation time.
        this.lastConnectionCreationTime = creationTime;
    }

    /**
     * Binds an object to this session.
     * @param name  the name to bind the object under
     * @param value the object to bind
     */
    public void putValue( String name, Object value ) {
        values.putValue( name, value );
    }

    /**
     * Unbinds an object from this session.
     * @param name  the name of the object to remove
     */
    public Object removeValue( String name ) {
        return values.removeValue(name);
    }

    /**
     * Returns the names of the objects that have been bound to this session.
     *
     * @return an array of the names of the objects bound to this session
     */
    public String[] getValueNames() {
        return values.getValueNames();
    }

    /**
     * Returns an object that has been bound to this session.
     *
     * @param name  the name of the object to look for
     */
    public Object getValue( String name ) {
        return values.getValue(name);
    }

    /**
     * Sets the cacheOn flag.
     */
    public void setCacheOn( boolean cacheOn ) {
        this.cacheOn = cacheOn;
    }

    /**
     * Gets the cacheOn flag.
     */
    public boolean getCacheOn() {
        return cacheOn;
    }
    /**
     * Gets the creation time.
     * @return Date the time this object was created
     */
    public Date getCreationTime() {
        return creationTime;
    }
    /**
     * Gets the peer certificate chain.
     */
    public Certificate[] getPeerCertificates(){
        return this.peerCertChain;
    }
    /**
     * Sets the peer certificate chain
     */
    public void setPeerCertChain(X509Certificate[] peerCertChain){
        this.peerCertChain = peerCertChain;
    }

    /**
     * Gets the peer certificates that have been validated.
     * @return X509Certificate[] the validated certificate chain
     */
    public X509Certificate[] getVerifiedPeerCertChain() {
        return this.verifiedPeerCertChain;
    }

    /**
     * Sets the verified peer certificate chain.
     * @param peerCertChain the verified certificate chain
     */
    public void setVerifiedPeerCertChain( X509Certificate[] peerCertChain ) {
        this.verifiedPeerCertChain = peerCertChain;
    }

    /**
     * Gets the OCSP responses associated with the verified peer certificate
     * chain.
     *
     * @return the OCSPResponse[] the OCSPResponses
     */
    public OCSPResponse[] getOcspResponses() {
        return this.ocspResponses;
    }

    /**
     * Sets the OCSP responses associated with the verified peer certificate chain.
     * @param ocspResponses the OCSP response
     */
    public void setOcspResponses( OCSPResponse[] ocspResponses ) {
        this.ocspResponses = ocspResponses;
    }
    /**
     * Gets the local certificate chain.
     */
    public Certificate[] getLocalCertificates(){

        return this.localCertChain;
    }
    /**
     * Sets the local certificate chain
     * @param localCertChain
     */
    public void setLocalCertChain(X509Certificate[] localCertChain){
        this.localCertChain = localCertChain;
    }
    /**
     * The getSessionDB method returns the instance of the TLSSessionDB that
     * this instance of TLSSession is associated with.
     * @return the instance of TLSSessionDB
     * @see TLSSessionDB
     */
    public TLSSessionDB getSessionDB() {
        return sessionDB;
    }

    /**
     * The invalidate method removes this TLSSession from the TLSSessionDB
     * and zeroizes its master secret.
     */
    public void invalidate() {
        // Both keys are removed because a session is filed under the peer ID on the client and the
        // session ID on the server; removing the absent one leaves the database as it was.
        sessionDB.remove(peerID);
        sessionDB.remove(sessionID);
        // The master secret array is zeroed in place, so anyone holding the array from
        // getMasterSecret sees zeros afterwards.
        zeroizeMasterSecret();
        SSLLog.log(3, this,"Session invalidated");
    }

    /**
     * Returns true if and only if the session is still present in the
     * database under its peer ID or its session ID.
     * <p>
     * This does not mean that the server side will necessarily
     * resume this session.
     */
    public boolean isResumable() {
        // Resumable means stored under either key, which matches what makeResumable writes for
        // either side.
        if (sessionDB.get(peerID) == null && sessionDB.get(sessionID) == null) {
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Makes the server or the client-side resumable session based on
     * the boolean specified.
     * @param client indicates whether this session is for
     *        the client or server side
     */
    public void makeResumable( boolean client ) {
        // With caching off the session is never put into the database, so isResumable stays false.
        if (!cacheOn){
            return;
        }

        if ( client ) {
            sessionDB.put(peerID,this);
        }else{
            sessionDB.put(sessionID,this);
        }
    }

    /**
     * Gets the description of the cipher suite for this session.
     */
    public String getCipherSuite() {
        // Throws NullPointerException if called before setCipher.
        return cipherSuite.getDescription();
    }
    /**
     * Gets the cipher suite for this session as a CipherSuite object.
     */
    public CipherSuite getCipher() {
        return cipherSuite;
    }

    /**
     * Set the cipher suite for this session.
     *
     * @param cipherSuite the cipher suite to use
     */
    public void setCipher( CipherSuite cipherSuite ) {
        this.cipherSuite = cipherSuite;
    }
    /**
     * Gets the creation time of the last connection to be made with this
     * session, or the creation time if it is not used in a connection.
     * @return Date the time the last connection was created
     */
    public Date getLastConnectionCreationTime() {
        return lastConnectionCreationTime;
    }
    /**
     * Update the creation time of the last connection when the session is used
     * by a new connection.
     */
    public synchronized void updateLastConnectionCreationTime() {
        // Synchronized so concurrent connections reusing the session each replace the Date
        // reference whole.
        lastConnectionCreationTime = new Date();
    }
    /**
     * Convenience method to get ID from the wrapper object.
     */
    public byte[] getID(){
        return sessionID.getID();
    }

    /**
     * Gets the session ID for this session. The session ID
     * is an arbitrary sequence of bytes chosen by the server.
     */

    public SessionID getSessionID(){
        return sessionID;
    }
    /**
     * set the session ID.
     * @param sessionID
     */

    public void setSessionID( SessionID sessionID ){
        this.sessionID = sessionID;
    }

    public Serializable getPeerID(){
        return this.peerID;
    }

    /**
     * Gets the master secret used by the session.
     */
    public byte[] getMasterSecret(){
        return masterSecret;
    }

    public void zeroizeMasterSecret() {
        if ( masterSecret != null ) {
            // Zeroing does not drop the reference, so getMasterSecret still returns the array, now
            // all zeros.
            Arrays.fill(masterSecret,(byte) 0);
        }
    }
    /**
     * Sets the master secret used by the session.
     * @param masterSecret
     */
    public void setMasterSecret(byte[] masterSecret){
        // The caller's array is stored, not copied, so later zeroizing clears the caller's array
        // too.
        this.masterSecret = masterSecret;

    }

    /**
     * Gets the truncated hmac extension flag
     */
    public boolean getTruncatedHmac(){
        return truncatedHmac;
    }
    /**
     * Sets the truncated hmac extension flag
     *
     * @param tHmac the state of the trunctated hmac extension
     */
    public void setTruncatedHmac(boolean tHmac){
        truncatedHmac = tHmac;
    }


    /**
     * Gets the status request extension flag (version 1)
     */
    public boolean getStatusRequest(){
        return statusRequest;
    }
    /**
     * Sets the status request extension flag (version 1)
     *
     * @param statusRequest true means that a ocsp extension is in the
     *        client hello extensions or the ocsp status request_v2 is used.
     *        false means that no ocsp extension is used.
     */
    public void setStatusRequest(boolean statusRequest){
        this.statusRequest = statusRequest;
    }


    /**
     * Gets the status request extension flag (version 2)
     */
    public boolean getStatusRequestV2(){
        return statusRequestV2;
    }
    /**
     * Sets the status request extension flag (version 2)
     *
     * @param statusRequestV2 true means that a ocsp extension is in the
     *        client hello extensions  and the ocsp status request_v2 is used.
     *        false means that no ocsp extension or the
     *        ocsp status request_v1 is used.
     */
    public void setStatusRequestV2(boolean statusRequestV2){
        this.statusRequestV2 = statusRequestV2;
    }


    /**
     * Gets the protocol version as a string.
     */
    public String getProtocol(){
        // Throws NullPointerException if called before setProtocolVersion.
        return protocolVersion.toString();
    }

    /**
     * Gets the protocol version for the session.
     *
     * @return returns the protocol version for this session object.
     */
    public ProtocolVersion getProtocolVersion(){
        return protocolVersion;
    }
    /**
     * Sets the protocol version for the session.
     */
    public void setProtocolVersion(ProtocolVersion protocolVersion){
        this.protocolVersion = protocolVersion;
    }

    /**
     * Get the peer's X.509 principal
     */
    public Principal getPeerPrincipal() {

        // The peer principal is taken from the unverified chain, with element 0 as the end entity;
        // an empty array would throw here.
        if (peerCertChain != null) return peerCertChain[0].getSubjectDN();
        else return null;
    }

    /**
     * Get the local X.509 principal
     */
    public Principal getLocalPrincipal() {
        // Element 0 of the local chain is taken as this side's own certificate; an empty array
        // would throw here.
        if (localCertChain != null) return localCertChain[0].getSubjectDN();
        else return null;
    }
}
