package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class CurveListTest {

    @Test
    void namedCurvesByNameOidAndSize() {
        ECParams p256 = CurveList.byName("P-256");
        assertTrue(p256 instanceof FpParams);
        assertEquals(256, p256.getSize());
        assertEquals("1.2.840.10045.3.1.7", p256.getOID());

        ECParams k163 = CurveList.byOID("1.3.132.0.1");
        assertTrue(k163 instanceof F2mParams);
        assertEquals(163, k163.getSize());
        assertSame(k163, CurveList.byName("ImplicitlyCA"));

        ECParams p160 = CurveList.bySize(160, CurveList.FPCURVE);
        assertEquals(160, p160.getSize());
        assertEquals(384, CurveList.byName("secp384r1").getSize());
        assertEquals(571, CurveList.bySize(571, CurveList.F2MCURVE).getSize());

        assertNull(CurveList.byName("no-such-curve"));
    }

    @Test
    void everyCurveHasItsBasePointOfOrderN() throws Exception {
        String[] names = {"secp112r1", "secp112r2", "secp128r1", "secp128r2", "secp160k1",
            "secp160r1", "secp160r2", "secp192k1", "P-192", "secp224k1", "P-224", "secp256k1",
            "P-256", "P-384", "P-521", "sect113r1", "sect113r2", "sect131r1", "sect131r2",
            "sect163k1", "sect163r1", "sect163r2", "sect193r1", "sect193r2", "sect233k1",
            "sect233r1", "sect239k1", "sect283k1", "sect283r1", "K-409", "B-409", "K-571",
            "B-571", "wTLS5"};
        for (String name : names) {
            ECParams params = CurveList.byName(name);
            ECA g = ECFactory.getInstance(params).getGenerator();
            BigInteger n = new BigInteger(1, params.getPointOrder());
            assertEquals(g.getInfinity(), g.multiply(n), name);
        }
    }
}
