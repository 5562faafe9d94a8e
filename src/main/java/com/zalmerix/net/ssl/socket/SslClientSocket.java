/*
 * Runs a TLS connection over a socket that is already connected. The constructor takes the
 * socket's streams, builds an "address:port" peer id, and gets a connection over them from the
 * TLSConfig. Calls for addresses, ports and TCP options go to the underlying socket. Calls for
 * cipher suites, mode, client authentication, sessions and streams go to the TLS connection.
 * Closing shuts the TLS connection and closes the underlying socket only when autoClose was given
 * as true.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.io.InputSSLIOStream;
import com.zalmerix.io.OutputSSLIOStream;
import com.zalmerix.net.ssl.HandshakeCompletedListener;
import com.zalmerix.net.ssl.SSLSession;
import com.zalmerix.net.ssl.SSLSocket;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.connection.TLSConnectionImpl;
import com.zalmerix.tls.connection.TLSSessionImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public final class SslClientSocket extends SSLSocket {
    private TLSConfig context;
    private Socket socket;
    private boolean autoClose;
    public TLSConnectionImpl connection = null;

    SslClientSocket( Socket socket, TLSConfig context, String host, int port, boolean autoClose ) throws IOException {
        this.socket = socket;
        this.autoClose = autoClose;
        InputStream is = socket.getInputStream();
        OutputStream os = socket.getOutputStream();
        String peerId = (new StringBuffer()).append(socket.getInetAddress().getHostAddress()).append(":").append(socket.getPort()).toString();
        // The connection reads and writes only through the wrapped streams of the given socket.
        // The PeerId identifies the remote end to the TLS layer.
        connection = (TLSConnectionImpl)context.createServerConnection(
                                                new InputSSLIOStream(is),
                                                new OutputSSLIOStream(os),
                                                new PeerId(peerId));
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public InetAddress getLocalAddress() {
        return socket.getLocalAddress(); 
    }

    public int getPort() {
        return socket.getPort();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public void setTcpNoDelay( boolean on ) throws java.net.SocketException {
        socket.setTcpNoDelay( on );
    }

    public boolean getTcpNoDelay() throws java.net.SocketException {
        return socket.getTcpNoDelay();	
    }

    public void setSoLinger( boolean on, int val ) throws java.net.SocketException {
        socket.setSoLinger( on, val );
    }

    public int getSoLinger() throws java.net.SocketException {
         return socket.getSoLinger();
    }

    /**
     * The timeout accessors lock this socket object while they reach the underlying socket.
     */
    public synchronized void setSoTimeout( int timeout ) throws java.net.SocketException {
        socket.setSoTimeout( timeout );
    }

    public synchronized int getSoTimeout() throws java.net.SocketException {
        return socket.getSoTimeout();
    }

    public void close() throws java.io.IOException {
        // The TLS connection is closed while the underlying socket is still open, so it can still
        // use the streams as it shuts down.
        connection.close();

        if( autoClose ) //the wrapped socket is closed only when requested
            socket.close();
    }

    public String[] getSupportedCipherSuites() {
        // The supported list comes from TLSConfig statically and does not depend on this
        // connection.
        return TLSConfig.getAllCipherSuiteNames();
    }

    public String[] getEnabledCipherSuites() {
        return connection.getEnabledCipherSuites();
    }

    public void setEnabledCipherSuites( String[] suites ) {
        connection.setEnabledCipherSuites( suites );
    }

    public SSLSession getSession() {
        // Each call builds a new wrapper, so two calls give different objects over the same
        // session.
        return new SessionWrapper( (TLSSessionImpl)connection.getSession() );	
    }

    public void addHandshakeCompletedListener( HandshakeCompletedListener listener ) {
        // The adapter carries this socket, so listeners see this socket, not the wrapped one, as
        // the event source.
        HandshakeListenerAdapter listenerProxy = new HandshakeListenerAdapter( listener, this );
        connection.addHandshakeCompletedListener( listenerProxy );
    }

    public void removeHandshakeCompletedListener( HandshakeCompletedListener listener ) {
        // A fresh adapter can remove the registered one because adapter equality follows the
        // wrapped listener.
        HandshakeListenerAdapter listenerProxy = new HandshakeListenerAdapter( listener, this );
        connection.removeHandshakeCompletedListener( listenerProxy );
    }

    public void startHandshake() throws java.io.IOException {
        connection.startHandshake();
    }

    public void setUseClientMode( boolean mode ) {
        connection.setClient( mode );
    }

    public boolean getUseClientMode() {
        return connection.isClient();
    }

    public void setNeedClientAuth( boolean need ) {
        connection.setNeedClientAuth( need );
    }

    public boolean getNeedClientAuth() {
        return connection.getNeedClientAuth();
    }

    public void setEnableSessionCreation( boolean enable ) {
        connection.setEnableSessionCreation( enable );
    }

    public boolean getEnableSessionCreation() {
        return connection.getEnableSessionCreation();
    }

    public InputStream getInputStream() throws IOException {
        // Reads and writes must use these TLS streams; the raw socket's own streams carry the
        // encrypted records.
        return connection.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

}
