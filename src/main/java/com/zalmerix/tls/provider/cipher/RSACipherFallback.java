package com.zalmerix.tls.provider.cipher;

import com.zalmerix.tls.provider.jce.JceCipher;

/**
 * RSA for the older engine when RSACipher cannot be made: the JDK's cipher of that
 * transformation, through the JceCipher wrapper.
 */
public final class RSACipherFallback extends CipherAdapter {

    public RSACipherFallback(String algorithm) throws Exception {
        super(wrap(javax.crypto.Cipher.getInstance(algorithm)));
    }

    private static JceCipher wrap(javax.crypto.Cipher cipher) {
        JceCipher c = new JceCipher();
        c.setUnderlyingObject(cipher);
        return c;
    }
}
