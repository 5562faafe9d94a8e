package com.zalmerix.ecc.jcae.jdk1_5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CurveList;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import org.junit.jupiter.api.Test;

/** Domain parameters between the toolkit and the JDK, for prime and binary curves. */
class JDK1_5TranslatorTest {

    @Test
    void namedCurvesBothWays() throws Exception {
        // the JDK's own P-256 comes back as the toolkit's named curve
        AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
        p.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec jdk = p.getParameterSpec(ECParameterSpec.class);
        assertEquals("1.2.840.10045.3.1.7", JDK1_5Translator.toToolkit(jdk).getOID());
        assertEquals(jdk.getOrder(), JDK1_5Translator.toJava(CurveList.byName("secp256r1")).getOrder());

        // sect163k1: x^163 + x^7 + x^6 + x^3 + 1, the JDK wants the middle terms high to low
        ECParams k163 = CurveList.byName("sect163k1");
        ECParameterSpec java = JDK1_5Translator.toJava(k163);
        ECFieldF2m field = (ECFieldF2m) java.getCurve().getField();
        assertEquals(163, field.getM());
        assertEquals(BigInteger.ONE.shiftLeft(163).or(BigInteger.valueOf(0xC9)), field.getReductionPolynomial());
        assertEquals(k163.getOID(), JDK1_5Translator.toToolkit(java).getOID());
        assertTrue(java.getCofactor() == 2);
    }
}
