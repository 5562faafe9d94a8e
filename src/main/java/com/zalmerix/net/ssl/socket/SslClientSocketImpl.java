/*
 * A socket that is its own TCP connection and runs TLS over its own streams. The connecting
 * constructors open the TCP connection through the superclass and then call initConnection at
 * once. The constructor that takes only a TLSConfig leaves the socket unconnected, and
 * initConnection must run after it is connected, as the server socket does after accepting. Until
 * then, any method that uses the connection field throws NullPointerException. TLS calls go to the
 * connection, and address and TCP option calls go to the superclass.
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
import java.net.UnknownHostException;

public final class SslClientSocketImpl extends SSLSocket {

    private TLSConfig context;
    private TLSConnectionImpl connection = null;

    SslClientSocketImpl( TLSConfig context ) {
        this.context = context;
    }

    SslClientSocketImpl( TLSConfig context, String remoteAddress, int port) throws IOException, UnknownHostException  {
        super( remoteAddress, port );
        this.context = context;
        // Passing true selects the createServerConnection branch of initConnection.
        initConnection( true );
    }
    SslClientSocketImpl( TLSConfig context, InetAddress remoteAddress, int port ) throws IOException, UnknownHostException  {
        super( remoteAddress, port );
        this.context = context;
        initConnection( true );
    }
    SslClientSocketImpl( TLSConfig context, String remoteAddress, int port, InetAddress localAddress, int localPort ) throws IOException, UnknownHostException {
        super( remoteAddress, port, localAddress, localPort );
        this.context = context;
        initConnection( true );	
    }
    SslClientSocketImpl( TLSConfig context, InetAddress remoteAddress, int port, InetAddress localAddress, int localPort ) throws IOException, UnknownHostException {
        super( remoteAddress, port, localAddress, localPort );	
        this.context = context;
        initConnection( true );	
    }

    public void setEnabledCipherSuites( String[] suites ) {
        connection.setEnabledCipherSuites( suites );
    }

    public void addHandshakeCompletedListener( HandshakeCompletedListener listener ) {
        HandshakeListenerAdapter listenerProxy = new HandshakeListenerAdapter( listener, this );
        connection.addHandshakeCompletedListener( listenerProxy );
    }

    public void removeHandshakeCompletedListener( HandshakeCompletedListener listener ) {
        HandshakeListenerAdapter listenerProxy = new HandshakeListenerAdapter( listener, this );
        connection.removeHandshakeCompletedListener( listenerProxy );
    }

    public void startHandshake() throws IOException {
        // A public startHandshake request is carried out by completeHandshake on the TLS
        // connection.
        connection.completeHandshake( );
    }

    public void setUseClientMode( boolean mode ) {
        connection.setClient( mode );
    }

    public void setNeedClientAuth( boolean need ) {
        connection.setNeedClientAuth( need );
    }

    public void setEnableSessionCreation(boolean enable ) {
        connection.setEnableSessionCreation( enable );
    }

    void initConnection(boolean clientSide ) throws IOException {
        // The superclass streams are the raw TCP streams. This class's own getInputStream returns
        // the TLS streams and would fail here, because the connection does not exist yet.
        InputStream is = super.getInputStream();
        OutputStream os = super.getOutputStream();	

        String peerId = (new StringBuffer()).append(getInetAddress().getHostAddress()).append(":").append(getPort()).toString();
    
        // Turns off Nagle's algorithm on every connection, so small TLS messages are sent without
        // delay.
        super.setTcpNoDelay( true );
   
        // true leads to createServerConnection and false to createClientConnection. The server
        // socket passes its clientMode flag here.
        if( clientSide ) {
            connection = (TLSConnectionImpl)context.createServerConnection(
                                                        new InputSSLIOStream(is),
                                                        new OutputSSLIOStream(os),
                                                        new PeerId(peerId));
        } else {
            connection = (TLSConnectionImpl)context.createClientConnection( 
                                                        new InputSSLIOStream(is),
                                                        new OutputSSLIOStream(os),
                                                        new PeerId(peerId));
        }
    }

    public void close() throws IOException {
        // The TLS connection is closed before the TCP socket, while its streams are still open.
        connection.close();
        super.close();
    }

    public String[] getSupportedCipherSuites() {
        return TLSConfig.getAllCipherSuiteNames();
    }
    public String[] getEnabledCipherSuites() {
        return connection.getEnabledCipherSuites();
    }
    public SSLSession getSession() {
        return new SessionWrapper( (TLSSessionImpl)connection.getSession() ); 
    }
    public boolean getUseClientMode() {
        return connection.isClient();
    }
    public boolean getNeedClientAuth() {
        return connection.getNeedClientAuth();
    }
    public boolean getEnableSessionCreation() {
        return connection.getEnableSessionCreation();
    }
    public InputStream getInputStream() throws IOException {
         return connection.getInputStream();
    }
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /**
     * The result is the TCP socket's text with the TLS connection's text appended. It needs
     * initConnection to have run.
     */
    public String toString(){
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    sb.append(connection.toString());
    return(sb.toString());
  }
 
}
