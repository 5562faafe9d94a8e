package com.zalmerix.security.cert.internal.x509;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class ServerGatedCryptoCertTest {

    private static final KeyPurposeId NETSCAPE_STEP_UP =
        KeyPurposeId.getInstance(new org.bouncycastle.asn1.ASN1ObjectIdentifier("2.16.840.1.113730.4.1"));
    private static final KeyPurposeId MICROSOFT_SGC =
        KeyPurposeId.getInstance(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.3"));

    private static X509Certificate cert(KeyPair kp, String name, KeyPurposeId[] eku, Integer keyUsage)
        throws Exception {
        Date now = new Date();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=" + name),
            BigInteger.ONE, now, new Date(now.getTime() + 86400000L), new X500Name("CN=" + name),
            kp.getPublic());
        if (eku != null) {
            b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(eku));
        }
        if (keyUsage != null) {
            b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage.intValue()));
        }
        return new JcaX509CertificateConverter().getCertificate(
            b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    @Test
    void theSgcTypeComesFromTheExtendedKeyUsageOfTheChain() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate plain = cert(kp, "plain", new KeyPurposeId[] {KeyPurposeId.id_kp_serverAuth}, null);
        X509Certificate stepUpCa = cert(kp, "ca", new KeyPurposeId[] {NETSCAPE_STEP_UP}, null);
        X509Certificate sgc = cert(kp, "sgc", new KeyPurposeId[] {KeyPurposeId.id_kp_serverAuth, MICROSOFT_SGC},
                                   Integer.valueOf(KeyUsage.keyEncipherment));
        X509Certificate signOnly = cert(kp, "sign", new KeyPurposeId[] {MICROSOFT_SGC},
                                        Integer.valueOf(KeyUsage.digitalSignature));

        assertEquals(0, new ServerGatedCryptoCert(new X509Certificate[] {plain}).getSGCCertificateType(true));
        assertEquals(1, new ServerGatedCryptoCert(new X509Certificate[] {plain, stepUpCa}).getSGCCertificateType(false));
        assertEquals(2, new ServerGatedCryptoCert(new X509Certificate[] {sgc, stepUpCa}).getSGCCertificateType(true));
        // the key usage of the leaf counts only when the public key is checked
        assertEquals(2, new ServerGatedCryptoCert(new X509Certificate[] {signOnly}).getSGCCertificateType(false));
        assertEquals(0, new ServerGatedCryptoCert(new X509Certificate[] {signOnly}).getSGCCertificateType(true));
    }
}
