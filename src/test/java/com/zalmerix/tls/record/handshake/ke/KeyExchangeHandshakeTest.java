package com.zalmerix.tls.record.handshake.ke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Full handshakes through TLSContext over 127.0.0.1 with the PSK, DHE_PSK and ECMQV key
 * exchanges (and ECMQV client authentication), and a server refusing an unknown PSK identity.
 */
class KeyExchangeHandshakeTest {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final String KEYS = "c1:client-one:00112233445566778899aabbccddeeff:hint-one\n";
    private static final byte[] CLIENT_ONE = "client-one".getBytes(StandardCharsets.UTF_8);
    private static final String ECMQV = "TLS_ECMQV_ECDSA_WITH_AES_128_CBC_SHA";

    @AfterAll
    static void stop() {
        POOL.shutdownNow();
    }

    private static TLSContext context(String pskLines, String alias, String suite) throws Exception {
        TLSContext ctx = new TLSContext();
        if (pskLines != null) {
            ctx.loadPSKIdentity(new ByteArrayInputStream(pskLines.getBytes(StandardCharsets.UTF_8)));
        }
        if (alias != null) {
            ctx.setPSKParam(alias.getBytes(StandardCharsets.UTF_8));
        }
        if (suite != null) {
            ctx.setEnabledCipherSuites(new String[] {suite});
        }
        return ctx;
    }

    /** A self-signed EC (secp256r1) certificate and its key. */
    private static Object[] ecIdentity() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        Date now = new Date();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
            new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now.getTime() - 60000),
                new Date(now.getTime() + 86400000L), name, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
        return new Object[] {cert, kp.getPrivate()};
    }

    private static void addIdentity(TLSContext ctx, Object[] id) {
        ctx.addAuthChain(new X509Certificate[] {(X509Certificate) id[0]}, (PrivateKey) id[1]);
    }

    /**
     * The client sends "ping", the server answers "pong"; returns the server and client
     * connections.
     */
    private static TLSConnection[] exchange(TLSContext server, TLSContext client) throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try (ServerSocket ss = new ServerSocket(0, 1, local)) {
            ss.setSoTimeout(20000);
            Future<TLSConnection> served = POOL.submit(() -> {
                try (Socket s = ss.accept()) {
                    s.setSoTimeout(20000);
                    TLSConnection conn = server.getServerConnection(s.getInputStream(),
                        s.getOutputStream(), "client");
                    byte[] got = new byte[4];
                    new DataInputStream(conn.getInputStream()).readFully(got);
                    assertEquals("ping", new String(got, StandardCharsets.US_ASCII));
                    OutputStream out = conn.getOutputStream();
                    out.write("pong".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    return conn;
                }
            });
            try (Socket s = new Socket(local, ss.getLocalPort())) {
                s.setSoTimeout(20000);
                TLSConnection conn = client.getClientConnection(s.getInputStream(),
                    s.getOutputStream(), "server");
                OutputStream out = conn.getOutputStream();
                out.write("ping".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                byte[] got = new byte[4];
                new DataInputStream(conn.getInputStream()).readFully(got);
                assertEquals("pong", new String(got, StandardCharsets.US_ASCII));
                return new TLSConnection[] {served.get(20, TimeUnit.SECONDS), conn};
            }
        }
    }

    @Test
    void pskClientPicksTheKeyByTheServersHint() throws Exception {
        String suite = "TLS_PSK_WITH_AES_128_CBC_SHA";
        TLSConnection[] c = exchange(context(KEYS, "c1", suite), context(KEYS, null, suite));
        assertEquals(suite, c[1].getSession().getCipherSuite());
        assertArrayEquals(CLIENT_ONE, c[0].getPSKUsed().getIdentifier());
        assertArrayEquals(CLIENT_ONE, c[1].getPSKUsed().getIdentifier());
    }

    @Test
    void dhePskClientPicksTheKeyByAlias() throws Exception {
        String suite = "TLS_DHE_PSK_WITH_AES_128_CBC_SHA";
        TLSConnection[] c = exchange(context(KEYS, null, suite), context(KEYS, "c1", suite));
        assertEquals(suite, c[1].getSession().getCipherSuite());
        assertArrayEquals(CLIENT_ONE, c[0].getPSKUsed().getIdentifier());
    }

    @Test
    void serverRefusesAnUnknownIdentity() {
        String suite = "TLS_PSK_WITH_AES_128_CBC_SHA";
        String other = "c1:client-two:00112233445566778899aabbccddeeff\n";
        assertThrows(Exception.class,
            () -> exchange(context(KEYS, null, suite), context(other, "c1", suite)));
    }

    @Test
    void ecmqvWithAndWithoutClientCertificate() throws Exception {
        Object[] sid = ecIdentity();
        Object[] cid = ecIdentity();
        // no client certificate; a signed one (ECDSA_SIGN); a fixed one (ECDSA_ECMQV)
        String[][] modes = {null, {"ECDSA_SIGN"}, {"ECDSA_ECMQV"}};
        for (int i = 0; i < modes.length; i++) {
            TLSContext server = context(null, null, null);
            addIdentity(server, sid);
            TLSContext client = context(null, null, null);
            client.addTrustedCertificate((X509Certificate) sid[0]);
            if (modes[i] != null) {
                server.addTrustedCertificate((X509Certificate) cid[0]);
                server.setNeedClientAuth(true);
                server.setClientAuthModes(modes[i]);
                addIdentity(client, cid);
            }
            // last: adding an identity resets the enabled suites
            server.setEnabledCipherSuites(new String[] {ECMQV});
            client.setEnabledCipherSuites(new String[] {ECMQV});
            TLSConnection[] c = exchange(server, client);
            assertEquals(ECMQV, c[1].getSession().getCipherSuite());
            assertEquals(modes[i] == null ? 0 : 1, c[0].getSession().getPeerCertificates() == null
                ? 0 : c[0].getSession().getPeerCertificates().length);
        }
    }
}
