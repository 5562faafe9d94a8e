package com.zalmerix.tls.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.cert.interfaceimpl.GenericKeyManagerImpl;

class TLSKeyStoreImplTest {

    @Test
    void keysAndChainsAreFoundByAliasAndByKeyType() throws Exception {
        KeyPair rsa = TestCerts.keyPair("RSA", 1024);
        KeyPair ec = TestCerts.keyPair("EC", "secp256r1");
        X509Certificate rsaCert = TestCerts.selfSigned(rsa, "CN=rsa");
        X509Certificate ecCert = TestCerts.selfSigned(ec, "CN=ec");
        char[] pw = "pw".toCharArray();
        byte[] encrypted = new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(rsa.getPrivate().getEncoded()))
            .build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC)
                .setProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()).build(pw)).getEncoded();

        TLSKeyStoreImpl ks = new TLSKeyStoreImpl();
        ks.setKeyEntry("RSA0", encrypted, new Certificate[] {rsaCert});
        ks.setKeyEntry("ECDSA0", ec.getPrivate(), pw, new Certificate[] {ecCert});
        ks.setCertificateEntry("ca0", rsaCert);
        assertEquals(3, ks.size());
        assertTrue(ks.isKeyEntry("RSA0") && ks.isCertificateEntry("ca0"));
        assertArrayEquals(ecCert.getEncoded(), ks.getCertificateChain("ECDSA0")[0].getEncoded());

        // the encrypted key opens with its password, again on a later call, and not with another
        RSAPrivateKey k = (RSAPrivateKey) ks.getKey("RSA0", pw);
        assertEquals(((RSAPrivateKey) rsa.getPrivate()).getPrivateExponent(), k.getPrivateExponent());
        assertEquals(k, ks.getKey("RSA0", pw));
        assertThrows(UnrecoverableKeyException.class, () -> ks.getKey("RSA0", "x".toCharArray()));
        assertThrows(UnrecoverableKeyException.class, () -> ks.getKey("ECDSA0", "x".toCharArray()));
        assertNull(ks.getKey("ca0", pw));

        Map<String, char[]> passwords = new HashMap<>();
        passwords.put("RSA0", pw);
        passwords.put("ECDSA0", pw);
        ProtectedKeyManager km = new ProtectedKeyManager(new GenericKeyManagerImpl(ks, passwords));
        assertArrayEquals(new String[] {"RSA0"}, km.getServerAliases("RSA", null));
        assertEquals("ECDSA0", km.chooseServerAlias("ECDSA", null, null));
        assertEquals("ECDSA0", km.chooseClientAlias(new String[] {"DSA", "ECDSA"}, null, null));
        assertEquals(0, km.getServerAliases("DSA", null).length);
        assertEquals(ec.getPrivate(), km.getPrivateKey("ECDSA0"));
        assertArrayEquals(rsaCert.getEncoded(), km.getCertificateChain("RSA0")[0].getEncoded());
    }
}
