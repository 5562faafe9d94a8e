package com.zalmerix.tls.provider.cipher;

/**
 * RSA for the older engine: "RSA/ECB/PKCS1Padding" is ECCpresso_RSACipher, "RSA/ECB/NoPadding"
 * ECCpresso_RawRSACipher.
 */
public final class RSACipher extends CipherAdapter {

    public RSACipher(String algorithm) throws Exception {
        super(algorithm.endsWith("NoPadding") ? new ECCpresso_RawRSACipher() : new ECCpresso_RSACipher());
    }
}
