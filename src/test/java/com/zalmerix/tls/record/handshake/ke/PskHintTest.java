package com.zalmerix.tls.record.handshake.ke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmerix.testutil.DirectTLS;
import com.zalmerix.tls.TLSContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A PSK client that names no key picks the one whose hint the server sends. */
class PskHintTest {

    private static final String KEYS = "c1:client-one:00112233445566778899aabbccddeeff:hint-one\n";
    private static final String SUITE = "TLS_PSK_WITH_AES_128_CBC_SHA";

    private static TLSContext context(String alias) throws Exception {
        TLSContext ctx = new TLSContext();
        ctx.loadPSKIdentity(new ByteArrayInputStream(KEYS.getBytes(StandardCharsets.UTF_8)));
        if (alias != null) {
            ctx.setPSKParam(alias.getBytes(StandardCharsets.UTF_8));
        }
        ctx.setEnabledCipherSuites(new String[] {SUITE});
        return ctx;
    }

    @Test
    void aClientWithoutAnAliasPicksTheKeyByTheServersHint() throws Exception {
        byte[] msg = "ping".getBytes(StandardCharsets.US_ASCII);
        DirectTLS.Pair p = DirectTLS.run(context("c1"), context(null), DirectTLS.echo(msg.length), DirectTLS.ping(msg));
        byte[] identity = "client-one".getBytes(StandardCharsets.UTF_8);
        assertEquals(SUITE, p.client.getSession().getCipherSuite());
        assertArrayEquals(identity, p.server.getPSKUsed().getIdentifier());
        assertArrayEquals(identity, p.client.getPSKUsed().getIdentifier());
    }
}
