package com.zalmerix.tls.util;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;

/** Test helper: a client and server TLSContext pair running one exchange on 127.0.0.1. */
final class TLSPair {
    static final KeyPair RSA = TestCerts.keyPair("RSA", 1024);
    static final X509Certificate RSA_CERT = TestCerts.selfSigned(RSA, "CN=localhost");

    final TLSContext server = new TLSContext();
    final TLSContext client = new TLSContext();

    TLSPair() throws Exception {
        this(RSA_CERT);
    }

    /** The client trusts only the given certificate. */
    TLSPair(X509Certificate trusted) throws Exception {
        server.addAuthChain(new X509Certificate[] {RSA_CERT}, RSA.getPrivate());
        client.addTrustedCertificate(trusted);
    }

    /** Handshake, the client sends "ping", the server answers "pong" and closes; returns what the client read. */
    String run(Consumer<TLSConnection> clientSetup, Consumer<TLSConnection> serverSetup) throws Exception {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Future<String> srv = ex.submit((Callable<String>) () -> {
                try (Socket s = ss.accept()) {
                    TLSConnection c = server.getServerConnection(s.getInputStream(), s.getOutputStream(), null);
                    serverSetup.accept(c);
                    byte[] b = new byte[4];
                    int n = 0;
                    while (n < 4) {
                        n += c.getInputStream().read(b, n, 4 - n);
                    }
                    c.getOutputStream().write("pong".getBytes());
                    c.getOutputStream().flush();
                    c.setWaitForCloseNotify(false);
                    c.close();
                    return new String(b);
                }
            });
            try (Socket s = new Socket("127.0.0.1", ss.getLocalPort())) {
                s.setSoTimeout(20000);
                TLSConnection c = client.getClientConnection(s.getInputStream(), s.getOutputStream(), null);
                clientSetup.accept(c);
                c.getOutputStream().write("ping".getBytes());
                c.getOutputStream().flush();
                byte[] b = new byte[4];
                int n = 0;
                while (n < 4) {
                    n += c.getInputStream().read(b, n, 4 - n);
                }
                String got = new String(b);
                if (c.getInputStream().read() != -1) {
                    throw new AssertionError("no end of data after close_notify");
                }
                if (!"ping".equals(srv.get(20, TimeUnit.SECONDS))) {
                    throw new AssertionError("server read wrong data");
                }
                c.close();
                return got;
            }
        } finally {
            ex.shutdownNow();
        }
    }
}
