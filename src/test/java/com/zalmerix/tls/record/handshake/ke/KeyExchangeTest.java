package com.zalmerix.tls.record.handshake.ke;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** Each key exchange of the current engine through its direct API: TLSContext client and server on a loopback socket. */
class KeyExchangeTest {

    static final Date FROM = new Date(System.currentTimeMillis() - 86400000L);
    static final Date TO = new Date(System.currentTimeMillis() + 86400000L);
    static final KeyPair RSA_CA = TestCerts.keyPair("RSA", 2048);
    static final KeyPair EC_CA = TestCerts.keyPair("EC", "secp256r1");
    static final X509Certificate RSA_CA_CERT = TestCerts.selfSigned(RSA_CA, "CN=RSA CA");
    static final X509Certificate EC_CA_CERT = TestCerts.selfSigned(EC_CA, "CN=EC CA");
    static final KeyPair RSA = TestCerts.keyPair("RSA", 2048);
    static final KeyPair DSA = TestCerts.keyPair("DSA", 1024);
    static final KeyPair EC = TestCerts.keyPair("EC", "secp256r1");
    static final String PSK_FILE = "client1:id-one:00112233445566778899aabbccddeeff:hint-one\n";

    /** Adds kp's certificate, signed by the RSA CA or the EC CA, as an identity of ctx. */
    static X509Certificate identity(TLSContext ctx, KeyPair kp, String dn, boolean byEcCa) {
        X509Certificate cert = byEcCa ? TestCerts.issue(kp, dn, EC_CA, "CN=EC CA", false, FROM, TO)
            : TestCerts.issue(kp, dn, RSA_CA, "CN=RSA CA", false, FROM, TO);
        ctx.addAuthChain(new X509Certificate[] {cert}, kp.getPrivate());
        return cert;
    }

    /** A context that trusts both CAs and knows the PSK identity "client1", loaded as loadPSKIdentity loads it. */
    static TLSContext context() throws Exception {
        TLSContext ctx = new TLSContext();
        ctx.addTrustedCertificate(RSA_CA_CERT);
        ctx.addTrustedCertificate(EC_CA_CERT);
        ctx.loadPSKIdentity(new ByteArrayInputStream(PSK_FILE.getBytes(StandardCharsets.UTF_8)));
        ctx.setPSKParam("client1".getBytes(StandardCharsets.UTF_8));
        return ctx;
    }

    /** A server with RSA, DSA and ECDSA identities. */
    static TLSContext server() throws Exception {
        TLSContext ctx = context();
        identity(ctx, RSA, "CN=rsa", false);
        identity(ctx, DSA, "CN=dsa", false);
        identity(ctx, EC, "CN=ec", true);
        return ctx;
    }

    /** Handshakes with the one suite, sends "ping" and gets "pong"; returns the session's suite (same on both sides). */
    static String run(TLSContext server, TLSContext client, String suite, Consumer<TLSConnection> serverSetup) throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> {
                try (Socket s = ss.accept()) {
                    s.setSoTimeout(10000);
                    TLSConnection c = server.getServerConnection(s.getInputStream(), s.getOutputStream(), null);
                    if (serverSetup != null) {
                        serverSetup.accept(c);
                    }
                    byte[] b = new byte[4];
                    new DataInputStream(c.getInputStream()).readFully(b);
                    c.getOutputStream().write("pong".getBytes(StandardCharsets.UTF_8));
                    c.getOutputStream().flush();
                    return new String(b, StandardCharsets.UTF_8) + ":" + c.getSession().getCipherSuite();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try (Socket s = new Socket("127.0.0.1", ss.getLocalPort())) {
                return client(client, s, suite, served);
            } catch (Exception e) {
                try {
                    served.get(10, TimeUnit.SECONDS);
                } catch (Exception serverSide) {
                    e.addSuppressed(serverSide);
                }
                throw e;
            }
        }
    }

    private static String client(TLSContext client, Socket s, String suite, CompletableFuture<String> served) throws Exception {
        {
            {
                s.setSoTimeout(10000);
                TLSConnection c = client.getClientConnection(s.getInputStream(), s.getOutputStream(), null);
                c.setEnabledCipherSuites(new String[] {suite});
                c.getOutputStream().write("ping".getBytes(StandardCharsets.UTF_8));
                c.getOutputStream().flush();
                byte[] b = new byte[4];
                new DataInputStream(c.getInputStream()).readFully(b);
                assertEquals("pong", new String(b, StandardCharsets.UTF_8));
                assertEquals("ping:" + c.getSession().getCipherSuite(), served.get(10, TimeUnit.SECONDS));
                return c.getSession().getCipherSuite();
            }
        }
    }

    @Test
    void eachKeyExchangeHandshakesAndCarriesData() throws Exception {
        String[] suites = {"TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", "TLS_ECMQV_ECDSA_WITH_AES_128_CBC_SHA",
            "TLS_PSK_WITH_AES_128_CBC_SHA", "TLS_DHE_PSK_WITH_AES_128_CBC_SHA", "TLS_RSA_PSK_WITH_AES_128_CBC_SHA",
            "TLS_RSA_WITH_AES_128_CBC_SHA"};
        for (String suite : suites) {
            assertEquals(suite, run(server(), context(), suite, null));
        }
    }

    @Test
    void fixedEcdhKeysCertifiedByAnRsaOrAnEcdsaCa() throws Exception {
        TLSContext byRsa = context();
        identity(byRsa, EC, "CN=ecdh", false);
        assertEquals("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", run(byRsa, context(), "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", null));
        TLSContext byEc = context();
        identity(byEc, EC, "CN=ecdh", true);
        assertEquals("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", run(byEc, context(), "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", null));
    }

    @Test
    void ephemeralEcdhOnAPrimeAndOnTheDefaultBinaryCurve() throws Exception {
        // The ECDSA certificate's curve (secp256r1) stays in the list, as the server's key manager requires.
        for (String[] curves : new String[][] {{"secp256r1"}, {"sect163k1", "secp256r1"}}) {
            for (String suite : new String[] {"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA"}) {
                TLSContext server = server();
                TLSContext client = context();
                server.setEllipticCurves(curves);
                client.setEllipticCurves(curves);
                assertEquals(suite, run(server, client, suite, null), curves[0]);
            }
        }
    }

    @Test
    void anonymousExchangesWhenStrongSuitesAreNotRequired() throws Exception {
        for (String suite : new String[] {"TLS_DH_anon_WITH_AES_128_CBC_SHA", "TLS_ECDH_anon_WITH_AES_128_CBC_SHA"}) {
            TLSContext server = context();
            TLSContext client = context();
            server.setIsStrongCipherSuiteLimited(false);
            server.setEnabledCipherSuites(new String[] {suite});
            client.setIsStrongCipherSuiteLimited(false);
            assertEquals(suite, run(server, client, suite, null));
        }
    }
}
