package com.zalmerix.tls.cert.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.interfaceimpl.TLSKeyStoreImpl;

class GenericTrustManagerImplTest {

    private static final long DAY = 24L * 3600 * 1000;
    private static long serial = 100;

    /** A certificate with basic constraints (ca) and, if given, key usage bits and an extra critical extension. */
    private static X509Certificate cert(KeyPair subject, String subjectDn, KeyPair issuer, String issuerDn, boolean ca,
                                        long notAfter, int keyUsage, String criticalOid) throws Exception {
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuerDn), BigInteger.valueOf(serial++),
            new Date(System.currentTimeMillis() - 2 * DAY), new Date(notAfter), new X500Name(subjectDn), subject.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (keyUsage != 0) {
            b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        }
        if (criticalOid != null) {
            b.addExtension(new ASN1ObjectIdentifier(criticalOid), true, new DEROctetString(new byte[] {5, 0}));
        }
        return new JcaX509CertificateConverter().getCertificate(
            b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate())));
    }

    @Test
    void verifyChainResultCodes() throws Exception {
        long later = System.currentTimeMillis() + DAY;
        KeyPair rootKp = TestCerts.keyPair("RSA", 1024);
        KeyPair caKp = TestCerts.keyPair("RSA", 1024);
        KeyPair leafKp = TestCerts.keyPair("RSA", 1024);
        KeyPair otherKp = TestCerts.keyPair("RSA", 1024);
        X509Certificate root = TestCerts.selfSigned(rootKp, "CN=Root");
        X509Certificate ca = cert(caKp, "CN=CA", rootKp, "CN=Root", true, later, 0, null);
        X509Certificate leaf = cert(leafKp, "CN=Leaf", caKp, "CN=CA", false, later, 0, null);

        TLSKeyStoreImpl ks = new TLSKeyStoreImpl();
        GenericTrustManagerImpl empty = new GenericTrustManagerImpl(new TLSKeyStoreImpl());
        ks.setCertificateEntry("root", root);
        GenericTrustManagerImpl tm = new GenericTrustManagerImpl(ks);

        int[] got = {
            tm.verifyChain(new X509Certificate[] {leaf, ca}, null, false),
            tm.verifyChain(new X509Certificate[] {leaf, ca, root}, null, false),
            // issuer not in the store
            tm.verifyChain(new X509Certificate[] {cert(leafKp, "CN=Leaf", otherKp, "CN=Other", false, later, 0, null)}, null, false),
            // expired leaf
            tm.verifyChain(new X509Certificate[] {cert(leafKp, "CN=Leaf", caKp, "CN=CA", false, System.currentTimeMillis() - DAY, 0, null), ca}, null, false),
            // leaf signed with another key than the CA's
            tm.verifyChain(new X509Certificate[] {cert(leafKp, "CN=Leaf", otherKp, "CN=CA", false, later, 0, null), ca}, null, false),
            // no anchors
            empty.verifyChain(new X509Certificate[] {leaf, ca}, null, false),
            // an unknown critical extension
            tm.verifyChain(new X509Certificate[] {cert(leafKp, "CN=Leaf", caKp, "CN=CA", false, later, 0, "1.2.3.4.5"), ca}, null, false),
            // an intermediate without the CA flag
            tm.verifyChain(new X509Certificate[] {cert(leafKp, "CN=Leaf", caKp, "CN=CA", false, later, 0, null),
                                                  cert(caKp, "CN=CA", rootKp, "CN=Root", false, later, 0, null)}, null, false),
            // a server certificate that may only sign certificates
            tm.verifyChain(new X509Certificate[] {cert(leafKp, "CN=Leaf", caKp, "CN=CA", false, later, KeyUsage.keyCertSign, null), ca}, null, false),
            // a CA without keyCertSign
            tm.verifyChain(new X509Certificate[] {leaf, cert(caKp, "CN=CA", rootKp, "CN=Root", true, later, KeyUsage.digitalSignature, null)}, null, false),
        };
        // 0 good (with or without the anchor); 16 nothing anchors it (unknown issuer, empty store); 2 expired;
        // 8 bad signature; -1 a critical extension, basic constraints or key usage refuses it
        assertArrayEquals(new int[] {0, 0, 16, 2, 8, 16, -1, -1, -1, -1}, got);
    }
}
