package com.zalmerix.net.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.zalmerix.testutil.TestCerts;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * HttpsURLConnection fetching pages from an HTTPS server on 127.0.0.1 that runs on the older
 * engine's server socket, directly and through a CONNECT proxy.
 */
class HttpsURLConnectionTest {

    private static final String PAGE = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello";

    private static KeyPair keys;
    private static X509Certificate hostCert;
    private static X509Certificate otherCert;
    private static ExecutorService pool;

    @BeforeAll
    static void identity() {
        keys = TestCerts.keyPair("RSA", 1024);
        hostCert = TestCerts.selfSigned(keys, "CN=127.0.0.1, O=Test");
        otherCert = TestCerts.selfSigned(keys, "CN=other.example, O=Test");
        pool = Executors.newCachedThreadPool();
    }

    @AfterAll
    static void stop() {
        pool.shutdownNow();
    }

    private static ServerSocket server(X509Certificate cert) throws IOException {
        SSLContext context = SSLContext.getInstance("TLS1");
        context.addAuthChain(new X509Certificate[] {cert}, keys.getPrivate());
        return context.getServerSocketFactory().createServerSocket(0);
    }

    /** Answers each of the next requests with one of the responses; returns the last request line. */
    private static Future<String> serve(ServerSocket server, String... responses) {
        return pool.submit(() -> {
            String request = null;
            for (String response : responses) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    request = line(in);
                    while (!line(in).isEmpty()) {
                        // headers
                    }
                    socket.getOutputStream().write(response.getBytes(StandardCharsets.ISO_8859_1));
                    socket.getOutputStream().flush();
                } catch (IOException e) {
                    // a refused handshake ends this connection only
                }
            }
            return request;
        });
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("end of stream");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static HttpsURLConnection open(ServerSocket server, String path, X509Certificate trusted) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS1");
        context.addTrustedCertificate(trusted);
        return new HttpsURLConnection(new URL("https://127.0.0.1:" + server.getLocalPort() + path), context);
    }

    private static String body(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    void fetchesAPage() throws Exception {
        try (ServerSocket server = server(hostCert)) {
            Future<String> served = serve(server, PAGE);
            HttpsURLConnection connection = open(server, "/page?x=1", hostCert);
            connection.connect();
            assertEquals("hello", body(connection.getInputStream()));
            assertEquals(200, connection.getResponseCode());
            assertEquals("text/plain", connection.getHeaderField("content-type"));
            assertEquals("GET /page?x=1 HTTP/1.1", served.get(10, TimeUnit.SECONDS));
            assertTrue(connection.getCipherSuite().startsWith("TLS_RSA_"), connection.getCipherSuite());
            assertEquals(hostCert, connection.getServerCertificateChain()[0]);
        }
    }

    @Test
    void defaultConnectionReachesATls10OnlyServer() throws Exception {
        SSLContext serverContext = SSLContext.getInstance("TLS1-ONLY");
        serverContext.addAuthChain(new X509Certificate[] {hostCert}, keys.getPrivate());
        try (ServerSocket server = serverContext.getServerSocketFactory().createServerSocket(0)) {
            Future<String> served = serve(server, PAGE);
            HttpsURLConnection connection = new HttpsURLConnection(new URL("https://127.0.0.1:" + server.getLocalPort() + "/"));
            connection.loadTrustedCertificates(new ByteArrayInputStream(hostCert.getEncoded()));
            assertEquals("hello", body(connection.getInputStream()));
            served.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void connectsWithTheSocketFactorySetOnIt() throws Exception {
        try (ServerSocket server = server(hostCert)) {
            Future<String> served = serve(server, PAGE);
            SSLContext trusting = SSLContext.getInstance("TLS1");
            trusting.addTrustedCertificate(hostCert);
            HttpsURLConnection connection = new HttpsURLConnection(new URL("https://127.0.0.1:" + server.getLocalPort() + "/"));
            connection.setSSLSocketFactory(trusting.getSocketFactory());
            assertEquals("hello", body(connection.getInputStream()));
            served.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void bodyFramingAndErrorStatus() throws Exception {
        String chunked = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3;x=y\r\nhel\r\n2\r\nlo\r\n0\r\nT: 1\r\n\r\n";
        String untilClose = "HTTP/1.0 200 OK\r\n\r\nhello";
        String missing = "HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\n\r\ngone";
        try (ServerSocket server = server(hostCert)) {
            Future<String> served = serve(server, chunked, untilClose, missing);
            assertEquals("hello", body(open(server, "/", hostCert).getInputStream()));
            assertEquals("hello", body(open(server, "/", hostCert).getInputStream()));
            HttpsURLConnection connection = open(server, "/missing", hostCert);
            assertThrows(FileNotFoundException.class, connection::getInputStream);
            assertEquals(404, connection.getResponseCode());
            assertEquals("Not Found", connection.getResponseMessage());
            assertEquals("gone", body(connection.getErrorStream()));
            served.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void hostNameIsChecked() throws Exception {
        try (ServerSocket server = server(otherCert)) {
            Future<String> served = serve(server, PAGE, PAGE);
            HttpsURLConnection refused = open(server, "/", otherCert);
            assertThrows(IOException.class, refused::getInputStream);

            HttpsURLConnection allowed = open(server, "/", otherCert);
            allowed.setHostnameVerifier((urlHost, certHost) -> "other.example".equals(certHost));
            assertEquals("hello", body(allowed.getInputStream()));
            served.get(10, TimeUnit.SECONDS);
        }
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        assertTrue(verifier.verify("WWW.Example.com", "www.example.COM"));
        assertTrue(verifier.verify("a.example.com", "*.example.com"));
        assertFalse(verifier.verify("a.b.example.com", "*.example.com"));
        assertFalse(verifier.verify("example.com", "*.example.com"));
    }

    /** Most proxies answer the tunnel request with an HTTP/1.1 status line. */
    @ParameterizedTest
    @ValueSource(strings = {"HTTP/1.0", "HTTP/1.1"})
    void fetchesThroughAConnectProxy(String version) throws Exception {
        try (ServerSocket server = server(hostCert);
             ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Future<String> served = serve(server, PAGE);
            Future<String> tunnel = pool.submit(() -> {
                try (Socket client = proxy.accept(); Socket target = new Socket("127.0.0.1", server.getLocalPort())) {
                    InputStream in = client.getInputStream();
                    String connect = line(in);
                    while (!line(in).isEmpty()) {
                        // headers
                    }
                    OutputStream out = client.getOutputStream();
                    out.write((version + " 200 Connection established\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    Future<Long> back = pool.submit(() -> target.getInputStream().transferTo(out));
                    in.transferTo(target.getOutputStream());
                    back.get(10, TimeUnit.SECONDS);
                    return connect;
                }
            });
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
            try {
                assertEquals("hello", body(open(server, "/", hostCert).getInputStream()));
            } finally {
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
            assertEquals("CONNECT 127.0.0.1:" + server.getLocalPort() + " HTTP/1.0", tunnel.get(10, TimeUnit.SECONDS));
            assertEquals("GET / HTTP/1.1", served.get(10, TimeUnit.SECONDS));
        }
    }
}
