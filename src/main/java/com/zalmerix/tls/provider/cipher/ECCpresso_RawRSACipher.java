package com.zalmerix.tls.provider.cipher;

import java.security.NoSuchAlgorithmException;

/**
 * <p>Title: Consumer</p>
 * <p>Description: Default implementation for the "RawRSA" cipher</p>
 *  
 */
public class ECCpresso_RawRSACipher extends ECCpresso_RSACipher {

    public ECCpresso_RawRSACipher() throws NoSuchAlgorithmException,
            ClassNotFoundException {
        // Fixes the transformation, so getEncoding returns "RawExpRsa" for every opmode.
        super("RawRSA");
    }

}
