/*
 * Adapts a library ECPrivateKeySpec to the provider's ECPrivateKey interface, passing format,
 * encoding and algorithm queries straight to the wrapped spec. Curve lookups read the OID from the
 * spec's EC parameters on every call, so results follow whatever parameters the spec holds.
 * getCurve turns that OID into an upper-case curve name, and getCurveOID returns it unchanged.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.ecc.spec.ECPrivateKeySpec;

public final class ECCpresso_ECPrivateKey implements
        com.zalmerix.tls.provider.interfaces.ECPrivateKey {

    /**
     * Set once by the constructor and never replaced; every getter dereferences it, so a null spec
     * makes each call fail.
     */
    private ECPrivateKeySpec key;

    public ECCpresso_ECPrivateKey(ECPrivateKeySpec key) {

        this.key = key;
    }

    public ECPrivateKeySpec getKey() {

        return key;
    }

    public String getFormat() {

        return key.getFormat();
    }

    public byte[] getEncoded() {

        return key.getEncoded();
    }

    public String getAlgorithm() {

        return key.getAlgorithm();
    }

    public String getCurve() {

        String curveoid = key.getECParams().getOID();
        String curve;
        // Compares against fixed SEC and X9.62 curve OIDs in turn; for example
        // "1.2.840.10045.3.1.7" reaches the SECP256R1 branch. Any OID not listed leaves curve
        // null, so callers must handle a null name. The OID itself must be non-null because equals
        // is called on it.
        if (curveoid.equals("1.3.132.0.1"))
            curve = "SECT163K1";
        else if (curveoid.equals("1.3.132.0.2"))
            curve = "SECT163R1";
        else if (curveoid.equals("1.3.132.0.15"))
            curve = "SECT163R2";
        else if (curveoid.equals("1.3.132.0.24"))
            curve = "SECT193R1";
        else if (curveoid.equals("1.3.132.0.25"))
            curve = "SECT193R2";
        else if (curveoid.equals("1.3.132.0.26"))
            curve = "SECT233K1";
        else if (curveoid.equals("1.3.132.0.27"))
            curve = "SECT233R1";
        else if (curveoid.equals("1.3.132.0.3"))
            curve = "SECT239K1";
        else if (curveoid.equals("1.3.132.0.16"))
            curve = "SECT283K1";
        else if (curveoid.equals("1.3.132.0.17"))
            curve = "SECT283R1";
        else if (curveoid.equals("1.3.132.0.36"))
            curve = "SECT409K1";
        else if (curveoid.equals("1.3.132.0.37"))
            curve = "SECT409R1";
        else if (curveoid.equals("1.3.132.0.38"))
            curve = "SECT571K1";
        else if (curveoid.equals("1.3.132.0.39"))
            curve = "SECT571R1";
        else if (curveoid.equals("1.3.132.0.9"))
            curve = "SECP160K1";
        else if (curveoid.equals("1.3.132.0.8"))
            curve = "SECP160R1";
        else if (curveoid.equals("1.3.132.0.30"))
            curve = "SECP160R2";
        else if (curveoid.equals("1.3.132.0.31"))
            curve = "SECP192K1";
        else if (curveoid.equals("1.2.840.10045.3.1.1"))
            curve = "SECP192R1";
        else if (curveoid.equals("1.3.132.0.32"))
            curve = "SECP224K1";
        else if (curveoid.equals("1.3.132.0.33"))
            curve = "SECP224R1";
        else if (curveoid.equals("1.3.132.0.10"))
            curve = "SECP256K1";
        else if (curveoid.equals("1.2.840.10045.3.1.7"))
            curve = "SECP256R1";
        else if (curveoid.equals("1.3.132.0.34"))
            curve = "SECP384R1";
        else if (curveoid.equals("1.3.132.0.35"))
            curve = "SECP521R1";
        else
            curve = null;

        return curve;
    }
    
    /**
     * Returns the raw dotted OID, which is still available when getCurve has no name for it and
     * returns null.
     */
    public String getCurveOID() {

        return key.getECParams().getOID();
    }
}
