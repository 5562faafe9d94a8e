package com.zalmerix.tls.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TLSPair;
import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.TLSContext;
import com.zalmerix.tls.TLSFIPSException;

/** Export/strong limits, server-gated crypto, context policy, FIPS refusal, library version. */
class CryptoModesTest {

    private static String suiteOf(TLSPair pair) {
        return pair.clientConnection.getSession().getCipherSuite();
    }

    /** Export-limited keeps only exportable suites and a handshake settles on one; strong-only (the default) drops NULL suites. */
    @Test
    void exportAndStrongLimits() throws Exception {
        TLSContext ctx = new TLSContext();
        ctx.setIsExportedLimited(true);
        String[] export = ctx.getEnabledCipherSuites();
        assertTrue(export.length > 0);
        assertTrue(Arrays.stream(export).allMatch(s -> s.contains("EXPORT")), Arrays.toString(export));
        ctx.setIsExportedLimited(false);
        String[] strong = ctx.getEnabledCipherSuites();
        assertTrue(strong.length > export.length);
        assertFalse(Arrays.stream(strong).anyMatch(s -> s.contains("NULL") || s.contains("anon")));
        ctx.setIsStrongCipherSuiteLimited(false);
        assertTrue(Arrays.asList(ctx.getEnabledCipherSuites()).contains("TLS_RSA_WITH_NULL_SHA"));
        ctx.setIsStrongCipherSuiteLimited(true);
        assertEquals(Arrays.asList(strong), Arrays.asList(ctx.getEnabledCipherSuites()));

        TLSPair pair = new TLSPair();
        pair.client.setIsExportedLimited(true);
        assertEquals("pong", pair.run(c -> { }, c -> { }));
        assertTrue(suiteOf(pair).contains("EXPORT"), suiteOf(pair));
    }

    private static X509Certificate sgcCert(KeyPair kp) throws Exception {
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=localhost"), BigInteger.TEN,
            new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L),
            new X500Name("CN=localhost"), kp.getPublic());
        b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(new KeyPurposeId[] {
            KeyPurposeId.id_kp_serverAuth, KeyPurposeId.getInstance(new org.bouncycastle.asn1.ASN1ObjectIdentifier(
                "1.3.6.1.4.1.311.10.3.3"))}));
        return new JcaX509CertificateConverter().getCertificate(
            b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    /** A server-gated client first offers export suites, then steps up to a strong suite when the server's certificate carries the SGC usage. */
    @Test
    void serverGatedCryptoStepUp() throws Exception {
        TLSPair plain = new TLSPair();
        plain.client.setServerGatedCryptoEnabled(true);
        assertEquals("pong", plain.run(c -> { }, c -> { }));
        assertTrue(suiteOf(plain).contains("EXPORT"), suiteOf(plain));

        KeyPair kp = TestCerts.keyPair("RSA", 1024);
        X509Certificate cert = sgcCert(kp);
        TLSPair sgc = new TLSPair(cert);
        sgc.server.removeAuthChain(TLSPair.RSA_CERT);
        sgc.server.addAuthChain(new X509Certificate[] {cert}, kp.getPrivate());
        sgc.client.setServerGatedCryptoEnabled(true);
        assertEquals("pong", sgc.run(c -> { }, c -> { }));
        assertFalse(suiteOf(sgc).contains("EXPORT"), suiteOf(sgc));
    }

    /** A context policy keeps only the suites it names, paired with their curve and hash; an unknown policy is refused. */
    @Test
    void contextPolicyLimitsSuites() throws Exception {
        KeyPair ec = TestCerts.keyPair("EC", "secp256r1");
        X509Certificate ecCert = TestCerts.selfSigned(ec, "CN=localhost");
        TLSPair pair = new TLSPair(ecCert);
        pair.server.addAuthChain(new X509Certificate[] {ecCert}, ec.getPrivate());
        pair.client.setContextPolicy(new String[] {"ECDHE_128_GCM"});
        assertEquals(Arrays.asList("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"),
            Arrays.asList(pair.client.getEnabledCipherSuites()));
        assertEquals("pong", pair.run(c -> { }, c -> { }));
        assertEquals("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", suiteOf(pair));
        assertThrows(IllegalArgumentException.class, () -> new TLSContext().setContextPolicy(new String[] {"RC4"}));
    }

    /** FIPS mode is refused while no FIPS signature file ships, and stays off; the version comes from the shipped resource. */
    @Test
    void fipsRefusedAndLibVersion() {
        assertThrows(TLSFIPSException.class, TLSContext::enableFIPSMode);
        assertThrows(TLSFIPSException.class, TLSContext::enableFIPSMode);
        assertEquals("1.0", TLSContext.getLibVersion());
    }
}
