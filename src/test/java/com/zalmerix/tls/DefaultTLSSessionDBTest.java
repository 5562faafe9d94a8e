package com.zalmerix.tls;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.DirectTLS;

/** Session cache and resumption through the direct API on 127.0.0.1. */
class DefaultTLSSessionDBTest {

    private static final byte[] MSG = "session".getBytes();

    private static TLSSession connect(TLSContext sctx, TLSContext cctx, Serializable peer) throws Exception {
        return DirectTLS.run(sctx, cctx, peer, DirectTLS.echo(MSG.length), DirectTLS.ping(MSG)).client.getSession();
    }

    @Test
    void secondConnectionResumesUntilDroppedBySizeOrAge() throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext sctx = DirectTLS.serverContext("RSA", 2048, cert);
        TLSContext cctx = DirectTLS.clientContext(cert[0]);
        TLSSession first = connect(sctx, cctx, "peerA");
        TLSSession again = connect(sctx, cctx, "peerA");
        assertArrayEquals(first.getID(), again.getID());
        assertEquals(first.getCreationTime(), again.getCreationTime());

        // size limit 1: a session for another peer pushes peerA's out
        cctx.getSessionDB().setMaxDBSize(1);
        connect(sctx, cctx, "peerB");
        assertNull(cctx.getSessionDB().getByPeerID("peerA"));
        assertFalse(java.util.Arrays.equals(first.getID(), connect(sctx, cctx, "peerA").getID()));

        // time to live 1 s: an older session is not resumed
        cctx.getSessionDB().setMaxDBSize(0);
        cctx.getSessionDB().setSessionTTL(1);
        TLSSession fresh = connect(sctx, cctx, "peerC");
        Thread.sleep(1500);
        assertFalse(java.util.Arrays.equals(fresh.getID(), connect(sctx, cctx, "peerC").getID()));
    }

    @Test
    void customSessionDBIsUsed() throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        TLSContext sctx = DirectTLS.serverContext("RSA", 2048, cert);
        TLSContext cctx = DirectTLS.clientContext(cert[0]);
        DefaultTLSSessionDB inner = new DefaultTLSSessionDB();
        List<String> calls = new ArrayList<>();
        InvocationHandler h = (proxy, m, args) -> {
            calls.add(m.getName());
            return m.invoke(inner, args);
        };
        TLSSessionDB db = (TLSSessionDB) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {TLSSessionDB.class}, h);
        cctx.setSessionDB(db);
        TLSSession first = connect(sctx, cctx, "peer");
        TLSSession again = connect(sctx, cctx, "peer");
        assertTrue(calls.contains("put"), calls.toString());
        assertTrue(calls.contains("get"), calls.toString());
        assertArrayEquals(first.getID(), again.getID());
    }
}
