package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import org.junit.jupiter.api.Test;

class ECKeyFactoryTest {

    private static Object decode(Class type, String curve, byte[] encoded) {
        CryptoTransform kf = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
        kf.init(5, new Object[] {type, CurveList.byName(curve)}, null);
        return kf.transformToObject(encoded, 0, encoded.length, true);
    }

    @Test
    void decodesJdkKeysAndItsOwnEncodings() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair jdk = gen.generateKeyPair();
        ECPublicKey pub = (ECPublicKey) decode(ECPublicKey.class, "P-256", jdk.getPublic().getEncoded());
        ECPrivateKey priv = (ECPrivateKey) decode(ECPrivateKey.class, "P-256", jdk.getPrivate().getEncoded());
        java.security.interfaces.ECPublicKey jdkPub = (java.security.interfaces.ECPublicKey) jdk.getPublic();
        assertEquals(jdkPub.getW().getAffineX(), new BigInteger(1, pub.getX()));
        assertEquals(((java.security.interfaces.ECPrivateKey) jdk.getPrivate()).getS(), new BigInteger(1, priv.getExp()));
        assertEquals("1.2.840.10045.3.1.7", pub.getECParams().getOID());

        ECKey[] own = ECDSATest.keyPair("sect163k1");
        for (int format : new int[] {SystemConfig.COMPRESSED, SystemConfig.UNCOMPRESSED, SystemConfig.HYBRID}) {
            ECPublicKey back = (ECPublicKey) decode(ECPublicKey.class, "sect163k1",
                                                    ((ECPublicKey) own[1]).getEncoded(format));
            assertEquals(own[1].getECParams(), back.getECParams());
            assertArrayEquals(((ECPublicKey) own[1]).getY(), back.getY());
        }
        ECPrivateKey back = (ECPrivateKey) decode(ECPrivateKey.class, "sect163k1",
                                                  ((ECPrivateKeySpec) own[0]).getEncoded());
        assertArrayEquals(((ECPrivateKey) own[0]).getExp(), back.getExp());
    }
}
