package com.zalmerix.tls.record.handshake.ke;

import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.context;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.identity;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.run;
import static com.zalmerix.tls.record.handshake.ke.KeyExchangeTest.server;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContext;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** Client authentication of the current engine: the server asks for (needs or wants) a certificate, the client signs or agrees with its key. */
class ClientAuthTest {

    /** Runs the suite with a server that needs (or only wants) a client certificate; returns what the server saw. */
    static Certificate[] authenticate(TLSContext client, String suite, boolean need, String... modes) throws Exception {
        TLSContext server = server();
        if (modes.length > 0) {
            server.setClientAuthModes(modes);
        }
        if (need) {
            server.setNeedClientAuth(true);
        }
        AtomicReference<TLSConnection> seen = new AtomicReference<>();
        assertEquals(suite, run(server, client, suite, c -> {
            seen.set(c);
            if (!need) {
                ((TLSConnectionImpl) c).setWantClientAuth(true);
            }
        }));
        return seen.get().getSession().getPeerCertificates();
    }

    static Certificate[] withCertificate(KeyPair kp, boolean byEcCa, String suite, boolean need, String... modes) throws Exception {
        TLSContext client = context();
        X509Certificate cert = identity(client, kp, "CN=client", byEcCa);
        Certificate[] seen = authenticate(client, suite, need, modes);
        assertArrayEquals(cert.getEncoded(), seen[0].getEncoded(), suite);
        return seen;
    }

    @Test
    void signingClientCertificatesWhenNeededAndWhenWanted() throws Exception {
        for (boolean need : new boolean[] {true, false}) {
            withCertificate(TestCerts.keyPair("RSA", 2048), false, "TLS_RSA_WITH_AES_128_CBC_SHA", need);
            withCertificate(TestCerts.keyPair("DSA", 1024), false, "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", need);
            withCertificate(TestCerts.keyPair("EC", "secp256r1"), true, "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", need);
        }
    }

    static final KeyPair EC_CLIENT = TestCerts.keyPair("EC", "secp256r1");

    @Test
    void fixedEcdhAndEcmqvClientKeys() throws Exception {
        // The client's EC key on the server's curve, certified by an RSA CA (rsa_fixed_ecdh) or an ECDSA CA
        // (ecdsa_fixed_ecdh); the server asks for that mode alone.
        withCertificate(EC_CLIENT, false, "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", true, "RSA_FIXED_ECDH");
        withCertificate(EC_CLIENT, true, "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", true, "ECDSA_FIXED_ECDH");
        withCertificate(EC_CLIENT, true, "TLS_ECMQV_ECDSA_WITH_AES_128_CBC_SHA", true, "ECDSA_ECMQV");
    }

    @Test
    void aClientWithoutCertificateIsRefusedWhenNeededAndAcceptedWhenWanted() throws Exception {
        assertThrows(Exception.class, () -> authenticate(context(), "TLS_RSA_WITH_AES_128_CBC_SHA", true));
        assertEquals(0, authenticate(context(), "TLS_RSA_WITH_AES_128_CBC_SHA", false).length);
    }
}
