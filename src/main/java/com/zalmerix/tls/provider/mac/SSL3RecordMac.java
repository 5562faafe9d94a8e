package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.MessageDigest;

/**
 * The SSL 3.0 record MAC over the digest ProviderManager hands on (MD5 or SHA-1).
 */
public class SSL3RecordMac extends DigestMac {

    MacEngine create(MessageDigest md) {
        return new Ssl3Mac(md);
    }

    String prefix() {
        return "SSL3MAC_";
    }
}
