/*
 * Adapts a TLSSessionImpl to the standard SSLSession interface, sending most calls straight to the
 * wrapped session. Named attributes are stored in the wrapped session, and this class adds the
 * SSLSessionBindingListener callbacks around storing and removing them. Peer host and port are
 * both cut from the string form of the peer ID at its last colon. Buffer sizes are fixed
 * constants, and validity is reported as the wrapped session's resumability.
 */
package com.zalmerix.net.ssl.impl;

import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;

import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionBindingEvent;
import javax.net.ssl.SSLSessionBindingListener;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.X509Certificate;

public final class SSLSessionImpl implements SSLSession {

    /**
     * Default application buffer size.
     */
    public static final int APPLICATION_BUFFER_SIZE = 16384;

    /**
     * Default packet buffer size.
     */
    public static final int PACKET_BUFFER_SIZE = 17413;

    /**
     * The session every method delegates to; the constructor stores it as given, without checking
     * it.
     */
    private TLSSessionImpl session = null;

    public SSLSessionImpl(TLSSessionImpl session) {
        this.session = session;
    }

    public TLSSessionImpl getTLSSession() {
        return session;
    }

    //javax.net.ssl.SSLSession methods

    public void invalidate() {
        session.invalidate();
    }

    public void putValue(String name, Object value) {
        // The listener gets valueBound before the value is stored in the wrapped session, with
        // this wrapper as the event source.
        if (value instanceof SSLSessionBindingListener) {
            SSLSessionBindingEvent event =
                new SSLSessionBindingEvent(this, name);
            ((SSLSessionBindingListener)value).valueBound(event);
        }
        session.putValue(name, value);
    }

    public void removeValue(String name) {
        // Only the object the wrapped session actually removed is told valueUnbound; when nothing
        // was stored under the name, no callback happens.
        Object value = session.removeValue(name);
        if (value instanceof SSLSessionBindingListener) {
            SSLSessionBindingEvent event = new SSLSessionBindingEvent(this,
                                                                      name);
            ((SSLSessionBindingListener)value).valueUnbound(event);
        }
    }

    public byte[] getId() {
        return session.getSessionID().getID();
    }

    public SSLSessionContext getSessionContext() {
        // Builds a new context over the session's database on each call, so repeated calls return
        // distinct objects.
        return new SSLSessionContextImpl(session.getSessionDB());
    }

    public long getCreationTime() {
        return session.getCreationTime().getTime();
    }

    public long getLastAccessedTime() {
        // The last access time is taken as the creation time of the most recent connection made on
        // this session.
        return session.getLastConnectionCreationTime().getTime();
    }

    public Object getValue(String name) {
        return session.getValue(name);
    }

    public String[] getValueNames() {
        return session.getValueNames();
    }

    public Certificate[] getPeerCertificates()
        throws SSLPeerUnverifiedException {
        return session.getPeerCertificates();
    }

    public X509Certificate[] getPeerCertificateChain()
        throws SSLPeerUnverifiedException {
        // Converts each peer certificate to the javax.security.cert form through
        // X509CertificateWrapper; a null array from getPeerCertificates gives null.
        Certificate certs[] = getPeerCertificates();
        X509Certificate certificateChain[] = null;

        if (certs != null) {
            certificateChain = new X509Certificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                // The cast requires every peer certificate to be a
                // java.security.cert.X509Certificate, otherwise a ClassCastException is thrown.
                certificateChain[i] = new X509CertificateWrapper(
                        (java.security.cert.X509Certificate)certs[i]);
            }
        }
        return certificateChain;
    }

    public Certificate[] getLocalCertificates() {
        return session.getLocalCertificates();
    }

    public String getCipherSuite() {
        return session.getCipherSuite();
    }

    public String getPeerHost() {
        String peerID = session.getPeerID().toString();
        // the host precedes the last ':' of the peer ID
        int colon = peerID.lastIndexOf(":");
        // For a peer ID of "host:443" this gives "host"; a peer ID with no colon is returned
        // whole.
        return colon < 0 ? peerID : peerID.substring(0, colon);
    }

    public String getProtocol() {
        return session.getProtocolVersion().toString();
    }

    public boolean isValid() {
        // A session counts as valid exactly when the wrapped session says it can be resumed.
        return session.isResumable();
    }

    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return session.getPeerPrincipal();
    }

    public Principal getLocalPrincipal() {
        return session.getLocalPrincipal();
    }

    public int getPeerPort() {
        // For "host:443" the substring after the last colon is "443", giving 443; with no colon,
        // lastIndexOf gives -1, so the whole string is parsed and must be numeric, otherwise
        // NumberFormatException is thrown.
        String addressString = session.getPeerID().toString();
        // the port follows the last ':' of the peer ID
        return new Integer(addressString.substring(
            addressString.lastIndexOf(":") + 1));
    }

    public int getPacketBufferSize() {
        // The same constant is returned for every session, whatever the negotiated protocol.
        return PACKET_BUFFER_SIZE;
    }

    public int getApplicationBufferSize() {
        return APPLICATION_BUFFER_SIZE;
    }
}
