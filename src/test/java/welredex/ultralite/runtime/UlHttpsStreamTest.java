package welredex.ultralite.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.jsse.provider.ZalmerixJSSE;
import com.zalmerix.testutil.TestCerts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HTTPS sync stream against a local HTTPS server (this library's TLS on both sides). */
class UlHttpsStreamTest {

    private static final char[] PW = "secret".toCharArray();
    private static SSLContext serverContext;
    private static String trusted;

    @BeforeAll
    static void setUp(@TempDir Path dir) throws Exception {
        Security.addProvider(new ZalmerixJSSE());
        KeyPair keys = TestCerts.keyPair("RSA", 2048);
        X509Certificate cert = TestCerts.selfSigned(keys, "CN=127.0.0.1");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509", "ZalmerixJSSE");
        kmf.init(TestCerts.keyStore("server", keys.getPrivate(), PW, cert), PW);
        serverContext = SSLContext.getInstance("TLS", "ZalmerixJSSE");
        serverContext.init(kmf.getKeyManagers(), null, null);
        Path pem = dir.resolve("trusted.pem");
        Files.writeString(pem, "-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
            + "\n-----END CERTIFICATE-----\n");
        trusted = pem.toString();
    }

    /** One request as the server read it; headers by lower-case name. */
    static final class Request {
        String line;
        final Map<String, String> headers = new TreeMap<>();
        byte[] body;
    }

    /**
     * An HTTPS server answering POSTs with an empty 200 and GETs with a body in the stream's
     * packets (2-byte length, then a zero-length packet); it sets a JSESSIONID cookie, and closes
     * the connection when the request asks so or is HTTP/1.0 (then saying "Connection: close").
     */
    static final class Server implements AutoCloseable {
        final ServerSocket socket;
        final List<Request> requests = new ArrayList<>();
        final AtomicInteger connections = new AtomicInteger();
        final boolean chunkedReply;
        final byte[] reply;
        /** when above zero, the first GET gets that many bytes of the reply body, the next GET the rest */
        volatile int split;
        private int gets;

        Server(boolean chunkedReply, byte[] reply) throws IOException {
            this.chunkedReply = chunkedReply;
            this.reply = reply;
            socket = serverContext.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(this::serve);
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        private void serve() {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    connections.incrementAndGet();
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    for (Request r; (r = read(in)) != null;) {
                        synchronized (requests) {
                            requests.add(r);
                        }
                        boolean close = r.line.endsWith("HTTP/1.0") || "close".equalsIgnoreCase(r.headers.get("connection"));
                        out.write(answer(r.line.startsWith("GET "), close));
                        out.flush();
                        if (close) {
                            break;
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // next connection
                }
            }
        }

        private byte[] answer(boolean get, boolean close) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (get) {
                body.write(reply.length >> 8);
                body.write(reply.length);
                body.writeBytes(reply);
                body.writeBytes(new byte[2]);
                if (split > 0) {
                    byte[] all = body.toByteArray();
                    body.reset();
                    int from = gets++ == 0 ? 0 : split;
                    body.write(all, from, from == 0 ? split : all.length - split);
                }
            }
            StringBuilder h = new StringBuilder("HTTP/1.1 200 OK\r\nSet-Cookie: JSESSIONID=s1; Path=/\r\n");
            if (close) {
                h.append("Connection: close\r\n");
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            if (get && chunkedReply) {
                all.writeBytes((h + "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(body.size()) + "\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
                all.writeBytes(body.toByteArray());
                all.writeBytes("\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                all.writeBytes((h + "Content-Length: " + body.size() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                all.writeBytes(body.toByteArray());
            }
            return all.toByteArray();
        }

        private static String line(InputStream in) throws IOException {
            StringBuilder b = new StringBuilder();
            for (int c; (c = in.read()) != '\n';) {
                if (c < 0) {
                    return null;
                }
                if (c != '\r') {
                    b.append((char) c);
                }
            }
            return b.toString();
        }

        private static Request read(InputStream in) throws IOException {
            Request r = new Request();
            r.line = line(in);
            if (r.line == null) {
                return null;
            }
            for (String h; !(h = line(in)).isEmpty();) {
                int colon = h.indexOf(':');
                r.headers.put(h.substring(0, colon).toLowerCase(), h.substring(colon + 1).trim());
            }
            if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(line(in).trim(), 16)) > 0;) {
                    body.writeBytes(in.readNBytes(n));
                    line(in);
                }
                line(in);
                r.body = body.toByteArray();
            } else {
                r.body = in.readNBytes(Integer.parseInt(r.headers.getOrDefault("content-length", "0")));
            }
            return r;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /** Writes "hello" as one message, ends it, and reads the reply through the stream. */
    private static String exchange(String parms) {
        UlStreamData data = new UlHttpsStream().create(parms + ";trusted_certificates=" + trusted, new UlSyncStmt() { });
        assertNotNull(data, parms);
        UlStreamConnection c = data.open();
        assertNotNull(c, parms);
        byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);
        assertTrue(c.write(hello, hello.length), parms);
        assertTrue(c.end(), parms);
        byte[] buf = new byte[64];
        int n = c.read(buf, 0, buf.length);
        assertTrue(c.close(), parms);
        return new String(buf, 0, n, StandardCharsets.US_ASCII);
    }

    private static final byte[] HELLO_PACKET = {0, 5, 'h', 'e', 'l', 'l', 'o'};
    private static final byte[] END_PACKET = {0, 0};

    @Test
    void sendsTheMessageByPostAndReadsTheReplyByGet() throws Exception {
        byte[] world = "world".getBytes(StandardCharsets.US_ASCII);
        // HTTP 1.1, fixed length, persistent: one connection; the end of the message is a POST of its own
        try (Server server = new Server(false, world)) {
            assertEquals("world", exchange("host=127.0.0.1;port=" + server.port()
                + ";version=1.1;content_type=fixed;persistent=true;_client_id_=c7;url_suffix=sync/"));
            assertEquals(1, server.connections.get());
            assertEquals(3, server.requests.size());
            Request post = server.requests.get(0);
            assertEquals("POST /sync/ HTTP/1.1", post.line);
            assertEquals("127.0.0.1:" + server.port(), post.headers.get("host"));
            assertEquals("c7", post.headers.get("ml-client-id"));
            assertEquals("application/octet-stream", post.headers.get("content-type"));
            assertEquals("7", post.headers.get("content-length"));
            assertEquals(null, post.headers.get("connection"));
            assertArrayEquals(HELLO_PACKET, post.body);
            assertArrayEquals(END_PACKET, server.requests.get(1).body);
            assertEquals("JSESSIONID=s1", server.requests.get(1).headers.get("cookie"));
            assertEquals("GET /sync/ HTTP/1.1", server.requests.get(2).line);
        }
        // HTTP 1.1, chunked, not persistent: the message and its end in one chunked POST; the
        // cookie's session goes on over a new connection
        try (Server server = new Server(true, world)) {
            assertEquals("world", exchange("host=127.0.0.1;port=" + server.port() + ";version=1.1;content_type=chunked"));
            assertEquals(2, server.requests.size());
            Request post = server.requests.get(0);
            assertEquals("POST /Mobilink/ HTTP/1.1", post.line);
            assertEquals("chunked", post.headers.get("transfer-encoding"));
            assertEquals("close", post.headers.get("connection"));
            assertArrayEquals(new byte[] {0, 5, 'h', 'e', 'l', 'l', 'o', 0, 0}, post.body);
            assertEquals("GET /Mobilink/ HTTP/1.1", server.requests.get(1).line);
            assertEquals("JSESSIONID=s1", server.requests.get(1).headers.get("cookie"));
            assertEquals(2, server.connections.get());
        }
        // HTTP 1.1, chunked: the reply ends its chunks within a packet, so the stream GETs the rest
        try (Server server = new Server(true, world)) {
            server.split = 4;
            assertEquals("world", exchange("host=127.0.0.1;port=" + server.port() + ";version=1.1;content_type=chunked"));
            assertEquals(3, server.requests.size());
            assertEquals("GET /Mobilink/ HTTP/1.1", server.requests.get(2).line);
        }
        // HTTP 1.0 asking for keep-alive; the server closes each connection, and the stream reconnects
        try (Server server = new Server(false, world)) {
            assertEquals("world", exchange("host=127.0.0.1;port=" + server.port() + ";version=1.0;persistent=true"));
            assertEquals(3, server.requests.size());
            Request post = server.requests.get(0);
            assertEquals("POST /Mobilink/ HTTP/1.0", post.line);
            assertEquals(null, post.headers.get("host"));
            assertEquals("Keep-Alive", post.headers.get("connection"));
            assertArrayEquals(HELLO_PACKET, post.body);
            assertEquals("GET /Mobilink/ HTTP/1.0", server.requests.get(2).line);
            assertEquals(3, server.connections.get());
        }
    }

    @Test
    void rejectsAnUnknownHttpVersion() {
        assertNull(new UlHttpsStream().create("host=127.0.0.1;port=8443;version=2.0", null));
    }
}
