package com.zalmerix.tls.cert.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class AnchorerTest {

    private static X509Certificate cert(String subject, String issuer, KeyPair kp) throws Exception {
        Date now = new Date();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
            new X500Name("CN=" + issuer), BigInteger.ONE, now, new Date(now.getTime() + 86400000L),
            new X500Name("CN=" + subject), kp.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    @Test
    void candidatesRunFromTheShortestStartOfTheChainToATrustAnchor() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate root = cert("Root", "Root", kp);
        X509Certificate otherRoot = cert("Other", "Other", kp);
        X509Certificate ca = cert("CA", "Root", kp);
        X509Certificate leaf = cert("Leaf", "CA", kp);
        X509Certificate[] anchors = {otherRoot, root};

        // the anchor is found by the issuer name of the chain's last certificate
        Anchorer anchorer = new Anchorer(anchors, new X509Certificate[] {leaf, ca});
        assertArrayEquals(new X509Certificate[] {leaf, ca, root}, anchorer.getNextCandidateChain());
        assertNull(anchorer.getNextCandidateChain());

        // a chain that carries the anchor ends there
        anchorer = new Anchorer(anchors, new X509Certificate[] {leaf, ca, root});
        assertArrayEquals(new X509Certificate[] {leaf, ca, root}, anchorer.getNextCandidateChain());
        assertNull(anchorer.getNextCandidateChain());

        // a trusted leaf is a candidate on its own
        anchorer = new Anchorer(new X509Certificate[] {leaf}, new X509Certificate[] {leaf, ca});
        assertArrayEquals(new X509Certificate[] {leaf}, anchorer.getNextCandidateChain());
        assertNull(new Anchorer(new X509Certificate[] {otherRoot}, new X509Certificate[] {leaf, ca})
                       .getNextCandidateChain());
    }
}
