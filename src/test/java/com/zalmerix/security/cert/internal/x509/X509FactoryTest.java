package com.zalmerix.security.cert.internal.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TestCerts;

class X509FactoryTest {

    @Test
    void pemAndDerCertificatesParseReadAndVerify() throws Exception {
        KeyPair caKp = TestCerts.keyPair("RSA", 1024);
        KeyPair leafKp = TestCerts.keyPair("EC", "secp256r1");
        X509Certificate ca = TestCerts.selfSigned(caKp, "CN=Test CA,O=Zalmerix");
        X509Certificate jdk = TestCerts.issue(leafKp, "CN=leaf", caKp, "CN=Test CA,O=Zalmerix", false,
                                              ca.getNotBefore(), ca.getNotAfter());
        CertificateFactory cf = CertificateFactory.getInstance("X.509", new com.Zalmerix_SSL());

        X509Certificate der = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(jdk.getEncoded()));
        String pemText = "-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(jdk.getEncoded())
            + "\n-----END CERTIFICATE-----\n";
        X509Certificate pem = (X509Certificate) cf.generateCertificate(
            new ByteArrayInputStream(pemText.getBytes(StandardCharsets.US_ASCII)));
        for (X509Certificate c : new X509Certificate[] {der, pem}) {
            assertTrue(c instanceof X509V3CertImpl);
            assertArrayEquals(jdk.getEncoded(), c.getEncoded());
            assertEquals(jdk.getSerialNumber(), c.getSerialNumber());
            assertEquals(3, c.getVersion());
            assertEquals(jdk.getNotAfter(), c.getNotAfter());
            assertEquals(jdk.getSigAlgOID(), c.getSigAlgOID());
            assertEquals(-1, c.getBasicConstraints());
            assertArrayEquals(jdk.getTBSCertificate(), c.getTBSCertificate());
            assertArrayEquals(jdk.getSignature(), c.getSignature());
            assertTrue(c.getIssuerDN().getName().contains("CN=Test CA"));
        }
        pem.verify(caKp.getPublic());
        assertThrows(SignatureException.class, () -> der.verify(TestCerts.keyPair("RSA", 2048).getPublic()));
        X509Certificate caParsed = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(ca.getEncoded()));
        assertEquals(Integer.MAX_VALUE, caParsed.getBasicConstraints());
        caParsed.verify(caKp.getPublic());
        assertArrayEquals(caKp.getPublic().getEncoded(), caParsed.getPublicKey().getEncoded());
    }

    @Test
    void onlyAnUnknownCriticalExtensionIsUnsupported() throws Exception {
        KeyPair kp = TestCerts.keyPair("RSA", 1024);
        CertificateFactory cf = CertificateFactory.getInstance("X.509", new com.Zalmerix_SSL());
        X509Certificate known = (X509Certificate) cf.generateCertificate(
            new ByteArrayInputStream(TestCerts.selfSigned(kp, "CN=known").getEncoded()));
        assertFalse(known.hasUnsupportedCriticalExtension());

        X500Name name = new X500Name("CN=unknown");
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
            name, BigInteger.ONE, known.getNotBefore(), known.getNotAfter(), name, kp.getPublic());
        b.addExtension(new ASN1ObjectIdentifier("1.2.3.4"), true, DERNull.INSTANCE);
        byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
        X509Certificate unknown = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
        assertTrue(unknown.getCriticalExtensionOIDs().contains("1.2.3.4"));
        assertTrue(unknown.hasUnsupportedCriticalExtension());
    }
}
