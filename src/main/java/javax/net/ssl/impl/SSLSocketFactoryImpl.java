package javax.net.ssl.impl;

import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Makes the client sockets of one TLSSystem: SSLSocketImpl for a new connection, SSLLayeredSocket
 * for TLS over a socket that is already connected.
 */
public final class SSLSocketFactoryImpl extends SSLSocketFactory {

    private final TLSSystem system;

    public SSLSocketFactoryImpl(TLSSystem system) {
        this.system = system;
    }

    public String[] getDefaultCipherSuites() {
        return system.getJSSEEnabledCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return TLSSystem.getJSSESupportedCipherSuites();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return new SSLLayeredSocket(socket, system, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return new SSLSocketImpl(system, host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        return new SSLSocketImpl(system, host, port, localAddr, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return new SSLSocketImpl(system, host, port);
    }

    public Socket createSocket(InetAddress host, int port, InetAddress localAddr, int localPort) throws IOException {
        return new SSLSocketImpl(system, host.getHostAddress(), port, localAddr, localPort);
    }
}
