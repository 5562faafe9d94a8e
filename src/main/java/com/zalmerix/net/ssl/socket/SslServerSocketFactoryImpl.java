/*
 * Creates SslServerSocket instances that all share one TLSConfig, either the one passed in or a
 * new one built with its no-argument constructor.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.SSLServerSocketFactory;
import com.zalmerix.tls.connection.TLSConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public final class SslServerSocketFactoryImpl extends SSLServerSocketFactory {
    private TLSConfig context;
    private String[] defaultCipherSuites;

    public SslServerSocketFactoryImpl() {
        this.context = new TLSConfig();
        // The default suite names are read once here. Later changes to the config do not show in
        // getDefaultCipherSuites, which returns this same array every time.
        this.defaultCipherSuites = context.getCipherSuiteNames();
    }

    public SslServerSocketFactoryImpl( TLSConfig context ) {
        this.context = context;
        this.defaultCipherSuites = context.getCipherSuiteNames();
    }

    public ServerSocket createServerSocket( int port ) throws IOException {
        return new SslServerSocket( context, port );
    }

    public ServerSocket createServerSocket( int port, int queueSize ) throws IOException {
        return new SslServerSocket( context, port, queueSize );	
    }

    public ServerSocket createServerSocket( int port, int queueSize, InetAddress ifAddress ) throws IOException {
        return new SslServerSocket( context, port, queueSize, ifAddress );	
    }

    public String[] getDefaultCipherSuites() {
        return defaultCipherSuites;
    }

    public String[] getSupportedCipherSuites() {
        // The supported list comes from TLSConfig statically, not from this factory's config.
        return TLSConfig.getAllCipherSuiteNames();
    }

}
