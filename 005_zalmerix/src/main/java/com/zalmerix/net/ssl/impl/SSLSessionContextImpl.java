package com.zalmerix.net.ssl.impl;

import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;

import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

/**
 * Shows a TLSSessionDB as a JSSE session context: its sessions by id, its size limit and its
 * session lifetime (in seconds on both sides).
 */
public final class SSLSessionContextImpl implements SSLSessionContext {

    private final TLSSessionDB sessionDB;

    public SSLSessionContextImpl(TLSSessionDB sessionDB) {
        this.sessionDB = sessionDB;
    }

    public SSLSession getSession(byte[] sessionId) {
        TLSSession session = sessionDB.get(sessionId);
        return session == null ? null : new SSLSessionImpl((TLSSessionImpl) session);
    }

    public Enumeration<byte[]> getIds() {
        Vector<byte[]> ids = new Vector<byte[]>();
        for (Enumeration e = sessionDB.getSessions(); e.hasMoreElements();) {
            ids.addElement(((TLSSessionImpl) e.nextElement()).getSessionID().getID());
        }
        return ids.elements();
    }

    public void setSessionTimeout(int seconds) {
        if (seconds < 0) {
            throw new IllegalArgumentException();
        }
        sessionDB.setSessionTTL(seconds);
    }

    public int getSessionTimeout() {
        return (int) sessionDB.getSessionTTL();
    }

    public void setSessionCacheSize(int size) {
        if (size < 0) {
            throw new IllegalArgumentException();
        }
        sessionDB.setMaxDBSize(size);
    }

    public int getSessionCacheSize() {
        return (int) sessionDB.getMaxDBSize();
    }
}
