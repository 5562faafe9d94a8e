package javax.net.ssl.impl;

import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Makes the server sockets of one TLSSystem; each accepted socket is a TLS server connection.
 */
public final class SSLServerSocketFactoryImpl extends SSLServerSocketFactory {

    private final TLSSystem system;

    public SSLServerSocketFactoryImpl(TLSSystem system) {
        this.system = system;
    }

    public String[] getDefaultCipherSuites() {
        return system.getJSSEEnabledCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return TLSSystem.getJSSESupportedCipherSuites();
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new SSLServerSocketImpl(system, port);
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return new SSLServerSocketImpl(system, port, backlog);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress addr) throws IOException {
        return new SSLServerSocketImpl(system, port, backlog, addr);
    }
}
