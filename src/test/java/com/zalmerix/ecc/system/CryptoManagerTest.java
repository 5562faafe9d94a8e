package com.zalmerix.ecc.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CurveList;

import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

class CryptoManagerTest {

    @Test
    void unknownSchemesAreRefusedAndAddedOnesAreMade() {
        assertThrows(IllegalArgumentException.class,
                     () -> CryptoManager.getInstance(CryptoTransform.TYPE, "NoSuchScheme"));
        CryptoManager.addScheme("PlainCopy", CryptoTransform.TYPE, "com.zalmerix.ecc.rsa.NoHash", null);
        CryptoTransform t = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "PlainCopy");
        assertEquals("NoHash", t.getAlgorithm());
    }

    @Test
    void schemesMadeUnderAThreadConfigUseItsFormat() {
        SystemConfig raw = SystemConfig.getNewDefaultInstance();
        raw.setFormat(SystemConfig.RAW);
        SystemConfig.setCurrentThreadSystemConfig(raw);
        try {
            assertEquals(SystemConfig.ASN1, SystemConfig.getNewDefaultInstance().getFormat());
            SecureRandom rnd = new SecureRandom();
            CryptoTransform keyGen = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYGEN");
            keyGen.init(5, new Object[] {CurveList.byName("P-256")}, rnd);
            ECKey[] keys = (ECKey[]) keyGen.transformToObject(null, 0, 0, true);
            CryptoTransform ecdsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
            ecdsa.init(1, new Object[] {keys[0]}, rnd);
            byte[] msg = {1, 2, 3};
            byte[] sig = ecdsa.transform(msg, 0, msg.length, true);
            assertEquals(64, sig.length);
            ecdsa.init(2, new Object[] {keys[1]}, null);
            ecdsa.transform(msg, 0, msg.length, true);
            assertTrue(ecdsa.verify(sig, 0, sig.length));
        } finally {
            SystemConfig.setCurrentThreadSystemConfig(null);
        }
        assertEquals(SystemConfig.ASN1, SystemConfig.getConfig().getFormat());
    }
}
