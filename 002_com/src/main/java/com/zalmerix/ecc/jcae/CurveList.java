package com.zalmerix.ecc.jcae;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * Named curves as JCA parameters, for initializing a JCE EC key pair generator.
 */
public final class CurveList {

    private CurveList() {
    }

    /** The named curve, e.g. "secp256r1". */
    public static AlgorithmParameterSpec byName(String name) {
        return new ECGenParameterSpec(name);
    }
}
