/*
 * Creates TLS client sockets that share one TLSConfig. The host and port variants open a new TCP
 * connection through SslClientSocketImpl. The variant that takes an existing Socket runs TLS over
 * it through SslClientSocket.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.SSLSocketFactory;
import com.zalmerix.tls.connection.TLSConfig;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class SslSocketFactory extends SSLSocketFactory {
    private TLSConfig context;
    private String[] defaultCipherSuites;

    public SslSocketFactory() {
        this.context = new TLSConfig( );
        // The default suites are a snapshot of the config's names at construction.
        this.defaultCipherSuites = context.getCipherSuiteNames();
    }

    public SslSocketFactory( TLSConfig context ) {
        this.context = context;
        this.defaultCipherSuites = context.getCipherSuiteNames();
    }

    public Socket createSocket(String host, int port) throws java.io.IOException, java.net.UnknownHostException {
        // The TCP connection and the TLS connection are set up inside this call, so a failure to
        // connect or resolve the host is thrown here.
        return new SslClientSocketImpl(context, host, port);
    }

    public Socket createSocket(InetAddress host, int port) throws java.io.IOException {
        return new SslClientSocketImpl(context, host, port);
    }

    public Socket createSocket( String host, int port, InetAddress clientAddress, int clientPort) throws java.io.IOException, java.net.UnknownHostException {
        return new SslClientSocketImpl(context, host, port, clientAddress, clientPort);	
    }

    public Socket createSocket( InetAddress host, int port, InetAddress clientAddress, int clientPort) throws java.io.IOException {
        return new SslClientSocketImpl(context, host, port, clientAddress, clientPort);	
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws java.io.IOException, UnknownHostException {
        // autoClose decides whether closing the returned socket also closes the socket passed in.
        return new SslClientSocket(socket, context, host, port, autoClose);
    }

    public String[] getDefaultCipherSuites() {
        return defaultCipherSuites;
    }

    public String[] getSupportedCipherSuites() {
        return TLSConfig.getAllCipherSuiteNames();
    }

}
