package com.zalmerix.testutil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates and key stores made at test time (BouncyCastle's builder, the JDK's signatures). */
public final class TestCerts {

    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
    private static final long DAY = 24L * 3600 * 1000;

    private TestCerts() {
    }

    /** RSA (bits), DSA (bits) or EC (curve name such as "secp256r1"). */
    public static KeyPair keyPair(String alg, Object param) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
            if (param instanceof String) {
                kpg.initialize(new ECGenParameterSpec((String) param));
            } else {
                kpg.initialize((Integer) param);
            }
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static X509Certificate selfSigned(KeyPair kp, String dn) {
        return issue(kp, dn, kp, dn, true, new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY));
    }

    /** A certificate for subjectKp, signed with issuerKp; ca sets the CA flag. */
    public static X509Certificate issue(KeyPair subjectKp, String subjectDn, KeyPair issuerKp, String issuerDn,
                                        boolean ca, Date notBefore, Date notAfter) {
        try {
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuerDn),
                BigInteger.valueOf(SERIAL.incrementAndGet()), notBefore, notAfter, new X500Name(subjectDn),
                subjectKp.getPublic());
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            String keyAlg = issuerKp.getPrivate().getAlgorithm();
            String sigAlg = "SHA256with" + ("EC".equals(keyAlg) ? "ECDSA" : keyAlg);
            return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder(sigAlg).build(issuerKp.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PEM text of the objects; a key given as a JcaPKCS8Generator is written as PKCS #8. */
    public static byte[] pem(Object... objects) throws Exception {
        java.io.StringWriter sw = new java.io.StringWriter();
        try (org.bouncycastle.openssl.jcajce.JcaPEMWriter w = new org.bouncycastle.openssl.jcajce.JcaPEMWriter(sw)) {
            for (Object o : objects) {
                if (o instanceof org.bouncycastle.openssl.jcajce.JcaPKCS8Generator) {
                    w.writeObject((org.bouncycastle.openssl.jcajce.JcaPKCS8Generator) o);
                } else {
                    w.writeObject(o);
                }
            }
        }
        return sw.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** A PKCS12 key store: one key entry with its chain, or, with no key, the chain as trusted entries. */
    public static KeyStore keyStore(String alias, PrivateKey key, char[] password, X509Certificate... chain) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            if (key != null) {
                ks.setKeyEntry(alias, key, password, chain);
            } else {
                for (int i = 0; i < chain.length; i++) {
                    ks.setCertificateEntry(alias + i, chain[i]);
                }
            }
            return ks;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
