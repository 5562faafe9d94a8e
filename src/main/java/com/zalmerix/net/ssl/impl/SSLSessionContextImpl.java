package com.zalmerix.net.ssl.impl;

import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;

import java.util.Arrays;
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
        // a client's sessions are kept under the peer's host:port, not under their id
        for (Enumeration e = sessionDB.getSessions(); session == null && e.hasMoreElements();) {
            TLSSession s = (TLSSession) e.nextElement();
            session = Arrays.equals(s.getID(), sessionId) ? s : null;
        }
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
