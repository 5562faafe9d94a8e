package com.zalmerix.tls.provider.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.security.KeyPair;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.ProviderManager;
import com.zalmerix.tls.provider.ProviderPolicy;
import com.zalmerix.tls.provider.KeyFactory;

class KeyCodecManagerTest {

    private static KeyCodec codec(String alg, boolean pub, String format) {
        return KeyCodecManager.getCodec(null, pub, alg, KeyCodecManager.DECODE, format, false);
    }

    @Test
    void rsaAndDsaKeysDecodeFromEachFormat() throws Exception {
        KeyPair rsa = TestCerts.keyPair("RSA", 1024);
        RSAPrivateCrtKey rk = (RSAPrivateCrtKey) rsa.getPrivate();
        RSAPrivateCrtKeySpec s8 = (RSAPrivateCrtKeySpec) codec("RSA", false, "PKCS8").decode(rk.getEncoded());
        assertEquals(rk.getPrivateExponent(), s8.getPrivateExponent());
        byte[] pkcs1 = PrivateKeyInfo.getInstance(rk.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
        RSAPrivateCrtKeySpec s1 = (RSAPrivateCrtKeySpec) codec("RSA", false, "PKCS1").decode(pkcs1);
        assertEquals(rk.getCrtCoefficient(), s1.getCrtCoefficient());
        X509EncodedKeySpec x = (X509EncodedKeySpec) codec("RSA", true, "X509").decode(rsa.getPublic().getEncoded());
        assertArrayEquals(rsa.getPublic().getEncoded(), x.getEncoded());

        KeyPair dsa = TestCerts.keyPair("DSA", 1024);
        DSAPrivateKey dk = (DSAPrivateKey) dsa.getPrivate();
        DSAPrivateKeySpec d8 = (DSAPrivateKeySpec) codec("DSA", false, "PKCS8").decode(dk.getEncoded());
        assertEquals(dk.getX(), d8.getX());
        // OpenSSL's DSA key: SEQUENCE { 0, p, q, g, y, x }
        byte[] openssl = new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
            new org.bouncycastle.asn1.ASN1Integer(0), new org.bouncycastle.asn1.ASN1Integer(dk.getParams().getP()),
            new org.bouncycastle.asn1.ASN1Integer(dk.getParams().getQ()), new org.bouncycastle.asn1.ASN1Integer(dk.getParams().getG()),
            new org.bouncycastle.asn1.ASN1Integer(((java.security.interfaces.DSAPublicKey) dsa.getPublic()).getY()),
            new org.bouncycastle.asn1.ASN1Integer(dk.getX())}).getEncoded();
        DSAPrivateKeySpec dos = (DSAPrivateKeySpec) codec("DSA", false, "OPENSSL").decode(openssl);
        assertEquals(dk.getX(), dos.getX());
        assertEquals(dk.getParams().getQ(), dos.getQ());
        // with no format named, a key that is not PKCS#8 is read as OpenSSL's
        assertEquals(dk.getX(), ((DSAPrivateKeySpec) codec("DSA", false, null).decode(openssl)).getX());
    }

    @Test
    void ecKeysDecodeWithTheToolkitCodecAndWithTheJdk15CodecUnderAJcePolicy() throws Exception {
        KeyPair ec = TestCerts.keyPair("EC", "secp256r1");
        ECPrivateKey ek = (ECPrivateKey) ec.getPrivate();
        ECPublicKey ep = (ECPublicKey) ec.getPublic();
        // SEC1 ECPrivateKey, the "SSL" private format
        byte[] sec1 = PrivateKeyInfo.getInstance(ek.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();

        // default policy (.CT): the toolkit's codec
        KeyCodec ct = codec("EC;secp256r1", false, "PKCS8");
        assertEquals(ECCpresso_KeyCodec.class, ct.getClass());
        assertNotNull(ct.decode(ek.getEncoded()));
        assertNotNull(codec("EC;secp256r1", false, "SSL").decode(sec1));
        assertNotNull(codec("EC;secp256r1", true, "X509").decode(ep.getEncoded()));

        ProviderManager pm = TLSSystem.getProviderManager();
        ProviderPolicy saved = pm.getProviderPolicy();
        pm.setProviderPolicy(new ProviderPolicy("TLS:KF:*:P:Zalmerix;TLS:*:*:P:.CT"));
        try {
            KeyCodec priv = codec("EC;secp256r1", false, "PKCS8");
            assertEquals("ECCKeyCodecJDK15", priv.getClass().getSimpleName());
            ECPrivateKeySpec p8 = (ECPrivateKeySpec) priv.decode(ek.getEncoded());
            assertEquals(ek.getS(), p8.getS());
            assertEquals(ek.getParams().getOrder(), p8.getParams().getOrder());
            ECPrivateKeySpec ps = (ECPrivateKeySpec) codec("EC;secp256r1", false, "SSL").decode(sec1);
            assertEquals(ek.getS(), ps.getS());

            ECPublicKeySpec pub = (ECPublicKeySpec) codec("EC;secp256r1", true, "X509").decode(ep.getEncoded());
            assertEquals(ep.getW(), pub.getW());
            byte[] ssl = codec("EC;secp256r1", true, "SSL").encode(pub);
            assertEquals(65, ssl[0]);
            assertEquals(4, ssl[1]);
            ECPublicKeySpec back = (ECPublicKeySpec) codec("EC;secp256r1", true, "SSL").decode(ssl);
            assertEquals(ep.getW(), back.getW());

            // the key factory the policy gives (JceKfJDK15) makes keys of these specs and reads them back
            KeyFactory kf = (KeyFactory) pm.createObject("TLS", "KF", "ECDSA", 0);
            assertEquals("JceKfJDK15", kf.getClass().getSimpleName());
            java.security.PrivateKey k = kf.createPrivateKey(p8);
            assertEquals(ek.getS(), ((ECPrivateKey) k).getS());
            assertEquals(ep.getW(), ((ECPublicKeySpec) kf.getKeySpec(kf.createPublicKey(back))).getW());
        } finally {
            pm.setProviderPolicy(saved);
        }
    }
}
