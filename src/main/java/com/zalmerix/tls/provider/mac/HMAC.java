package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.MessageDigest;

/**
 * HMAC (RFC 2104) over the digest ProviderManager hands on; the block size is 128 bytes for
 * digests longer than 32 bytes (SHA-384, SHA-512), else 64.
 */
public class HMAC extends DigestMac {

    MacEngine create(MessageDigest md) {
        return new Hmac(md, md.getDigestLength() > 32 ? 128 : 64);
    }

    String prefix() {
        return "Hmac";
    }
}
