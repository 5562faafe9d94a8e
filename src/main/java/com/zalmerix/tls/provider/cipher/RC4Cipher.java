package com.zalmerix.tls.provider.cipher;

/**
 * RC4 for the older engine (CipherBase.getInstance("RC4")): ECCpresso_RC4.
 */
public final class RC4Cipher extends CipherAdapter {

    public RC4Cipher() {
        super(new ECCpresso_RC4());
    }
}
