package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import org.junit.jupiter.api.Test;

class ECDHTest {

    private static byte[] agree(String scheme, int mode, ECKey priv, ECKey pub, int len) {
        CryptoTransform ka = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, scheme);
        ka.init(mode, new Object[] {priv, pub}, null);
        return ka.transform(null, 0, len, true);
    }

    @Test
    void bothSidesGetTheSameSecret() {
        for (String curve : new String[] {"P-256", "sect163k1"}) {
            ECKey[] a = ECDSATest.keyPair(curve);
            ECKey[] b = ECDSATest.keyPair(curve);
            assertArrayEquals(agree("ECDH", 6, a[0], b[1], 0), agree("ECDH", 6, b[0], a[1], 0), curve);
            byte[] derived = agree("ECDH", 7, a[0], b[1], 20);
            assertEquals(20, derived.length);
            assertArrayEquals(derived, agree("ECDH", 7, b[0], a[1], 20), curve);
        }
    }

    @Test
    void rawSecretMatchesTheJdkOnP256() throws Exception {
        ECKey[] a = ECDSATest.keyPair("P-256");
        ECKey[] b = ECDSATest.keyPair("P-256");
        KeyFactory kf = KeyFactory.getInstance("EC");
        KeyAgreement jdk = KeyAgreement.getInstance("ECDH");
        jdk.init(kf.generatePrivate(new PKCS8EncodedKeySpec(((com.zalmerix.ecc.spec.ECPrivateKeySpec) a[0]).getEncoded())));
        jdk.doPhase(kf.generatePublic(new X509EncodedKeySpec(
            ((ECPublicKey) b[1]).getEncoded(SystemConfig.UNCOMPRESSED))), true);
        assertEquals(new BigInteger(1, jdk.generateSecret()),
                     new BigInteger(1, agree("ECDH", 6, a[0], b[1], 0)));
    }

    @Test
    void ecmqvGivesBothSidesTheSameSecret() {
        ECKey[] aLong = ECDSATest.keyPair("sect163k1");
        ECKey[] aEph = ECDSATest.keyPair("sect163k1");
        ECKey[] bLong = ECDSATest.keyPair("sect163k1");
        ECKey[] bEph = ECDSATest.keyPair("sect163k1");
        CryptoTransform ka = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECMQV");
        ka.init(6, new Object[] {aLong[0], aLong[1], aEph[0], aEph[1], bLong[1], bEph[1]}, null);
        byte[] sa = ka.transform(null, 0, 0, true);
        ka.init(6, new Object[] {bLong[0], bLong[1], bEph[0], bEph[1], aLong[1], aEph[1]}, null);
        assertArrayEquals(sa, ka.transform(null, 0, 0, true));
    }
}
