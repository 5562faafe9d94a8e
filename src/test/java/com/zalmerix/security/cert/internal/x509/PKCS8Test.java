package com.zalmerix.security.cert.internal.x509;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateParsingException;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TestCerts;

class PKCS8Test {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final char[] PW = "pass word".toCharArray();

    /** PBES1 (PKCS #5 v1.5) with BouncyCastle's JCE cipher of that name. */
    private static byte[] pbes1(PrivateKey key, String name, ASN1ObjectIdentifier oid) throws Exception {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        Cipher c = Cipher.getInstance(name, BC);
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(name, BC).generateSecret(new PBEKeySpec(PW)),
               new PBEParameterSpec(salt, 1000));
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(oid, new PBEParameter(salt, 1000)),
                                           c.doFinal(key.getEncoded())).getEncoded();
    }

    /** PBES2 (PBKDF2 with HMAC-SHA1) and the cipher of that OID. */
    private static byte[] pbes2(PrivateKey key, ASN1ObjectIdentifier cipher) throws Exception {
        return new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(key.getEncoded()))
            .build(new JcePKCSPBEOutputEncryptorBuilder(cipher).setProvider(BC).setIterationCount(1000).build(PW))
            .getEncoded();
    }

    @Test
    void pbes1AndPbes2KeysDecryptAndAWrongPasswordIsRefused() throws Exception {
        RSAPrivateKey rsa = (RSAPrivateKey) TestCerts.keyPair("RSA", 1024).getPrivate();
        String pw = new String(PW);
        byte[][] encrypted = {
            pbes1(rsa, "PBEWithMD5AndDES", PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC),
            pbes1(rsa, "PBEWithSHA1AndDES", PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC),
            pbes1(rsa, "PBEWithMD5AndRC2", PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC),
            pbes1(rsa, "PBEWithSHA1AndRC2", PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC),
            pbes2(rsa, OIWObjectIdentifiers.desCBC),
            pbes2(rsa, PKCSObjectIdentifiers.des_EDE3_CBC),
            pbes2(rsa, NISTObjectIdentifiers.id_aes128_CBC),
            pbes2(rsa, NISTObjectIdentifiers.id_aes256_CBC),
        };
        for (int i = 0; i < encrypted.length; i++) {
            assertEquals(rsa.getPrivateExponent(),
                         ((RSAPrivateKey) PKCS8.decrypt(encrypted[i], pw)).getPrivateExponent(), "key " + i);
            byte[] e = encrypted[i];
            assertThrows(CertificateParsingException.class, () -> PKCS8.decrypt(e, "wrong"), "key " + i);
        }

        DSAPrivateKey dsa = (DSAPrivateKey) TestCerts.keyPair("DSA", 1024).getPrivate();
        assertEquals(dsa.getX(), ((DSAPrivateKey) PKCS8.decrypt(
            pbes2(dsa, NISTObjectIdentifiers.id_aes128_CBC), pw)).getX());
        KeyPair ec = TestCerts.keyPair("EC", "secp256r1");
        com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey eck = (com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey)
            PKCS8.decrypt(pbes1(ec.getPrivate(), "PBEWithSHA1AndDES", PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC), pw);
        assertEquals(((ECPrivateKey) ec.getPrivate()).getS(), new java.math.BigInteger(1, eck.getKey().getExp()));
    }

    @Test
    void pbes2Rc2KeyMadeWithOpenssl() throws Exception {
        // openssl's PKCS #8 PBES2 with RC2 (its legacy provider); skipped where openssl is absent
        java.io.File key = java.io.File.createTempFile("pkcs8", ".der");
        key.deleteOnExit();
        RSAPrivateKey rsa = (RSAPrivateKey) TestCerts.keyPair("RSA", 1024).getPrivate();
        String pem = "-----BEGIN PRIVATE KEY-----\n" + java.util.Base64.getMimeEncoder().encodeToString(rsa.getEncoded())
            + "\n-----END PRIVATE KEY-----\n";
        Process p;
        try {
            p = new ProcessBuilder("openssl", "pkcs8", "-topk8", "-provider", "legacy", "-provider", "default",
                "-v2", "rc2-cbc", "-v2prf", "hmacWithSHA1", "-passout", "pass:" + new String(PW), "-outform", "DER",
                "-out", key.getPath()).redirectErrorStream(true).start();
        } catch (java.io.IOException e) {
            org.junit.jupiter.api.Assumptions.abort("no openssl");
            return;
        }
        p.getOutputStream().write(pem.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        p.getOutputStream().close();
        p.getInputStream().readAllBytes();
        org.junit.jupiter.api.Assumptions.assumeTrue(p.waitFor() == 0 && key.length() > 0, "openssl without RC2");
        byte[] der = java.nio.file.Files.readAllBytes(key.toPath());
        assertEquals(rsa.getPrivateExponent(), ((RSAPrivateKey) PKCS8.decrypt(der, new String(PW))).getPrivateExponent());
        assertThrows(CertificateParsingException.class, () -> PKCS8.decrypt(der, "wrong"));
    }
}
