package com.zalmerix.testutil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.zalmerix.nio.InputSSLIOChannel;
import com.zalmerix.nio.OutputSSLIOChannel;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;

/** Test helper: a client and server TLSContext pair running one exchange on 127.0.0.1. */
public final class TLSPair {
    public static final KeyPair RSA = TestCerts.keyPair("RSA", 1024);
    public static final X509Certificate RSA_CERT = TestCerts.selfSigned(RSA, "CN=localhost");

    public final TLSContext server = new TLSContext();
    public final TLSContext client = new TLSContext();
    /** true: the connections run over the channels (nio.InputSSLIOChannel/OutputSSLIOChannel), else over socket streams. */
    public boolean nio;
    /** When set (stream mode), a copy of every byte the client sends. */
    public java.io.ByteArrayOutputStream clientSent;
    /** The client's connection of the last run. */
    public TLSConnection clientConnection;

    public TLSPair() throws Exception {
        this(RSA_CERT);
    }

    /** The client trusts only the given certificate. */
    public TLSPair(X509Certificate trusted) throws Exception {
        server.addAuthChain(new X509Certificate[] {RSA_CERT}, RSA.getPrivate());
        client.addTrustedCertificate(trusted);
    }

    private TLSConnection open(SocketChannel ch, boolean isClient) throws Exception {
        if (nio) {
            InputSSLIOChannel in = new InputSSLIOChannel(ch);
            OutputSSLIOChannel out = new OutputSSLIOChannel(ch);
            return isClient ? client.getClientConnection(in, out, null) : server.getServerConnection(in, out, null);
        }
        if (!isClient) {
            return server.getServerConnection(ch.socket().getInputStream(), ch.socket().getOutputStream(), null);
        }
        java.io.OutputStream out = ch.socket().getOutputStream();
        if (clientSent != null) {
            java.io.OutputStream net = out;
            out = new java.io.FilterOutputStream(net) {
                @Override
                public void write(byte[] b, int off, int len) throws java.io.IOException {
                    clientSent.write(b, off, len);
                    net.write(b, off, len);
                }
            };
        }
        return client.getClientConnection(ch.socket().getInputStream(), out, null);
    }

    private static String read4(TLSConnection c) throws Exception {
        byte[] b = new byte[4];
        int n = 0;
        while (n < 4) {
            int r = c.getInputStream().read(b, n, 4 - n);
            if (r < 0) {
                throw new AssertionError("end of data after " + n + " bytes");
            }
            n += r;
        }
        return new String(b);
    }

    /** Handshake, the client sends "ping", the server answers "pong" and closes; returns what the client read. */
    public String run(Consumer<TLSConnection> clientSetup, Consumer<TLSConnection> serverSetup) throws Exception {
        ExecutorService ex = Executors.newFixedThreadPool(2);
        try (ServerSocketChannel ss = ServerSocketChannel.open()) {
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 1);
            Future<String> srv = ex.submit(() -> {
                try (SocketChannel s = ss.accept()) {
                    TLSConnection c = open(s, false);
                    serverSetup.accept(c);
                    String got = read4(c);
                    c.getOutputStream().write("pong".getBytes());
                    c.getOutputStream().flush();
                    c.setWaitForCloseNotify(false);
                    c.close();
                    return got;
                }
            });
            Future<String> cli = ex.submit(() -> {
                try (SocketChannel s = SocketChannel.open(ss.getLocalAddress())) {
                    TLSConnection c = open(s, true);
                    clientConnection = c;
                    clientSetup.accept(c);
                    c.getOutputStream().write("ping".getBytes());
                    c.getOutputStream().flush();
                    String got = read4(c);
                    if (c.getInputStream().read() != -1) {
                        throw new AssertionError("no end of data after close_notify");
                    }
                    c.close();
                    return got;
                }
            });
            try {
                String got = cli.get(20, TimeUnit.SECONDS);
                if (!"ping".equals(srv.get(20, TimeUnit.SECONDS))) {
                    throw new AssertionError("server read wrong data");
                }
                return got;
            } catch (java.util.concurrent.ExecutionException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        } finally {
            ex.shutdownNow();
        }
    }
}
