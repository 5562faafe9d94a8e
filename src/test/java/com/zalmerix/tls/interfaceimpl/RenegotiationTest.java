package com.zalmerix.tls.interfaceimpl;

import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.DirectTLS;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;
import com.zalmerix.tls.TLSRenegotiationPolicy;
import com.zalmerix.tls.event.EventAction;

/** Client- and server-started renegotiation through the direct API on 127.0.0.1. */
class RenegotiationTest {

    static final String SUITE = "TLS_RSA_WITH_AES_128_CBC_SHA";
    static final String GCM = "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384";
    private static final byte[] MSG = "renegotiate".getBytes();

    private static final class Outcome {
        boolean renegotiated;
        boolean protectedConnection;
        boolean newSession;
        String suite;
        final List<Integer> clientWarnings = new CopyOnWriteArrayList<>();
        final List<Integer> serverWarnings = new CopyOnWriteArrayList<>();
    }

    /**
     * Four echoes (the last after the new handshake has ended on both sides); after the first, the client (or the
     * server) starts a new handshake.
     */
    private static Outcome run(String clientPolicy, String serverPolicy, boolean serverStarts) throws Exception {
        return run(clientPolicy, serverPolicy, serverStarts, false, SUITE, SUITE);
    }

    /** The client offers first, then next; full: the server forgets the session before the second handshake. */
    private static Outcome run(String clientPolicy, String serverPolicy, boolean serverStarts, boolean full,
                               String first, String next) throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext sctx = DirectTLS.serverContext("RSA", 2048, cert);
        sctx.setEllipticCurves(new String[] {"secp256r1"});
        TLSContext cctx = DirectTLS.clientContext(cert[0]);
        cctx.setEllipticCurves(new String[] {"secp256r1"});
        cctx.setEnabledCipherSuites(new String[] {first});
        Outcome out = new Outcome();
        DirectTLS.run(sctx, cctx, s -> {
            s.setRenegotiationPolicy(new TLSRenegotiationPolicy(serverPolicy));
            s.addWarningHandler(w -> {
                out.serverWarnings.add(w);
                return new EventAction(EventAction.ACTION_ACK, 0, 0);
            });
            DirectTLS.echo(MSG.length).accept(s);
            if (full) {
                s.getSession().invalidate();
            }
            if (serverStarts) {
                start(s);
            }
            DirectTLS.echo(MSG.length).accept(s);
            DirectTLS.echo(MSG.length).accept(s);
            DirectTLS.echo(MSG.length).accept(s);
        }, c -> {
            c.setRenegotiationPolicy(new TLSRenegotiationPolicy(clientPolicy));
            c.addWarningHandler(w -> {
                out.clientWarnings.add(w);
                return new EventAction(EventAction.ACTION_ACK, 0, 0);
            });
            java.util.concurrent.atomic.AtomicInteger handshakes = new java.util.concurrent.atomic.AtomicInteger();
            c.addHandshakeCompletedListener(e -> handshakes.incrementAndGet());
            DirectTLS.ping(MSG).accept(c);
            byte[] id = c.getSession().getID();
            c.setEnabledCipherSuites(new String[] {next});
            if (!serverStarts) {
                start(c);
            }
            DirectTLS.ping(MSG).accept(c);
            DirectTLS.ping(MSG).accept(c);
            DirectTLS.ping(MSG).accept(c);
            out.renegotiated = handshakes.get() > 1;
            out.protectedConnection = c.isUsingRenegotiationProtection();
            out.newSession = !java.util.Arrays.equals(id, c.getSession().getID());
            out.suite = c.getSession().getCipherSuite();
        });
        return out;
    }

    private static void start(TLSConnection c) {
        try {
            c.startHandshake();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    void renegotiationUnderEachPolicy() throws Exception {
        // renegotiation-info extension, default policy on both sides
        Outcome o = run("insecure|secure|disableInsecureRenegotiationAfterAppData",
            "insecure|secure|disableInsecureRenegotiationAfterAppData", false);
        assertTrue(o.renegotiated);
        assertTrue(o.protectedConnection);
        o = run("insecure|secure|disableInsecureRenegotiationAfterAppData",
            "insecure|secure|disableInsecureRenegotiationAfterAppData", true);
        assertTrue(o.renegotiated);
        // the client signals with the SCSV in its first hello
        o = run("secure|allowAllRenegotiation|sendSCSV", "secure|allowAllRenegotiation", false);
        assertTrue(o.renegotiated);
        assertTrue(o.protectedConnection);
        // insecure only: allowed while all renegotiation is allowed
        o = run("insecure", "insecure", false);
        assertTrue(o.renegotiated);
        assertFalse(o.protectedConnection);
    }

    @Test
    void renegotiationUnderGcmAndAcrossSuiteChanges() throws Exception {
        String policy = "insecure|secure|disableInsecureRenegotiationAfterAppData";
        for (String suite : new String[] {GCM, "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"}) {
            for (boolean serverStarts : new boolean[] {false, true}) {
                for (boolean full : new boolean[] {false, true}) {
                    Outcome o = run(policy, policy, serverStarts, full, suite, suite);
                    assertTrue(o.renegotiated);
                    assertEquals(full, o.newSession);
                    assertEquals(suite, o.suite);
                }
            }
        }
        // from CBC into GCM, and from GCM into CBC
        assertEquals(GCM, run(policy, policy, false, true, SUITE, GCM).suite);
        assertEquals(SUITE, run(policy, policy, true, true, GCM, SUITE).suite);
    }

    @Test
    void forbiddenRenegotiationEndsWithNoRenegotiationWarning() throws Exception {
        // the server refuses the client's new hello
        Outcome o = run("insecure|secure|allowAllRenegotiation", "disabled", false);
        assertFalse(o.renegotiated);
        assertEquals(List.of(100), o.clientWarnings);
        // the client refuses the server's hello request
        o = run("disabled", "insecure|secure|allowAllRenegotiation", true);
        assertFalse(o.renegotiated);
        assertEquals(List.of(100), o.serverWarnings);
        // insecure connection after application data, under disabled_unless_no_app_data
        o = run("insecure|allowAllRenegotiation", "insecureConnectionAllowed|disableInsecureRenegotiationAfterAppData", false);
        assertFalse(o.renegotiated);
        assertEquals(List.of(100), o.clientWarnings);
    }
}
