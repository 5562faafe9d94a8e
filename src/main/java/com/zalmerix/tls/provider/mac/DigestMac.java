package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.MessageDigest;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * A MAC that ProviderManager builds with its no-argument constructor and then hands the digest
 * through setUnderlyingObject. The MAC itself is one of the MacEngine classes of this package,
 * made over that digest.
 */
abstract class DigestMac extends MacEngine implements CryptoWrapper {

    private MacEngine mac;
    private String name;

    /** Makes the MAC over the digest. */
    abstract MacEngine create(MessageDigest md);

    /** The prefix of the algorithm name, e.g. "Hmac". */
    abstract String prefix();

    public void setUnderlyingObject(Object underlyingObj) {
        MessageDigest md = (MessageDigest) underlyingObj;
        mac = create(md);
        name = prefix() + md.getAlgorithm().replace("-", "");
    }

    public String getAlgorithm() {
        return name;
    }

    public int getMacLength() {
        return mac.getMacLength();
    }

    public void init(Key key) throws InvalidKeyException {
        mac.init(key);
    }

    public void update(byte data) {
        mac.update(data);
    }

    public void update(byte[] data) {
        mac.update(data);
    }

    public void update(byte[] data, int start, int len) {
        mac.update(data, start, len);
    }

    public byte[] doFinal() {
        return mac.doFinal();
    }

    public void reset() {
        mac.reset();
    }
}
