package com.zalmerix.tls.record.handshake.ke;

import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.RSA;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.RSA_CA_CERT;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.context;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.identity;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.run;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;
import com.zalmerix.tls.interfaceimpl.AlertEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/** The current engine's direct API facing the JDK's own TLS (SunJSSE), and a PSK client the server does not know. */
class OutsidePeerAndPskRefusalTest {

    private static final char[] PW = "secret".toCharArray();

    static SSLContext jdk() throws Exception {
        X509Certificate cert = TestCerts.issue(RSA, "CN=jdk", KeyExchangeTest.RSA_CA, "CN=RSA CA", false,
            KeyExchangeTest.FROM, KeyExchangeTest.TO);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(TestCerts.keyStore("jdk", RSA.getPrivate(), PW, cert, RSA_CA_CERT), PW);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        KeyStore trust = TestCerts.keyStore("ca", null, null, RSA_CA_CERT);
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    static String ping(java.io.InputStream in, java.io.OutputStream out, String word) throws Exception {
        out.write(word.getBytes(StandardCharsets.UTF_8));
        out.flush();
        byte[] b = new byte[4];
        new DataInputStream(in).readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    @Test
    void ecdheAndDheRsaWithTheJdkAsServerAndAsClient() throws Exception {
        SSLContext jdk = jdk();
        for (String suite : new String[] {"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA"}) {
            try (SSLServerSocket ss = (SSLServerSocket) jdk.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> {
                    try (SSLSocket s = (SSLSocket) ss.accept()) {
                        s.setSoTimeout(10000);
                        return ping(s.getInputStream(), s.getOutputStream(), "pong") + ":" + s.getSession().getCipherSuite()
                            + ":" + s.getSession().getProtocol();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                try (Socket s = new Socket("127.0.0.1", ss.getLocalPort())) {
                    s.setSoTimeout(10000);
                    TLSConnection c = context().getClientConnection(s.getInputStream(), s.getOutputStream(), null);
                    c.setEnabledCipherSuites(new String[] {suite});
                    assertEquals("pong", ping(c.getInputStream(), c.getOutputStream(), "ping"));
                    assertEquals(suite, c.getSession().getCipherSuite());
                    assertEquals("TLS1.2", c.getSession().getProtocol());
                    assertEquals("ping:" + suite + ":TLSv1.2", served.get(10, TimeUnit.SECONDS));
                }
            }
            TLSContext server = context();
            identity(server, RSA, "CN=rsa", false);
            try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> {
                    try (Socket s = ss.accept()) {
                        s.setSoTimeout(10000);
                        TLSConnection c = server.getServerConnection(s.getInputStream(), s.getOutputStream(), null);
                        return ping(c.getInputStream(), c.getOutputStream(), "pong") + ":" + c.getSession().getCipherSuite();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                try (SSLSocket s = (SSLSocket) jdk.getSocketFactory().createSocket("127.0.0.1", ss.getLocalPort())) {
                    s.setSoTimeout(10000);
                    s.setEnabledCipherSuites(new String[] {suite});
                    assertEquals("pong", ping(s.getInputStream(), s.getOutputStream(), "ping"));
                    assertEquals(suite, s.getSession().getCipherSuite());
                    assertEquals("TLSv1.2", s.getSession().getProtocol());
                    assertEquals("ping:" + suite, served.get(10, TimeUnit.SECONDS));
                }
            }
        }
    }

    @Test
    void aPskClientWithAnUnknownIdentityIsRefused() throws Exception {
        TLSContext server = new TLSContext();
        server.loadPSKIdentity(new ByteArrayInputStream("other:id-other:0a0b0c0d\n".getBytes(StandardCharsets.UTF_8)));
        // The server sends unknown_psk_identity (115) and closes; the client fails on the alert or on the closed socket.
        Exception e = assertThrows(java.io.IOException.class, () -> run(server, context(), "TLS_PSK_WITH_AES_128_CBC_SHA", null));
        assertEquals(1, e.getSuppressed().length);
        assertTrue(e.getSuppressed()[0].getCause().getCause().getMessage().contains(AlertEvent.getAlertString(115)),
            e.getSuppressed()[0].toString());
    }
}
