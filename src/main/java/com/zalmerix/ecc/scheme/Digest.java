package com.zalmerix.ecc.scheme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * The hash schemes MD2, MD5, SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512, handed on to the
 * JDK's message digests. init takes mode 5; each transform call hashes its input, and the last
 * one writes the hash value and starts a new hash.
 */
public final class Digest extends CryptoTransform {

    private final MessageDigest md;

    public Digest(String name) {
        super(name);
        try {
            md = MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(name + " not found.");
        }
    }

    public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
        if (mode != 5) {
            throw new IllegalArgumentException("wrong mode");
        }
        super.init(mode, params, random);
        md.reset();
    }

    public int outputSize(int inLen, boolean terminate) throws IllegalStateException {
        return terminate ? md.getDigestLength() : 0;
    }

    public int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset,
            boolean terminate) throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode");
        }
        if (in != null && inLen > 0) {
            md.update(in, inOffset, inLen);
        }
        if (!terminate) {
            return 0;
        }
        if (out == null || out.length - outOffset < md.getDigestLength()) {
            throw new IllegalArgumentException("output buffer too short.");
        }
        byte[] digest = md.digest();
        System.arraycopy(digest, 0, out, outOffset, digest.length);
        return digest.length;
    }

    public void reset() {
        super.reset();
        md.reset();
    }
}
