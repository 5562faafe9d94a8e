package com.zalmerix.tls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.testutil.DirectTLS;
import com.zalmerix.testutil.TestCerts;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/** The direct engine API: TLSContext server and client over a loopback socket. */
class TLSContextTest {

    @Test
    void rsaHandshakeUnderEachProtocolWithDataBothWays() throws Exception {
        KeyPair kp = TestCerts.keyPair("RSA", 2048);
        X509Certificate cert = TestCerts.selfSigned(kp, "CN=localhost");
        byte[] identity = TestCerts.pem(cert, kp.getPrivate());
        // server hello protocol, client hello protocol, protocol agreed
        String[][] cases = {{"TLS1.2", "TLS1.2", "TLS1.2"}, {"TLS1.1", "TLS1.1", "TLS1.1"}, {"TLS1-ONLY", "TLS1-ONLY", "TLS1"},
                {"SSL3-ONLY", "SSL3-ONLY", "SSL3"}, {"SSL2", "SSL2", "SSL2"}, {"SSL2", "TLS1/2HI", "SSL2"}};
        for (String[] c : cases) {
            TLSContext server = new TLSContext();
            server.loadLocalIdentity(new ByteArrayInputStream(identity), "unused".toCharArray());
            server.setHelloProtocol(c[0]);
            TLSContext client = new TLSContext();
            client.addTrustedCertificate(cert);
            client.setHelloProtocol(c[1]);
            byte[] msg = ("data over " + c[1]).getBytes(StandardCharsets.US_ASCII);
            DirectTLS.Pair p = DirectTLS.run(server, client, DirectTLS.echo(msg.length), DirectTLS.ping(msg));
            TLSSession session = p.client.getSession();
            assertEquals(c[2], session.getProtocol(), c[1]);
            assertEquals(session.getCipherSuite(), p.server.getSession().getCipherSuite());
            assertArrayEquals(cert.getEncoded(), session.getPeerCertificates()[0].getEncoded());
        }
    }

    @Test
    void aClientThatDoesNotTrustTheServerFailsTheHandshake() throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext server = DirectTLS.serverContext("RSA", 2048, cert);
        TLSContext client = DirectTLS.clientContext(TestCerts.selfSigned(TestCerts.keyPair("RSA", 2048), "CN=other"));
        byte[] msg = "data".getBytes(StandardCharsets.US_ASCII);
        Exception e = assertThrows(Exception.class,
            () -> DirectTLS.run(server, client, DirectTLS.echo(msg.length), DirectTLS.ping(msg)));
        Throwable cause = e;
        while (cause.getCause() != null && !(cause instanceof java.io.IOException)) {
            cause = cause.getCause();
        }
        assertEquals("com.zalmerix.net.ssl.SSLKeyException", cause.getClass().getName());
    }
}
