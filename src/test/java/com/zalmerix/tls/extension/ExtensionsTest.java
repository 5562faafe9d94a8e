package com.zalmerix.tls.extension;

import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.DirectTLS;
import com.zalmerix.tls.TLSContext;
import com.zalmerix.tls.event.EventAction;

/** Extensions negotiated through the direct API on 127.0.0.1. */
class ExtensionsTest {

    private static final byte[] MSG = "hello extensions".getBytes();

    @Test
    void serverNameReachesServerHandler() throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext sctx = DirectTLS.serverContext("RSA", 2048, cert);
        TLSContext cctx = DirectTLS.clientContext(cert[0]);
        cctx.setServerNameIndication(new String[] {"www.example.test"});
        List<String> seen = new ArrayList<>();
        DirectTLS.run(sctx, cctx, s -> {
            s.addExtensionHandler("ServerNameIndication", e -> {
                seen.addAll(Arrays.asList(((TLSServerNameIndicationExtension) e).getSupportedDomainNames()));
                return new EventAction(EventAction.ACTION_ACK, 0, 0);
            });
            DirectTLS.echo(MSG.length).accept(s);
        }, DirectTLS.ping(MSG));
        assertEquals(List.of("www.example.test"), seen);
    }

    /** The largest application-data record the server sends when echoing 3000 bytes. */
    private static int largestServerRecord(boolean serverAllowsMFL, boolean truncatedHmac, boolean[] truncated)
            throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext sctx = DirectTLS.serverContext("RSA", 2048, cert);
        sctx.setAllowMFLNegotiation(serverAllowsMFL);
        sctx.setTruncatedHmac(truncatedHmac);
        TLSContext cctx = DirectTLS.clientContext(cert[0]);
        cctx.setMaxFragmentLength(512);
        cctx.setTruncatedHmac(truncatedHmac);
        cctx.setEnabledCipherSuites(new String[] {"TLS_RSA_WITH_AES_128_CBC_SHA"});
        byte[] big = new byte[3000];
        DirectTLS.RecordWatch[] watch = new DirectTLS.RecordWatch[1];
        DirectTLS.Pair p = DirectTLS.run(sctx, cctx, null, o -> watch[0] = new DirectTLS.RecordWatch(o),
            DirectTLS.echo(big.length), DirectTLS.ping(big));
        truncated[0] = ((com.zalmerix.tls.interfaceimpl.TLSSessionImpl) p.client.getSession()).getTruncatedHmac();
        return java.util.Arrays.stream(watch[0].lengths(23)).max().getAsInt();
    }

    @Test
    void maxFragmentLengthAndTruncatedHmac() throws Exception {
        boolean[] truncated = new boolean[1];
        // 512 bytes of data, padded to the block, with IV and a 20-byte MAC at most
        int negotiated = largestServerRecord(true, false, truncated);
        assertTrue(negotiated <= 512 + 16 + 20 + 16, "record of " + negotiated);
        assertFalse(truncated[0]);
        int refused = largestServerRecord(false, false, truncated);
        assertTrue(refused > 1024, "record of " + refused);
        int withTruncatedHmac = largestServerRecord(true, true, truncated);
        assertTrue(truncated[0]);
        assertTrue(withTruncatedHmac < negotiated, withTruncatedHmac + " vs " + negotiated);
    }

    @Test
    void ecdheSuiteNeedsACurveBothSidesList() throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext sctx = DirectTLS.serverContext("RSA", 2048, cert);
        sctx.setEllipticCurves(new String[] {"secp256r1"});
        TLSContext cctx = DirectTLS.clientContext(cert[0]);
        // setting curves resets the enabled suites, so the suite comes after
        cctx.setEllipticCurves(new String[] {"secp384r1", "secp256r1"});
        cctx.setPointFormats(new String[] {"uncompressed"});
        // a refused list leaves the one set before
        assertThrows(com.zalmerix.tls.TLSException.class,
            () -> cctx.setPointFormats(new String[] {"ansiX962_compressed_prime"}));
        cctx.setEnabledCipherSuites(new String[] {"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"});
        DirectTLS.Pair p = DirectTLS.run(sctx, cctx, DirectTLS.echo(MSG.length), DirectTLS.ping(MSG));
        assertEquals("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", p.client.getSession().getCipherSuite());

        cctx.setEllipticCurves(new String[] {"secp384r1"});
        cctx.setEnabledCipherSuites(new String[] {"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"});
        assertThrows(Exception.class,
            () -> DirectTLS.run(sctx, cctx, DirectTLS.echo(MSG.length), DirectTLS.ping(MSG)));
    }

    /** The hash and signature bytes of the server's ECDHE (secp256r1) key exchange, as sent. */
    private static int[] serverKeyExchangeSignatureAlgorithm(String[] clientList) throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext sctx = DirectTLS.serverContext("RSA", 2048, cert);
        TLSContext cctx = DirectTLS.clientContext(cert[0]);
        cctx.setEllipticCurves(new String[] {"secp256r1"});
        cctx.setEnabledCipherSuites(new String[] {"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256"});
        cctx.setSignatureHashAlgorithms(clientList);
        DirectTLS.RecordWatch[] watch = new DirectTLS.RecordWatch[1];
        DirectTLS.run(sctx, cctx, null, o -> watch[0] = new DirectTLS.RecordWatch(o),
            DirectTLS.echo(MSG.length), DirectTLS.ping(MSG));
        byte[] b = watch[0].raw.toByteArray();
        for (int i = 0; i + 8 + 65 + 2 < b.length; i++) {
            // ServerKeyExchange: type 12, length, named curve 23, a 65-byte point, then hash and signature
            if (b[i] == 12 && b[i + 4] == 3 && b[i + 5] == 0 && b[i + 6] == 23 && b[i + 7] == 65) {
                return new int[] {b[i + 8 + 65] & 0xff, b[i + 8 + 65 + 1] & 0xff};
            }
        }
        throw new AssertionError("no ServerKeyExchange seen");
    }

    @Test
    void tls12ServerSignsWithAHashTheClientLists() throws Exception {
        // hash 5 = SHA-384, 2 = SHA-1; signature 1 = RSA (SHA256withRSA listed too: it signs the certificate)
        assertArrayEquals(new int[] {5, 1}, serverKeyExchangeSignatureAlgorithm(new String[] {"SHA384withRSA", "SHA256withRSA"}));
        assertArrayEquals(new int[] {2, 1}, serverKeyExchangeSignatureAlgorithm(new String[] {"SHA1withRSA", "SHA256withRSA"}));
    }
}
