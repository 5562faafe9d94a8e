package com.zalmerix.tls.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TestCerts;

class CertLoaderTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    void identitiesWithRsaDsaAndEcKeysAreStoredAndAMismatchedKeyIsRefused() throws Exception {
        KeyPair caKp = TestCerts.keyPair("RSA", 1024);
        X509Certificate ca = TestCerts.selfSigned(caKp, "CN=CA");
        Date from = new Date(System.currentTimeMillis() - DAY);
        Date to = new Date(System.currentTimeMillis() + DAY);
        KeyPair rsa = TestCerts.keyPair("RSA", 1024);
        KeyPair dsa = TestCerts.keyPair("DSA", 1024);
        KeyPair ec = TestCerts.keyPair("EC", "secp256r1");
        X509Certificate rsaCert = TestCerts.issue(rsa, "CN=rsa", caKp, "CN=CA", false, from, to);
        X509Certificate dsaCert = TestCerts.issue(dsa, "CN=dsa", caKp, "CN=CA", false, from, to);
        X509Certificate ecCert = TestCerts.issue(ec, "CN=ec", ec, "CN=ec", false, from, to);

        CertLoader loader = new CertLoader();
        char[] pw = "secret".toCharArray();
        // PKCS #1 "RSA PRIVATE KEY", OpenSSL "DSA PRIVATE KEY", PKCS #8 "PRIVATE KEY"
        loader.loadLocalIdentity(new ByteArrayInputStream(TestCerts.pem(rsaCert, ca, rsa.getPrivate())), pw);
        loader.loadLocalIdentity(new ByteArrayInputStream(TestCerts.pem(dsaCert, ca, dsa.getPrivate())), pw);
        loader.loadLocalIdentity(new ByteArrayInputStream(TestCerts.pem(ecCert, new JcaPKCS8Generator(ec.getPrivate(), null))), pw);

        X509Certificate[] chain = loader.getAuthChain("RSA", 0);
        assertEquals(2, chain.length);
        assertArrayEquals(rsaCert.getEncoded(), chain[0].getEncoded());
        assertArrayEquals(ca.getEncoded(), chain[1].getEncoded());
        assertArrayEquals(dsaCert.getEncoded(), loader.getAuthChain("DSA", 0)[0].getEncoded());
        assertArrayEquals(ecCert.getEncoded(), loader.getAuthChain("ECDSA", 0)[0].getEncoded());
        Key k = loader.getKeyStore().getKey("DSA0", pw);
        assertEquals(((java.security.interfaces.DSAPrivateKey) dsa.getPrivate()).getX(),
                     ((java.security.interfaces.DSAPrivateKey) k).getX());
        assertNotNull(loader.getKeyStore().getKey("ECDSA0", pw));

        // the RSA key of another certificate
        assertThrows(KeyManagementException.class, () -> loader.loadLocalIdentity(
            new ByteArrayInputStream(TestCerts.pem(rsaCert, caKp.getPrivate())), pw));
        assertNull(loader.getAuthChain("RSA", 1));

        CertLoader trust = new CertLoader();
        trust.loadTrustedCertificates(new ByteArrayInputStream(TestCerts.pem(ca, ecCert)));
        assertEquals("ca1", trust.getKeyStore().getCertificateAlias(ecCert));
        assertThrows(KeyManagementException.class,
                     () -> trust.loadTrustedCertificates(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    void anAddAfterARemovalOverwritesNoOtherEntry() throws Exception {
        KeyPair kp = TestCerts.keyPair("RSA", 1024);
        X509Certificate a = TestCerts.selfSigned(kp, "CN=a");
        X509Certificate b = TestCerts.selfSigned(kp, "CN=b");
        X509Certificate c = TestCerts.selfSigned(kp, "CN=c");

        CertLoader trust = new CertLoader();
        trust.addTrustedCertificate(a);
        trust.addTrustedCertificate(b);
        trust.removeTrustedCertificate(a);
        trust.addTrustedCertificate(c);
        assertNotNull(trust.getKeyStore().getCertificateAlias(b));
        assertNotNull(trust.getKeyStore().getCertificateAlias(c));

        CertLoader keys = new CertLoader();
        char[] pw = "secret".toCharArray();
        keys.addAuthChain(new X509Certificate[] {a}, kp.getPrivate(), pw);
        keys.addAuthChain(new X509Certificate[] {b}, kp.getPrivate(), pw);
        keys.removeAuthChain(a);
        keys.addAuthChain(new X509Certificate[] {c}, kp.getPrivate(), pw);
        assertNotNull(keys.getKeyStore().getCertificateAlias(b));
        assertNotNull(keys.getKeyStore().getCertificateAlias(c));
    }
}
