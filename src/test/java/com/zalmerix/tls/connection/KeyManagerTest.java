package com.zalmerix.tls.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** The chain check of the older engine's KeyManager and the status it hands to trust managers. */
class KeyManagerTest {

    private static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer,
            long from, long to, boolean ca) throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(System.nanoTime()), new Date(from), new Date(to), new X500Name(subject), key);
        if (ca) {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    @Test
    void chainStatusGivenToTrustManagers() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair caKeys = generator.generateKeyPair();
        KeyPair leafKeys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X509Certificate ca = cert("CN=CA", caKeys.getPublic(), "CN=CA", caKeys.getPrivate(), now - 60000, now + 3600000, true);
        X509Certificate leaf = cert("CN=leaf", leafKeys.getPublic(), "CN=CA", caKeys.getPrivate(), now - 60000, now + 3600000, false);
        X509Certificate expired = cert("CN=leaf", leafKeys.getPublic(), "CN=CA", caKeys.getPrivate(), now - 7200000, now - 3600000, false);
        X509Certificate forged = cert("CN=leaf", leafKeys.getPublic(), "CN=CA", leafKeys.getPrivate(), now - 60000, now + 3600000, false);
        X509Certificate notCa = cert("CN=CA", caKeys.getPublic(), "CN=CA", caKeys.getPrivate(), now - 60000, now + 3600000, false);

        KeyManager keys = new KeyManager();
        keys.addTrustedCertificate(ca);
        assertTrue(keys.verifyChain(new X509Certificate[] {leaf}, "", ProtocolVersions.TLS1, null));
        assertTrue(keys.verifyChain(new X509Certificate[] {leaf, ca}, "", ProtocolVersions.TLS1, null));
        assertFalse(keys.verifyChain(new X509Certificate[] {leaf, notCa}, "", ProtocolVersions.TLS1, null));

        List<Integer> status = new ArrayList<>();
        keys.addTrustManager((chain, code, data) -> status.add(code) && code == 0);
        assertFalse(keys.verifyChain(new X509Certificate[0], "", ProtocolVersions.TLS1, null));
        assertFalse(keys.verifyChain(new X509Certificate[] {forged}, "", ProtocolVersions.TLS1, null));
        assertFalse(keys.verifyChain(new X509Certificate[] {expired}, "", ProtocolVersions.TLS1, null));
        assertTrue(keys.verifyChain(new X509Certificate[] {leaf}, "", ProtocolVersions.TLS1, null));
        KeyManager empty = new KeyManager();
        empty.addTrustManager((chain, code, data) -> status.add(code) && code == 0);
        assertFalse(empty.verifyChain(new X509Certificate[] {leaf}, "", ProtocolVersions.TLS1, null));
        assertEquals(List.of(41, 48, 45, 0, 48), status);
    }
}
