/*
 * Presents a TLS session database as a session context. Each lookup by id returns a new
 * SessionWrapper, and the enumeration of ids keeps only keys that are byte arrays.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.SSLSession;
import com.zalmerix.net.ssl.SSLSessionContext;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.connection.TLSSessionImpl;

import java.util.Enumeration;
import java.util.Vector;

final class SessionContext implements SSLSessionContext {
    private TLSSessionDB sessionDb;

    public SessionContext( TLSSessionDB db ) {
        this.sessionDb = db;
    }

    public SSLSession getSession(byte[] value) {
        // The cast requires the database to hold TLSSessionImpl sessions. A missing id gives null
        // rather than an empty wrapper.
        TLSSessionImpl session = (TLSSessionImpl)sessionDb.get( value );
        if( session == null )
            return null;
        return new SessionWrapper( session );
    }
    public Enumeration getIds() {
        // Matching keys are copied into a new Vector, so the result is a snapshot. Keys of any
        // other type are skipped.
        Vector result = new Vector();
        Enumeration keys = sessionDb.getKeys();
        while( keys.hasMoreElements() ) {
            Object tmp = keys.nextElement();
            if( tmp instanceof byte[] )
                result.addElement( tmp );
        }
        return result.elements();
    }
}
