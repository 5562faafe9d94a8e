/*
 * Listens for TCP connections and turns each accepted one into an SslClientSocketImpl with a TLS
 * connection. Client mode, client authentication and session creation are held here and applied to
 * each socket at accept time, so a change affects only sockets accepted afterwards. Cipher suites
 * are set on the shared TLSConfig instead.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.SSLServerSocket;
import com.zalmerix.tls.connection.TLSConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public final class SslServerSocket extends SSLServerSocket {
    TLSConfig context;
    boolean clientMode = false;
    boolean sessionCreation = true;
    boolean needClientAuth = false;

    SslServerSocket( TLSConfig context, int port ) throws IOException {
        super( port );
        this.context = context;
    }

    SslServerSocket( TLSConfig context, int port, int queueSize ) throws IOException {
        super( port, queueSize );
        this.context = context;	
    }

    SslServerSocket( TLSConfig context, int port, int queueSize, InetAddress ifAddress ) throws IOException {
        super( port, queueSize, ifAddress );
        this.context = context;	
    }

    public void setEnabledCipherSuites( String[] suites ) {
        // This changes the shared TLSConfig, so it also affects every socket and factory that uses
        // the same config.
        context.setCipherSuites( suites );
    }

    public void setUseClientMode( boolean clientMode ) {
        this.clientMode = clientMode;
    }

    public void setNeedClientAuth( boolean need ) {
        needClientAuth = need;
    }

    public void setEnableSessionCreation( boolean sessionCreation ) {
        this.sessionCreation = sessionCreation;
    }

    public Socket accept() throws IOException {
        SslClientSocketImpl socket = new SslClientSocketImpl( context );
        // implAccept connects the unconnected socket first; initConnection needs its streams and
        // remote address.
        implAccept( socket );	
        // clientMode starts as false, which makes initConnection take the createClientConnection
        // branch.
        socket.initConnection( clientMode );
        // These settings are applied after the TLS connection exists, because the setters call
        // methods on it.
        socket.setEnableSessionCreation( sessionCreation );
        socket.setNeedClientAuth( needClientAuth );
        return socket;
    }

    public String[] getSupportedCipherSuites() {
        return TLSConfig.getAllCipherSuiteNames();
    }
    
    public String[] getEnabledCipherSuites() {
        // The enabled list is read from the config's available cipher names.
        return context.getAvailableCipherNames();
    }

    public boolean getUseClientMode() {
        return clientMode;
    }

    public boolean getNeedClientAuth() {
        return needClientAuth;
    }

    public boolean getEnableSessionCreation() {
        return sessionCreation;
    }

}
