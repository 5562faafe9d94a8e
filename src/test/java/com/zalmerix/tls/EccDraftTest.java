package com.zalmerix.tls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TLSPair;
import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.extension.TLSExtension;

/** ECC draft code points: draft 9 numbers go on the wire and the handshake still completes. */
class EccDraftTest {
    private static final String SUITE = "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA";

    /** Suite codes and extension types of the TLS ClientHello that starts the client's bytes. */
    @SuppressWarnings("unchecked")
    private static List<Integer>[] parseHello(byte[] d) {
        assertEquals(22, d[0]);
        assertEquals(1, d[5]);
        int p = 5 + 4 + 2 + 32;
        p += 1 + (d[p] & 0xff);
        List<Integer> suites = new ArrayList<>();
        int end = p + 2 + u16(d, p);
        for (p += 2; p < end; p += 2) {
            suites.add(u16(d, p));
        }
        p += 1 + (d[p] & 0xff);
        List<Integer> exts = new ArrayList<>();
        end = p + 2 + u16(d, p);
        for (p += 2; p < end; p += 4 + u16(d, p + 2)) {
            exts.add(u16(d, p));
        }
        return new List[] {suites, exts};
    }

    private static int u16(byte[] d, int p) {
        return ((d[p] & 0xff) << 8) | (d[p + 1] & 0xff);
    }

    /** The client's hello for one ECDH_ECDSA suite, with the given draft (-1: most recent) on both sides. */
    private static byte[] hello(int draft) throws Exception {
        KeyPair ec = TestCerts.keyPair("EC", "secp256r1");
        X509Certificate cert = TestCerts.selfSigned(ec, "CN=localhost");
        TLSPair pair = new TLSPair(cert);
        pair.server.addAuthChain(new X509Certificate[] {cert}, ec.getPrivate());
        pair.client.setHelloProtocol("TLS1");
        pair.client.setEnabledCipherSuites(new String[] {SUITE});
        pair.client.setEccDraftCompatibility(draft);
        pair.server.setEccDraftCompatibility(draft);
        pair.clientSent = new ByteArrayOutputStream();
        assertEquals("pong", pair.run(c -> { }, c -> { }));
        assertEquals(SUITE, pair.clientConnection.getSession().getCipherSuite());
        return pair.clientSent.toByteArray();
    }

    @Test
    void draft9CodePointsOnTheWire() throws Exception {
        List<Integer>[] recent = parseHello(hello(TLSExtension.ECC_IETF_TLS_MOST_RECENT));
        assertTrue(recent[0].contains(0xC004), recent[0].toString());
        assertTrue(recent[1].contains(10) && recent[1].contains(11), recent[1].toString());
        List<Integer>[] draft9 = parseHello(hello(TLSExtension.ECC_IETF_TLS_DRAFT09));
        assertTrue(draft9[0].contains(0x4B) && !draft9[0].contains(0xC004), draft9[0].toString());
        assertTrue(draft9[1].contains(6) && draft9[1].contains(7) && !draft9[1].contains(10), draft9[1].toString());
    }

    /** The ECCDraft system property is read when a context is made; each context keeps its own numbers. */
    @Test
    void eccDraftPropertyAndPerContextNumbers() {
        TLSContext draft9 = new TLSContext();
        draft9.setEccDraftCompatibility(TLSExtension.ECC_IETF_TLS_DRAFT09);
        TLSContext recent = new TLSContext();
        assertEquals(0x4b, draft9.getProtocolNumbers().getProtocolNumber("*", "Ciphersuite", SUITE));
        assertEquals(0xC004, recent.getProtocolNumbers().getProtocolNumber("*", "Ciphersuite", SUITE));
        TLSContext draft12 = new TLSContext();
        draft12.setEccDraftCompatibility(TLSExtension.ECC_IETF_TLS_DRAFT12);
        assertEquals(0xC002, draft12.getProtocolNumbers().getProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_RC4_128_SHA"));

        System.setProperty("ECCDraft", "9");
        try {
            assertEquals(TLSExtension.ECC_IETF_TLS_DRAFT09, new TLSContext().getEccDraftCompatibility());
            assertEquals(0x4b, new TLSContext().getProtocolNumbers().getProtocolNumber("*", "Ciphersuite", SUITE));
        } finally {
            System.clearProperty("ECCDraft");
        }
        assertEquals(TLSExtension.ECC_IETF_TLS_MOST_RECENT, new TLSContext().getEccDraftCompatibility());
    }
}
