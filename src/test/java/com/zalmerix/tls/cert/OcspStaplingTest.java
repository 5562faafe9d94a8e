package com.zalmerix.tls.cert;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.trustpoint.pkix.ocsp.OCSPResponse;
import com.zalmerix.net.ssl.TrustManager;
import com.zalmerix.testutil.DirectTLS;
import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.TLSContext;

/** OCSP stapling (status_request and status_request_v2) with a BouncyCastle responder on 127.0.0.1. */
class OcspStaplingTest {

    private static final byte[] MSG = "stapled".getBytes();
    private static final long DAY = 24L * 3600 * 1000;

    private HttpServer responder;
    private final KeyPair caKp = TestCerts.keyPair("RSA", 2048);
    private final X509Certificate ca = TestCerts.selfSigned(caKp, "CN=Test CA");
    /** Status the responder gives by serial: "good", "revoked" or "unknown". */
    private final Map<BigInteger, String> status = new ConcurrentHashMap<>();
    private final List<BigInteger> asked = new CopyOnWriteArrayList<>();
    private volatile boolean withNextUpdate = true;

    @BeforeEach
    void startResponder() throws Exception {
        responder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        responder.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                OCSPReq req = new OCSPReq(in.readAllBytes());
                BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(new X500Name("CN=Test CA")));
                Date now = new Date();
                for (Req r : req.getRequestList()) {
                    BigInteger sn = r.getCertID().getSerialNumber();
                    asked.add(sn);
                    String s = status.getOrDefault(sn, "unknown");
                    CertificateStatus cs = "good".equals(s) ? CertificateStatus.GOOD
                        : "revoked".equals(s) ? new RevokedStatus(new Date(now.getTime() - DAY), 1)
                        : new UnknownStatus();
                    b.addResponse(r.getCertID(), cs, new Date(now.getTime() - 60000),
                        withNextUpdate ? new Date(now.getTime() + DAY) : null);
                }
                byte[] body = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                    b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKp.getPrivate()),
                        new X509CertificateHolder[0], now)).getEncoded();
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
        });
        responder.start();
    }

    @AfterEach
    void stopResponder() {
        responder.stop(0);
    }

    /** A server certificate issued by the CA, naming the local responder. */
    private X509Certificate[] serverChain(KeyPair kp) throws Exception {
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca,
            BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - DAY),
            new Date(System.currentTimeMillis() + DAY), new X500Name("CN=localhost"), kp.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
            new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier,
                "http://127.0.0.1:" + responder.getAddress().getPort() + "/"))));
        X509Certificate leaf = new JcaX509CertificateConverter().getCertificate(
            b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKp.getPrivate())));
        return new X509Certificate[] {leaf, ca};
    }

    /** Connects with status_request (or v2); returns the validate-error bits the client's callback got. */
    private int connect(String state, boolean v2) throws Exception {
        KeyPair kp = TestCerts.keyPair("RSA", 2048);
        return connect(state, v2, kp, serverChain(kp));
    }

    private int connect(String state, boolean v2, KeyPair kp, X509Certificate[] chain) throws Exception {
        status.put(chain[0].getSerialNumber(), state);
        TLSContext sctx = new TLSContext();
        sctx.addAuthChain(chain, kp.getPrivate());
        TLSContext cctx = DirectTLS.clientContext(ca);
        if (v2) {
            sctx.setStatusRequestV2(true);
            cctx.setStatusRequestV2(true);
        } else {
            sctx.setStatusRequest(true);
            cctx.setStatusRequest(true);
        }
        int[] seen = {-1};
        cctx.setTrustManager(new TrustManager() {
            public boolean certificateCallback(X509Certificate[] c, int err, Object data) {
                return err == 0;
            }

            public boolean certificateStatusCallback(X509Certificate[] c, OCSPResponse[] r, int err) {
                seen[0] = err;
                return true;
            }
        });
        DirectTLS.run(sctx, cctx, DirectTLS.echo(MSG.length), DirectTLS.ping(MSG));
        return seen[0];
    }

    @Test
    void clientSeesStapledStatus() throws Exception {
        assertEquals(0, connect("good", false));
        assertEquals(0x100, connect("revoked", false) & 0x300);
        assertEquals(0x200, connect("unknown", true) & 0x300);
        assertEquals(0, connect("good", true));
        // a chain of the leaf alone: no issuer to ask about, so no status is stapled (0x20)
        KeyPair kp = TestCerts.keyPair("RSA", 2048);
        assertEquals(0x20, connect("good", false, kp, new X509Certificate[] {serverChain(kp)[0]}));
    }

    @Test
    void cachedResponseServesUntilNextUpdate() throws Exception {
        KeyPair kp = TestCerts.keyPair("RSA", 2048);
        X509Certificate[] chain = serverChain(kp);
        assertEquals(0, connect("good", false, kp, chain));
        assertEquals(1, asked.size());
        // the second connection staples the cached response: the responder is not asked again
        assertEquals(0, connect("good", false, kp, chain));
        assertEquals(1, asked.size());
        assertNotNull(OcspCacheManager.getInstance().getResponse(OcspCacheManager.getInstance().certsToCertID(chain[0], ca)));
    }

    @Test
    void responseWithoutNextUpdateIsCachedOnlyForTheLifetimeSetting() throws Exception {
        withNextUpdate = false;
        int saved = OcspCacheManager.getOcspCacheLifetime();
        try {
            KeyPair kp = TestCerts.keyPair("RSA", 2048);
            X509Certificate[] chain = serverChain(kp);
            OcspCacheManager.setOcspCacheLifetime(0);
            connect("good", false, kp, chain);
            connect("good", false, kp, chain);
            assertEquals(2, asked.size());
            OcspCacheManager.setOcspCacheLifetime(60);
            connect("good", false, kp, chain);
            connect("good", false, kp, chain);
            assertEquals(3, asked.size());
        } finally {
            OcspCacheManager.setOcspCacheLifetime(saved);
        }
    }
}
