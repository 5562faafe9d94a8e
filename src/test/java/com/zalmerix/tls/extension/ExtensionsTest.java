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
}
