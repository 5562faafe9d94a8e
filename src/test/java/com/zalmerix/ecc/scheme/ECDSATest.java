package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

class ECDSATest {

    private static final SecureRandom RND = new SecureRandom();

    static ECKey[] keyPair(String curve) {
        CryptoTransform keyGen = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYGEN");
        keyGen.init(5, new Object[] {CurveList.byName(curve)}, RND);
        return (ECKey[]) keyGen.transformToObject(null, 0, 0, true);
    }

    private static byte[] sign(ECKey priv, byte[] msg) {
        CryptoTransform ecdsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
        ecdsa.init(1, new Object[] {priv}, RND);
        return ecdsa.transform(msg, 0, msg.length, true);
    }

    private static boolean verify(ECKey pub, byte[] msg, byte[] sig) {
        CryptoTransform ecdsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
        ecdsa.init(2, new Object[] {pub}, null);
        ecdsa.transform(msg, 0, msg.length, true);
        return ecdsa.verify(sig, 0, sig.length);
    }

    @Test
    void signThenVerifyOnPrimeAndBinaryCurves() {
        byte[] msg = "the message".getBytes(StandardCharsets.US_ASCII);
        byte[] other = "the massage".getBytes(StandardCharsets.US_ASCII);
        for (String curve : new String[] {"P-256", "sect163k1"}) {
            ECKey[] keys = keyPair(curve);
            byte[] sig = sign(keys[0], msg);
            assertTrue(verify(keys[1], msg, sig), curve);
            assertFalse(verify(keys[1], other, sig), curve);
            assertFalse(verify(keyPair(curve)[1], msg, sig), curve);
        }
    }

    @Test
    void signatureInsideALargerBufferVerifies() {
        byte[] msg = "the message".getBytes(StandardCharsets.US_ASCII);
        ECKey[] keys = keyPair("P-256");
        byte[] sig = sign(keys[0], msg);
        byte[] framed = new byte[sig.length + 7];
        System.arraycopy(sig, 0, framed, 3, sig.length);
        CryptoTransform ecdsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
        ecdsa.init(2, new Object[] {keys[1]}, null);
        ecdsa.transform(msg, 0, msg.length, true);
        assertTrue(ecdsa.verify(framed, 3, sig.length));
    }

    @Test
    void p256SignatureVerifiesWithTheJdk() throws Exception {
        ECKey[] keys = keyPair("P-256");
        byte[] msg = "checked by the JDK".getBytes(StandardCharsets.US_ASCII);
        byte[] sig = sign(keys[0], msg);
        byte[] spki = ((ECPublicKey) keys[1]).getEncoded(SystemConfig.UNCOMPRESSED);
        PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(spki));
        Signature jdk = Signature.getInstance("SHA1withECDSA");
        jdk.initVerify(pub);
        jdk.update(msg);
        assertTrue(jdk.verify(sig));
    }
}
