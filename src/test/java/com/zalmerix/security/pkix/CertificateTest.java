package com.zalmerix.security.pkix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v1CertificateBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.zalmerix.security.asn1.DERInputStream;

class CertificateTest {

    @Test
    void decodeThenEncodeGivesTheSameBytesAndReadsTheFields() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        // whole seconds, as the certificate holds them
        long now = System.currentTimeMillis() / 1000 * 1000;
        Date notBefore = new Date(now - 3600_000L);
        Date notAfter = new Date(now + 365L * 24 * 3600_000L);
        X500Name dn = new X500Name("CN=Test Server,O=Zalmerix,C=US");
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(dn, BigInteger.valueOf(4242),
                notBefore, notAfter, dn, SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        b.addExtension(org.bouncycastle.asn1.x509.Extension.basicConstraints, true, new BasicConstraints(2));
        b.addExtension(org.bouncycastle.asn1.x509.Extension.keyUsage, true,
                new org.bouncycastle.asn1.x509.KeyUsage(org.bouncycastle.asn1.x509.KeyUsage.digitalSignature
                        | org.bouncycastle.asn1.x509.KeyUsage.keyCertSign));
        b.addExtension(org.bouncycastle.asn1.x509.Extension.extendedKeyUsage, false,
                new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
        X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));

        Certificate cert = new Certificate();
        cert.decode(new DERInputStream(new ByteArrayInputStream(der)));

        assertArrayEquals(der, cert.encode());
        assertArrayEquals(jdk.getTBSCertificate(), cert.getSignedData());
        assertArrayEquals(jdk.getSignature(), cert.getSignatureBytes());
        assertEquals("SHA256withRSA", cert.getSignatureAlgorithm());
        assertEquals(2, cert.getVersion());
        assertEquals(BigInteger.valueOf(4242), cert.getSerialNumber());
        assertEquals("CN=Test Server, O=Zalmerix, C=US", cert.getSubject().toString());
        assertEquals(notBefore, cert.getValidity().getStart().getTime());
        assertEquals(notAfter, cert.getValidity().getExpiration().getTime());

        Extensions ext = cert.getExtensions();
        assertTrue(ext.getBasicConstraints().isCA());
        assertEquals(2, ext.getBasicConstraints().getPathLen());
        assertEquals(KeyUsage.DIGITAL_SIGNATURE | KeyUsage.KEY_CERT_SIGN, ext.getKeyUsage().getBits());
        assertEquals("1.3.6.1.5.5.7.3.1", ext.getExtendedKeyUsage().keyPurposes().get(0).toString());
        assertTrue(ext.getExtension("2.5.29.15").isCritical());
        assertFalse(ext.getExtension("2.5.29.37").isCritical());

        com.zalmerix.security.pkix.SubjectPublicKeyInfo spki = cert.getPublicKeyInfo();
        assertEquals("RSA", spki.getAlgId().getAlgorithm());
        assertArrayEquals(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded())
                .getPublicKeyData().getBytes(), spki.getKey());
        assertArrayEquals(kp.getPublic().getEncoded(), spki.encode());
    }

    @Test
    void versionOneTbsCertificateEncodesWithoutTheDefaultVersion() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name dn = new X500Name("CN=Old Root");
        byte[] der = new X509v1CertificateBuilder(dn, BigInteger.ONE, new Date(now), new Date(now + 3600_000L),
                dn, SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();

        Certificate cert = new Certificate();
        cert.decode(new DERInputStream(new ByteArrayInputStream(der)));

        assertEquals(0, cert.getVersion());
        assertArrayEquals(cert.getSignedData(), cert.getTBSCertificate().encode());
    }

    @Test
    void ecPublicKeyInfoNamesTheCurve() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new java.security.spec.ECGenParameterSpec("secp256r1"));
        byte[] encoded = kpg.generateKeyPair().getPublic().getEncoded();

        com.zalmerix.security.pkix.SubjectPublicKeyInfo spki = new com.zalmerix.security.pkix.SubjectPublicKeyInfo();
        spki.decode(encoded);

        assertEquals("ECDSA", spki.getAlgId().getAlgorithm());
        assertEquals("1.2.840.10045.3.1.7", spki.getAlgId().getStrParameters());
        assertEquals(65, spki.getKey().length);
        assertArrayEquals(encoded, spki.encode());
    }
}
