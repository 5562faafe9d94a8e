package com.zalmerix.net.ssl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.zalmerix.net.ssl.socket.SessionWrapper;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The older engine's socket API (com.zalmerix.net.ssl.SSLContext and its factories) between a
 * client and a server on 127.0.0.1, with an RSA identity made here.
 */
class OldEngineSocketTest {

    private static KeyPair serverKeys;
    private static X509Certificate serverCert;
    private static ExecutorService pool;

    @BeforeAll
    static void identity() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        serverKeys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1, O=Test");
        long now = System.currentTimeMillis();
        serverCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 3600000), name,
                serverKeys.getPublic()).build(new JcaContentSignerBuilder("SHA1withRSA").build(serverKeys.getPrivate())));
        pool = Executors.newCachedThreadPool();
    }

    @AfterAll
    static void stop() {
        pool.shutdownNow();
    }

    private static SSLContext serverContext(String protocol) {
        SSLContext context = SSLContext.getInstance(protocol);
        context.addAuthChain(new X509Certificate[] {serverCert}, serverKeys.getPrivate());
        return context;
    }

    private static SSLContext clientContext(String protocol) throws Exception {
        SSLContext context = SSLContext.getInstance(protocol);
        context.addTrustedCertificate(serverCert);
        return context;
    }

    /**
     * Accepts count connections; on each, echoes four bytes back upper-cased and waits for the
     * client to close. Returns the suite of the last connection that got that far.
     */
    private static Future<String> serve(ServerSocket server, int count) {
        return pool.submit(() -> {
            String suite = null;
            for (int i = 0; i < count; i++) {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    byte[] request = new byte[4];
                    new DataInputStream(socket.getInputStream()).readFully(request);
                    socket.getOutputStream().write(new String(request, "US-ASCII").toUpperCase().getBytes("US-ASCII"));
                    socket.getOutputStream().flush();
                    suite = socket.getSession().getCipherSuite();
                    socket.getInputStream().read();
                } catch (IOException e) {
                    // a refused handshake ends this connection only
                }
            }
            return suite;
        });
    }

    private static byte[] exchange(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write("ping".getBytes("US-ASCII"));
        out.flush();
        byte[] reply = new byte[4];
        new DataInputStream(socket.getInputStream()).readFully(reply);
        return reply;
    }

    @Test
    void handshakeAndDataOverEachProtocol() throws Exception {
        // client hello protocol, server hello protocol, protocol agreed; "SSL3" and "TLS1/2HI"
        // send an SSLv2-compatible hello
        String[][] cases = {{"TLS1", "TLS1", "TLS1"}, {"SSL3", "TLS1", "SSL3"}, {"SSL3-ONLY", "TLS1", "SSL3"},
                {"TLS1/2HI", "TLS1/2HI", "TLS1"}, {"SSL2", "TLS1/2HI", "SSL2"}};
        for (String[] c : cases) {
            try (ServerSocket server = serverContext(c[1]).getServerSocketFactory().createServerSocket(0)) {
                Future<String> served = serve(server, 1);
                SSLSession session;
                try (SSLSocket client = (SSLSocket) clientContext(c[0]).getSocketFactory()
                        .createSocket("127.0.0.1", server.getLocalPort())) {
                    client.startHandshake();
                    assertArrayEquals("PING".getBytes("US-ASCII"), exchange(client), c[0]);
                    session = client.getSession();
                }
                assertEquals(c[2], ((SessionWrapper) session).getProtocolVersion(), c[0]);
                assertEquals(serverCert, session.getPeerCertificates()[0]);
                assertEquals(served.get(10, TimeUnit.SECONDS), session.getCipherSuite());
                assertTrue(session.getCipherSuite().startsWith("TLS_RSA_"), session.getCipherSuite());
                assertEquals("127.0.0.1", session.getPeerHost());
            }
        }
    }

    @Test
    void dheSuite() throws Exception {
        try (ServerSocket server = serverContext("TLS1").getServerSocketFactory().createServerSocket(0)) {
            Future<String> served = serve(server, 1);
            try (SSLSocket client = (SSLSocket) clientContext("TLS1").getSocketFactory()
                    .createSocket("127.0.0.1", server.getLocalPort())) {
                client.setEnabledCipherSuites(new String[] {"TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA"});
                assertArrayEquals("PING".getBytes("US-ASCII"), exchange(client));
                assertEquals("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", client.getSession().getCipherSuite());
            }
            assertEquals("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", served.get(10, TimeUnit.SECONDS));
        }
    }

    /** A session store of the application, plugged in with SSLContext.setSessionDB. */
    static final class MapSessionDB implements SessionDB {
        final java.util.Hashtable<Object, SSLSession> map = new java.util.Hashtable<>();
        int puts;

        public SSLSession put(java.io.Serializable key, SSLSession s) { puts++; return map.put(key, s); }
        public SSLSession put(byte[] key, SSLSession s) { return put(new java.math.BigInteger(1, key), s); }
        public SSLSession remove(java.io.Serializable key) { return map.remove(key); }
        public SSLSession remove(byte[] key) { return map.remove(new java.math.BigInteger(1, key)); }
        public void clear() { map.clear(); }
        public boolean isEmpty() { return map.isEmpty(); }
        public SSLSession get(java.io.Serializable key) { return map.get(key); }
        public SSLSession get(byte[] key) { return map.get(new java.math.BigInteger(1, key)); }
        public SSLSession getByPeerID(java.io.Serializable peer) { return map.get(peer); }
        public java.util.Enumeration getSessions() { return map.elements(); }
        public java.util.Enumeration getKeys() { return map.keys(); }
    }

    /** Two connections of one client context over layered sockets; the second resumes. */
    private static byte[][] twoLayeredConnections(SSLContext client, int port) throws Exception {
        byte[][] ids = new byte[2][];
        for (int i = 0; i < 2; i++) {
            Socket plain = new Socket("127.0.0.1", port);
            try (SSLSocket tls = (SSLSocket) client.getSocketFactory().createSocket(plain, "127.0.0.1", port, true)) {
                assertArrayEquals("PING".getBytes("US-ASCII"), exchange(tls));
                ids[i] = tls.getSession().getId();
            }
            assertTrue(plain.isClosed());
        }
        return ids;
    }

    @Test
    void layeredSocketsResumeTheSession() throws Exception {
        SSLContext serverContext = serverContext("TLS1");
        try (ServerSocket server = serverContext.getServerSocketFactory().createServerSocket(0)) {
            Future<String> served = serve(server, 4);
            byte[][] cached = twoLayeredConnections(clientContext("TLS1"), server.getLocalPort());
            assertEquals(16, cached[0].length);
            assertArrayEquals(cached[0], cached[1]);

            SSLContext client = clientContext("TLS1");
            MapSessionDB db = new MapSessionDB();
            client.setSessionDB(db);
            byte[][] stored = twoLayeredConnections(client, server.getLocalPort());
            assertArrayEquals(stored[0], stored[1]);
            assertEquals(1, db.map.size());
            assertArrayEquals(stored[0], db.map.elements().nextElement().getId());
            served.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void handshakeCompletedListeners() throws Exception {
        try (ServerSocket server = serverContext("TLS1").getServerSocketFactory().createServerSocket(0)) {
            Future<String> served = serve(server, 1);
            java.util.List<HandshakeCompletedEvent> events = new java.util.ArrayList<>();
            HandshakeCompletedListener removed = events::add;
            try (SSLSocket client = (SSLSocket) clientContext("TLS1").getSocketFactory()
                    .createSocket("127.0.0.1", server.getLocalPort())) {
                client.addHandshakeCompletedListener(events::add);
                client.addHandshakeCompletedListener(removed);
                client.removeHandshakeCompletedListener(removed);
                client.startHandshake();
                assertEquals(1, events.size());
                assertEquals(client, events.get(0).getSocket());
                assertEquals(client.getSession().getCipherSuite(), events.get(0).getCipherSuite());
                assertEquals(serverCert, events.get(0).getPeerCertificates()[0]);
                exchange(client);
            }
            served.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void trustManagerDecidesOnTheServerChain() throws Exception {
        try (ServerSocket server = serverContext("TLS1").getServerSocketFactory().createServerSocket(0)) {
            Future<String> served = serve(server, 4);
            int port = server.getLocalPort();
            Object[] seen = new Object[2];
            SSLContext refusing = clientContext("TLS1");
            refusing.setTrustManager((chain, status, data) -> {
                seen[0] = status;
                seen[1] = data;
                return false;
            }, "data");
            assertThrows(IOException.class, () -> connect(refusing, port));
            assertEquals(0, seen[0]);
            assertEquals("data", seen[1]);

            SSLContext accepting = clientContext("TLS1");
            accepting.setTrustManager(new com.zalmerix.net.ssl.socket.AcceptAllTrustManager());
            assertArrayEquals("PING".getBytes("US-ASCII"), connect(accepting, port));

            // without the server's certificate among the trusted ones the chain is not valid
            SSLContext untrusted = SSLContext.getInstance("TLS1");
            untrusted.setTrustManager(new com.zalmerix.net.ssl.socket.AcceptAllTrustManager());
            assertThrows(IOException.class, () -> connect(untrusted, port));
            assertThrows(IOException.class, () -> connect(SSLContext.getInstance("TLS1"), port));
            served.get(10, TimeUnit.SECONDS);
        }
    }

    private static byte[] connect(SSLContext context, int port) throws Exception {
        try (Socket client = context.getSocketFactory().createSocket("127.0.0.1", port)) {
            return exchange(client);
        }
    }

    @Test
    void clientAgainstTheCurrentEngineServer() throws Exception {
        for (String protocol : new String[] {"TLS1", "SSL2"}) {
            com.zalmerix.tls.TLSContext current = new com.zalmerix.tls.TLSContext();
            current.setHelloProtocol(protocol);
            current.addAuthChain(new X509Certificate[] {serverCert}, serverKeys.getPrivate());
            try (ServerSocket server = new ServerSocket(0)) {
                Future<String> served = pool.submit(() -> {
                    try (Socket socket = server.accept()) {
                        com.zalmerix.tls.TLSConnection connection = current.getServerConnection(
                                socket.getInputStream(), socket.getOutputStream(), "client");
                        byte[] request = new byte[4];
                        new DataInputStream(connection.getInputStream()).readFully(request);
                        connection.getOutputStream().write(new String(request, "US-ASCII").toUpperCase().getBytes("US-ASCII"));
                        connection.getOutputStream().flush();
                        String suite = connection.getSession().getCipherSuite() + " " + connection.getSession().getProtocol();
                        connection.close();
                        return suite;
                    }
                });
                SSLSession session;
                try (SSLSocket client = (SSLSocket) clientContext(protocol).getSocketFactory()
                        .createSocket("127.0.0.1", server.getLocalPort())) {
                    assertArrayEquals("PING".getBytes("US-ASCII"), exchange(client), protocol);
                    session = client.getSession();
                }
                assertEquals(protocol, ((SessionWrapper) session).getProtocolVersion());
                assertEquals(serverCert, session.getPeerCertificates()[0]);
                assertEquals(session.getCipherSuite() + " " + protocol, served.get(10, TimeUnit.SECONDS));
            }
        }
    }

    /** Copies records from in to out, flipping the last byte of each application data record. */
    private static void tamper(InputStream in, OutputStream out) {
        try {
            DataInputStream records = new DataInputStream(in);
            while (true) {
                byte[] header = new byte[5];
                records.readFully(header);
                byte[] body = new byte[((header[3] & 0xff) << 8) | (header[4] & 0xff)];
                records.readFully(body);
                if (header[0] == 23) {
                    body[body.length - 1] ^= 1;
                }
                out.write(header);
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    /**
     * Copies the server's first flight to out as three records: two bytes of ServerHello, eight
     * more, then the rest of it with the messages up to ServerHelloDone; then copies the rest as
     * it comes.
     */
    private static void joinFirstFlight(InputStream in, OutputStream out) throws IOException {
        DataInputStream records = new DataInputStream(in);
        java.io.ByteArrayOutputStream flight = new java.io.ByteArrayOutputStream();
        byte[] header = new byte[5];
        byte[] body;
        do {
            records.readFully(header);
            body = new byte[((header[3] & 0xff) << 8) | (header[4] & 0xff)];
            records.readFully(body);
            flight.write(body);
        } while (body[0] != 14);
        byte[] joined = flight.toByteArray();
        for (int[] part : new int[][] {{0, 2}, {2, 8}, {10, joined.length - 10}}) {
            header[3] = (byte) (part[1] >> 8);
            header[4] = (byte) part[1];
            out.write(header);
            out.write(joined, part[0], part[1]);
        }
        out.flush();
        in.transferTo(out);
    }

    @Test
    void recordEndingOneHandshakeMessageAndCarryingMore() throws Exception {
        try (ServerSocket server = serverContext("TLS1").getServerSocketFactory().createServerSocket(0);
             ServerSocket proxy = new ServerSocket(0)) {
            Future<String> served = serve(server, 1);
            pool.submit(() -> {
                try (Socket fromClient = proxy.accept(); Socket toServer = new Socket("127.0.0.1", server.getLocalPort())) {
                    pool.submit(() -> fromClient.getInputStream().transferTo(toServer.getOutputStream()));
                    joinFirstFlight(toServer.getInputStream(), fromClient.getOutputStream());
                }
                return null;
            });
            Socket plain = new Socket("127.0.0.1", proxy.getLocalPort());
            plain.setSoTimeout(5000);
            try (Socket client = clientContext("TLS1").getSocketFactory()
                    .createSocket(plain, "127.0.0.1", proxy.getLocalPort(), true)) {
                assertArrayEquals("PING".getBytes("US-ASCII"), exchange(client));
            }
            served.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void alteredRecordIsRefused() throws Exception {
        try (ServerSocket server = serverContext("TLS1").getServerSocketFactory().createServerSocket(0);
             ServerSocket proxy = new ServerSocket(0)) {
            Future<Class<?>> served = pool.submit(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.getInputStream().read(new byte[4]);
                    return null;
                } catch (IOException e) {
                    return e.getClass();
                }
            });
            pool.submit(() -> {
                try (Socket fromClient = proxy.accept(); Socket toServer = new Socket("127.0.0.1", server.getLocalPort())) {
                    Future<?> back = pool.submit(() -> {
                        try {
                            toServer.getInputStream().transferTo(fromClient.getOutputStream());
                        } catch (IOException e) {
                            // closed
                        }
                    });
                    tamper(fromClient.getInputStream(), toServer.getOutputStream());
                    back.get();
                }
                return null;
            });
            try (SSLSocket client = (SSLSocket) clientContext("TLS1").getSocketFactory()
                    .createSocket("127.0.0.1", proxy.getLocalPort())) {
                client.getOutputStream().write("ping".getBytes("US-ASCII"));
                assertThrows(IOException.class, () -> client.getInputStream().read());
            }
            assertEquals(SSLProtocolException.class, served.get(10, TimeUnit.SECONDS));
        }
    }

    /** Copies SSL 2.0 records from in to out, giving CLIENT-MASTER-KEY a cipher kind no one knows. */
    private static void unknownCipherKind(InputStream in, OutputStream out) {
        try {
            DataInputStream records = new DataInputStream(in);
            while (true) {
                byte[] header = new byte[2];
                records.readFully(header);
                byte[] body = new byte[((header[0] & 0x7f) << 8) | (header[1] & 0xff)];
                records.readFully(body);
                if (body[0] == 2) {
                    body[1] = body[2] = body[3] = (byte) 0xff;
                }
                out.write(header);
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    @Test
    void ssl2MasterKeyOfAnUnknownCipherIsRefused() throws Exception {
        try (ServerSocket server = serverContext("TLS1/2HI").getServerSocketFactory().createServerSocket(0);
             ServerSocket proxy = new ServerSocket(0)) {
            Future<Class<?>> served = pool.submit(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.getInputStream().read(new byte[4]);
                    return null;
                } catch (IOException e) {
                    return IOException.class;
                }
            });
            pool.submit(() -> {
                try (Socket fromClient = proxy.accept(); Socket toServer = new Socket("127.0.0.1", server.getLocalPort())) {
                    pool.submit(() -> {
                        toServer.getInputStream().transferTo(fromClient.getOutputStream());
                        fromClient.shutdownOutput();
                        return null;
                    });
                    unknownCipherKind(fromClient.getInputStream(), toServer.getOutputStream());
                }
                return null;
            });
            try (SSLSocket client = (SSLSocket) clientContext("SSL2").getSocketFactory()
                    .createSocket("127.0.0.1", proxy.getLocalPort())) {
                client.setSoTimeout(5000);
                assertThrows(IOException.class, client::startHandshake);
            }
            assertEquals(IOException.class, served.get(10, TimeUnit.SECONDS));
        }
    }
}
