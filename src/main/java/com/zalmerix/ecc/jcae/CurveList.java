package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECParams;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * The named curves for the JCA: a curve name, alternate name or OID of the toolkit's curve
 * list as the parameter spec a JCA key pair generator takes.
 */
public final class CurveList {

    private CurveList() {
    }

    /**
     * The curve as an ECGenParameterSpec naming its OID, or null if the name is not known.
     */
    public static AlgorithmParameterSpec byName(String name) {
        ECParams params = com.zalmerix.ecc.scheme.CurveList.byName(name);
        if (params == null || params.getOID() == null) {
            return null;
        }
        return new ECGenParameterSpec(params.getOID());
    }
}
