package com.zalmerix.tls.provider.md;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.tls.provider.HashEngine;

import java.security.NoSuchAlgorithmException;

/**
 * The built-in digest of ProviderManager, made with the toolkit's name of the hash ("MD2", "MD5",
 * "SHA-1", "SHA-224" ... "SHA-512"). MD2, MD5 and SHA-1 are the HashEngine digests of this
 * provider (each clonable three times); the SHA-2 hashes run on the toolkit scheme of that name,
 * and a clone of one of those is refused, so that ProviderManager falls back to CloneableHash.
 */
public class ECCpresso_MD extends HashEngine {

    private final String name;
    private HashEngine engine;
    private CryptoTransform transform;
    private int length;

    public ECCpresso_MD(String name) {
        this.name = name;
        if (name.equals("MD2") || name.equals("MD5") || name.equals("SHA-1")) {
            try {
                engine = HashEngine.getInstance(name);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            length = engine.getDigestLength();
        } else {
            transform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, name);
            length = Integer.parseInt(name.substring(name.indexOf('-') + 1)) / 8;
            reset();
        }
    }

    private ECCpresso_MD(String name, HashEngine engine) {
        this.name = name;
        this.engine = engine;
        this.length = engine.getDigestLength();
    }

    public void update(byte input) {
        update(new byte[] { input }, 0, 1);
    }

    public void update(byte[] input) {
        update(input, 0, input.length);
    }

    public void update(byte[] input, int offset, int len) {
        if (engine != null) {
            engine.update(input, offset, len);
        } else {
            transform.transform(input, offset, len, false);
        }
    }

    public byte[] digest() {
        if (engine != null) {
            return engine.digest();
        }
        byte[] result = transform.transform(null, 0, 0, true);
        reset();
        return result;
    }

    public void reset() {
        if (engine != null) {
            engine.reset();
        } else {
            transform.reset();
            transform.init(5, null, null);
        }
    }

    public String getAlgorithm() {
        return name;
    }

    public int getDigestLength() {
        return length;
    }

    public Object clone() throws CloneNotSupportedException {
        if (engine == null) {
            throw new CloneNotSupportedException(name);
        }
        return new ECCpresso_MD(name, (HashEngine) engine.clone());
    }

    public String toString() {
        return name;
    }
}
