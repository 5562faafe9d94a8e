package com.zalmerix.net.ssl.impl;

import java.security.Principal;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionBindingEvent;
import javax.net.ssl.SSLSessionBindingListener;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.X509Certificate;

/**
 * The session an SSLEngine shows before it has a connection: no suite, no protocol, no peer,
 * not valid; its buffer sizes are those of a real session, so callers can size their buffers.
 */
public final class PreConnectionSSLSession implements SSLSession {

    private final long creationTime = System.currentTimeMillis();
    private final Map values = new HashMap();

    public byte[] getId() {
        return new byte[0];
    }

    public SSLSessionContext getSessionContext() {
        return null;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLastAccessedTime() {
        return creationTime;
    }

    public void invalidate() {
    }

    public boolean isValid() {
        return false;
    }

    public void putValue(String name, Object value) {
        if (value instanceof SSLSessionBindingListener) {
            ((SSLSessionBindingListener) value).valueBound(new SSLSessionBindingEvent(this, name));
        }
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void removeValue(String name) {
        Object value = values.remove(name);
        if (value instanceof SSLSessionBindingListener) {
            ((SSLSessionBindingListener) value).valueUnbound(new SSLSessionBindingEvent(this, name));
        }
    }

    public String[] getValueNames() {
        return (String[]) values.keySet().toArray(new String[0]);
    }

    public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
        throw new SSLPeerUnverifiedException("no connection yet");
    }

    public Certificate[] getLocalCertificates() {
        return null;
    }

    public X509Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException {
        throw new SSLPeerUnverifiedException("no connection yet");
    }

    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        throw new SSLPeerUnverifiedException("no connection yet");
    }

    public Principal getLocalPrincipal() {
        return null;
    }

    public String getCipherSuite() {
        return "SSL_NULL_WITH_NULL_NULL";
    }

    public String getProtocol() {
        return "NONE";
    }

    public String getPeerHost() {
        return null;
    }

    public int getPeerPort() {
        return -1;
    }

    public int getPacketBufferSize() {
        return SSLSessionImpl.PACKET_BUFFER_SIZE;
    }

    public int getApplicationBufferSize() {
        return SSLSessionImpl.APPLICATION_BUFFER_SIZE;
    }
}
