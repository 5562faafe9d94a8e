package com.zalmerix.tls.provider.cipher;

/**
 * AES in CBC mode without padding for the older engine (CipherBase.getInstance("AES")), as
 * DesCipher serves DES: ECCpresso_AESCBCNoPad.
 */
public final class AESCipher extends CipherAdapter {

    public AESCipher() {
        super(new ECCpresso_AESCBCNoPad());
    }
}
