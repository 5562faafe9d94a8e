package com.zalmerix.jsse.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.testutil.TestCerts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** The ZalmerixJSSE provider as an application uses it, through the JDK's security framework. */
class ZalmerixJSSETest {

    private static final char[] PW = "secret".toCharArray();
    private static KeyPair serverKeys;
    private static X509Certificate serverCert;
    private static KeyStore serverStore;
    private static KeyStore trustStore;

    @BeforeAll
    static void setUp() {
        Security.addProvider(new ZalmerixJSSE());
        serverKeys = TestCerts.keyPair("RSA", 2048);
        serverCert = TestCerts.selfSigned(serverKeys, "CN=localhost");
        serverStore = TestCerts.keyStore("server", serverKeys.getPrivate(), PW, serverCert);
        trustStore = TestCerts.keyStore("trusted", null, null, serverCert);
    }

    static SSLContext context(String protocol, String provider, KeyStore keys, KeyStore trust) throws Exception {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        KeyManager[] km = null;
        if (keys != null) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(provider.equals("SunJSSE") ? "SunX509" : "X509", provider);
            kmf.init(keys, PW);
            km = kmf.getKeyManagers();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(provider.equals("SunJSSE") ? "PKIX" : "X509", provider);
        tmf.init(trust);
        context.init(km, tmf.getTrustManagers(), null);
        return context;
    }

