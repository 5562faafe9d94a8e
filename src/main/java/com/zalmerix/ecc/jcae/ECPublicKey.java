package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.spec.ECPublicKeySpec;

import java.security.PublicKey;

/**
 * An EC public key of the toolkit as a java.security.PublicKey; its parameters are the
 * toolkit's (with the curve OID).
 */
public class ECPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private final ECPublicKeySpec key;

    public ECPublicKey(ECPublicKeySpec key) {
        this.key = key;
    }

    public ECParams getParams() {
        return key.getECParams();
    }

    public ECPublicKeySpec getKey() {
        return key;
    }

    public String getAlgorithm() {
        return "EC";
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
