package com.zalmerix.ecc.rsa;

import java.math.BigInteger;

/**
 * The RSA encryption primitive (also the verification primitive): input^e mod n.
 */
public final class RSAEP extends RSAPrimitive {

    private RSAPublicKey publicKey;

    public RSAEP(RSAPublicKey publicKey) {
        super();
        this.publicKey = publicKey;
    }

    public BigInteger calc(BigInteger input) {
        if (publicKey == null) {
            throw new IllegalStateException("no public key");
        }
        checkInput(input, publicKey.n());
        return input.modPow(publicKey.e(), publicKey.n());
    }

    public void reset() {
        publicKey = null;
    }

    public void setKey(RSAKey key) {
        if (key instanceof RSAPublicKey) {
            publicKey = (RSAPublicKey) key;
        } else {
            throw new IllegalArgumentException("not public key.");
        }
    }
}