    /** Answers one line with "echo:" and the line, on each connection, until the socket closes. */
    static ServerSocket echoServer(ServerSocket server) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                    out.println("echo:" + in.readLine());
                } catch (IOException e) {
                    // next connection
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    static ServerSocket tlsServer(SSLContext context) throws IOException {
        return echoServer(context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1")));
    }

    static String exchange(Socket s, String line) throws IOException {
        PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
        out.println(line);
        return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    @Test
    void socketsHandshakeUnderEachProtocolNameAndShowTheSession() throws Exception {
        String[][] cases = {{"TLS", "TLS1"}, {"TLSv1", "TLS1"}, {"TLSv1.1", "TLS1.1"}, {"TLSv1.2", "TLS1.2"}, {"SSLv3", "TLS1"}};
        for (String[] c : cases) {
            try (ServerSocket server = tlsServer(context(c[0], "ZalmerixJSSE", serverStore, trustStore));
                 SSLSocket client = (SSLSocket) context(c[0], "ZalmerixJSSE", null, trustStore)
                     .getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
                CompletableFuture<HandshakeCompletedEvent> done = new CompletableFuture<>();
                client.addHandshakeCompletedListener(done::complete);
                assertEquals("echo:hello " + c[0], exchange(client, "hello " + c[0]));
                SSLSession session = client.getSession();
                assertEquals(c[1], session.getProtocol(), c[0]);
                assertEquals("127.0.0.1", session.getPeerHost());
                assertTrue(session.getCipherSuite().startsWith("TLS_") || session.getCipherSuite().startsWith("SSL_"));
                assertArrayEquals(serverCert.getEncoded(), session.getPeerCertificates()[0].getEncoded());
                assertEquals(session.getCipherSuite(), done.get(10, TimeUnit.SECONDS).getCipherSuite());
            }
        }
    }

    @Test
    void talksTls12WithTheJdksOwnTls() throws Exception {
        try (ServerSocket server = tlsServer(context("TLSv1.2", "SunJSSE", serverStore, trustStore));
             SSLSocket client = (SSLSocket) context("TLSv1.2", "ZalmerixJSSE", null, trustStore)
                 .getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
            assertEquals("echo:to the JDK", exchange(client, "to the JDK"));
            assertEquals("TLS1.2", client.getSession().getProtocol());
        }
        try (ServerSocket server = tlsServer(context("TLSv1.2", "ZalmerixJSSE", serverStore, trustStore));
             SSLSocket client = (SSLSocket) context("TLSv1.2", "SunJSSE", null, trustStore)
                 .getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
            assertEquals("echo:from the JDK", exchange(client, "from the JDK"));
            assertEquals("TLSv1.2", client.getSession().getProtocol());
        }
    }

    @Test
    void jdkHttpsUrlConnectionFetchesThroughThisProvidersSocketFactory() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context("TLSv1.2", "SunJSSE", serverStore, trustStore)));
        server.createContext("/page", exchange -> {
            byte[] body = "the page".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/page").openConnection();
            conn.setSSLSocketFactory(context("TLSv1.2", "ZalmerixJSSE", null, trustStore).getSocketFactory());
            conn.setHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
            try (InputStream in = conn.getInputStream()) {
                assertNotNull(conn.getCipherSuite());
                assertEquals("the page", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    void enginesHandshakeAndExchangeDataByWrapAndUnwrap() throws Exception {
        SSLEngine unset = context("TLSv1.2", "ZalmerixJSSE", null, trustStore).createSSLEngine();
        assertThrows(SSLException.class, unset::beginHandshake);

        SSLEngine client = context("TLSv1.2", "ZalmerixJSSE", null, trustStore).createSSLEngine("127.0.0.1", 443);
        SSLEngine server = context("TLSv1.2", "ZalmerixJSSE", serverStore, trustStore).createSSLEngine();
        client.setUseClientMode(true);
        server.setUseClientMode(false);
        int packet = client.getSession().getPacketBufferSize();
        int app = client.getSession().getApplicationBufferSize();
        ByteBuffer toServer = ByteBuffer.allocate(packet * 4);
        ByteBuffer toClient = ByteBuffer.allocate(packet * 4);
        ByteBuffer clientIn = ByteBuffer.allocate(app * 2);
        ByteBuffer serverIn = ByteBuffer.allocate(app * 2);
        ByteBuffer clientOut = ByteBuffer.wrap("ping".getBytes(StandardCharsets.UTF_8));
        ByteBuffer serverOut = ByteBuffer.wrap("pong".getBytes(StandardCharsets.UTF_8));
        client.beginHandshake();
        server.beginHandshake();
        for (int i = 0; i < 200 && (clientIn.position() < 4 || serverIn.position() < 4); i++) {
            client.wrap(clientOut, toServer);
            server.wrap(serverOut, toClient);
            toServer.flip();
            toClient.flip();
            server.unwrap(toServer, serverIn);
            client.unwrap(toClient, clientIn);
            toServer.compact();
            toClient.compact();
            runTasks(client);
            runTasks(server);
        }
        assertEquals("ping", new String(serverIn.array(), 0, serverIn.position(), StandardCharsets.UTF_8));
        assertEquals("pong", new String(clientIn.array(), 0, clientIn.position(), StandardCharsets.UTF_8));
        assertEquals("TLS1.2", client.getSession().getProtocol());
        assertEquals(SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING, client.getHandshakeStatus());

        // a record whose data does not fit an empty small buffer is left in the source, not cut short
        byte[] data = new byte[100];
        java.util.Arrays.fill(data, (byte) 'x');
        server.wrap(ByteBuffer.wrap(data), toClient);
        toClient.flip();
        SSLEngineResult small = client.unwrap(toClient, ByteBuffer.allocate(10));
        assertEquals(SSLEngineResult.Status.BUFFER_OVERFLOW, small.getStatus());
        assertEquals(0, small.bytesConsumed());
        clientIn.clear();
        client.unwrap(toClient, clientIn);
        assertArrayEquals(data, java.util.Arrays.copyOf(clientIn.array(), clientIn.position()));
    }

    private static void runTasks(SSLEngine engine) {
        for (Runnable task; (task = engine.getDelegatedTask()) != null;) {
            task.run();
        }
    }

    @Test
    void layersTlsOverAConnectedSocket() throws Exception {
        try (ServerSocket server = tlsServer(context("TLSv1.2", "ZalmerixJSSE", serverStore, trustStore));
             Socket plain = new Socket("127.0.0.1", server.getLocalPort());
             Socket layered = context("TLSv1.2", "ZalmerixJSSE", null, trustStore)
                 .getSocketFactory().createSocket(plain, "127.0.0.1", server.getLocalPort(), true)) {
            assertEquals("echo:layered", exchange(layered, "layered"));
        }
    }

    @Test
    void aSecondConnectionResumesTheFirstSession() throws Exception {
        SSLContext clientContext = context("TLSv1.2", "ZalmerixJSSE", null, trustStore);
        try (ServerSocket server = tlsServer(context("TLSv1.2", "ZalmerixJSSE", serverStore, trustStore))) {
            byte[][] ids = new byte[2][];
            for (int i = 0; i < 2; i++) {
                try (SSLSocket client = (SSLSocket) clientContext.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
                    exchange(client, "connection " + i);
                    ids[i] = client.getSession().getId();
                }
            }
            assertArrayEquals(ids[0], ids[1]);
            assertTrue(Collections.list(clientContext.getClientSessionContext().getIds()).stream()
                .anyMatch(id -> java.util.Arrays.equals(id, ids[0])));
            assertArrayEquals(ids[0], clientContext.getClientSessionContext().getSession(ids[0]).getId());
        }
    }

    @Test
    void anAuthenticatedClientsSessionShowsItsOwnChain() throws Exception {
        KeyPair clientKeys = TestCerts.keyPair("RSA", 2048);
        X509Certificate clientCert = TestCerts.selfSigned(clientKeys, "CN=client");
        KeyStore clientStore = TestCerts.keyStore("client", clientKeys.getPrivate(), PW, clientCert);
        try (SSLServerSocket server = (SSLServerSocket) tlsServer(context("TLSv1.2", "ZalmerixJSSE", serverStore,
                 TestCerts.keyStore("client", null, null, clientCert)))) {
            server.setNeedClientAuth(true);
            try (SSLSocket client = (SSLSocket) context("TLSv1.2", "ZalmerixJSSE", clientStore, trustStore)
                     .getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
                assertEquals("echo:authenticated", exchange(client, "authenticated"));
                assertArrayEquals(clientCert.getEncoded(), client.getSession().getLocalCertificates()[0].getEncoded());
                assertEquals("CN=client", client.getSession().getLocalPrincipal().getName());
            }
        }
    }

    @Test
    void aClientRenegotiatesAfterDataUnderGcm() throws Exception {
        String suite = "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384";
        try (ServerSocket server = context("TLSv1.2", "ZalmerixJSSE", serverStore, trustStore).getServerSocketFactory()
                 .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             SSLSocket client = (SSLSocket) context("TLSv1.2", "ZalmerixJSSE", null, trustStore)
                 .getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
            // echoes bytes: a line reader asks for more while the peer's handshake records are unread
            CompletableFuture.runAsync(() -> {
                try (Socket s = server.accept()) {
                    byte[] b = new byte[64];
                    for (int n; (n = s.getInputStream().read(b)) != -1;) {
                        s.getOutputStream().write(b, 0, n);
                        s.getOutputStream().flush();
                    }
                } catch (IOException e) {
                    // the client has gone
                }
            });
            client.setSoTimeout(10000);
            client.setEnabledCipherSuites(new String[] {suite});
            java.util.concurrent.atomic.AtomicInteger handshakes = new java.util.concurrent.atomic.AtomicInteger();
            client.addHandshakeCompletedListener(e -> handshakes.incrementAndGet());
            java.io.DataInputStream in = new java.io.DataInputStream(client.getInputStream());
            for (String word : new String[] {"before", "during", "after"}) {
                client.getOutputStream().write(word.getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().flush();
                byte[] echo = new byte[word.length()];
                in.readFully(echo);
                assertEquals(word, new String(echo, StandardCharsets.US_ASCII));
                if (word.equals("before")) {
                    client.startHandshake();
                }
            }
            assertEquals(2, handshakes.get());
            assertEquals(suite, client.getSession().getCipherSuite());
        }
    }

    @Test
    void aClientThatDoesNotTrustTheServerRefusesTheHandshake() throws Exception {
        KeyPair other = TestCerts.keyPair("RSA", 2048);
        KeyStore otherTrust = TestCerts.keyStore("other", null, null, TestCerts.selfSigned(other, "CN=other"));
        try (ServerSocket server = tlsServer(context("TLSv1.2", "ZalmerixJSSE", serverStore, trustStore));
             SSLSocket client = (SSLSocket) context("TLSv1.2", "ZalmerixJSSE", null, otherTrust)
                 .getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
            assertThrows(IOException.class, client::startHandshake);
        }
    }
}
