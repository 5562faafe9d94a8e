/*
 * Adapts a library ECPublicKeySpec to the provider's ECPublicKey interface, passing format,
 * encodings and algorithm straight to the wrapped spec. getCurve reads the OID from the spec's EC
 * parameters on each call and maps it to an upper-case curve name.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.ecc.spec.ECPublicKeySpec;

public final class ECCpresso_ECPublicKey implements
        com.zalmerix.tls.provider.interfaces.ECPublicKey {

    /**
     * Set only by the constructor; every method dereferences it, so a null spec makes each call
     * fail.
     */
    private ECPublicKeySpec key;

    public ECCpresso_ECPublicKey(ECPublicKeySpec key) {

        this.key = key;
    }

    public ECPublicKeySpec getKey() {

        return key;
    }

    public String getFormat() {

        return key.getFormat();
    }

    public byte[] getEncoded() {

        return key.getEncoded();
    }

    /**
     * Passes the encoding selector to the spec untouched; which values are accepted, and what each
     * produces, is decided there.
     */
    public byte[] getEncoded(int encoding) {

        return key.getEncoded(encoding);
    }

    public String getAlgorithm() {

        return key.getAlgorithm();
    }

    public String getCurve() {

        String curveoid = key.getECParams().getOID();
        String curve;
        // Checks fixed SEC and X9.62 OIDs one after another; "1.3.132.0.34", for instance, gives
        // SECP384R1. An unlisted OID yields null rather than an exception, but a null OID throws
        // because equals is called on it.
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
}
