package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.system.CryptoManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameterGenerator;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;

import org.junit.jupiter.api.Test;

class DSAandDHTest {

    private static final SecureRandom RND = new SecureRandom();

    private static byte[] u(BigInteger v) {
        return new BigInteger(1, v.toByteArray()).toByteArray();
    }

    private static Object[] keys(String scheme, byte[] p, byte[] q, byte[] g) {
        CryptoTransform keyGen = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, scheme);
        keyGen.init(5, new Object[] {p, q, g}, RND);
        return (Object[]) keyGen.transformToObject(null, 0, 0, true);
    }

    private static boolean verify(byte[] p, byte[] q, byte[] g, byte[] y, byte[] msg, byte[] sig) {
        CryptoTransform dsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "DSA");
        dsa.init(2, new Object[] {p, q, g, y}, null);
        dsa.transform(msg, 0, msg.length, true);
        return dsa.verify(sig, 0, sig.length);
    }

    @Test
    void dsaSignThenVerifyAlsoWithTheJdk() throws Exception {
        AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DSA");
        gen.init(1024, RND);
        DSAParameterSpec spec = gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
        byte[] p = u(spec.getP()), q = u(spec.getQ()), g = u(spec.getG());
        Object[] xy = keys("DSAKEYGEN", p, q, g);
        byte[] msg = "signed by DSA".getBytes(StandardCharsets.US_ASCII);

        CryptoTransform dsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "DSA");
        dsa.init(1, new Object[] {p, q, g, xy[0]}, RND);
        byte[] sig = dsa.transform(msg, 0, msg.length, true);

        assertTrue(verify(p, q, g, (byte[]) xy[1], msg, sig));
        assertFalse(verify(p, q, g, (byte[]) xy[1], "signed by DSB".getBytes(StandardCharsets.US_ASCII), sig));
        // the signature inside a larger buffer
        byte[] framed = new byte[sig.length + 7];
        System.arraycopy(sig, 0, framed, 3, sig.length);
        dsa.init(2, new Object[] {p, q, g, xy[1]}, null);
        dsa.transform(msg, 0, msg.length, true);
        assertTrue(dsa.verify(framed, 3, sig.length));

        Signature jdk = Signature.getInstance("SHA1withDSA");
        jdk.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(
            new BigInteger(1, (byte[]) xy[1]), spec.getP(), spec.getQ(), spec.getG())));
        jdk.update(msg);
        assertTrue(jdk.verify(sig));
    }

    private static byte[] dh(byte[] p, byte[] y, byte[] x) {
        CryptoTransform dh = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "DH");
        dh.init(6, new Object[] {p, y, x}, null);
        return dh.transform(null, 0, 0, true);
    }

    @Test
    void dhAgreementGivesBothSidesTheSameSecret() {
        assertArrayEquals(new byte[] {13}, dh(new byte[] {23}, new byte[] {8}, new byte[] {6}));

        byte[] p = u(BigInteger.probablePrime(512, RND));
        byte[] g = {2};
        Object[] a = keys("DHKEYGEN", p, p, g);
        Object[] b = keys("DHKEYGEN", p, p, g);
        byte[] secret = dh(p, (byte[]) b[1], (byte[]) a[0]);
        assertEquals(p.length, secret.length);
        assertArrayEquals(secret, dh(p, (byte[]) a[1], (byte[]) b[0]));
    }
}
