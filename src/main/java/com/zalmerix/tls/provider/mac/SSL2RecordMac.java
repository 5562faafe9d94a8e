package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.MessageDigest;

/**
 * The SSL 2.0 record MAC (hash of the secret followed by the data) over the digest
 * ProviderManager hands on.
 */
public class SSL2RecordMac extends DigestMac {

    MacEngine create(MessageDigest md) {
        return new KeyedHashMac(md);
    }

    String prefix() {
        return "SSL2MAC_";
    }
}
