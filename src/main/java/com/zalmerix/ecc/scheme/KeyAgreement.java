package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;

/**
 * Base of the key agreement schemes. A subclass computes <code>sharedSecret</code> in init.
 * In mode 6 transform gives the shared secret itself; in mode 7 it gives <code>inLen</code> bytes
 * derived from it by the ANSI X9.63 key derivation function with SHA-1 and
 * <code>otherInfo</code> (the shared info, may be null).
 */
public abstract class KeyAgreement extends ECTransform {

    /** The shared info that goes into the key derivation. */
    protected byte[] otherInfo;
    /** The shared secret, set by the subclass in init. */
    protected byte[] sharedSecret;

    protected KeyAgreement(String name) {
        super(name);
    }

    /** The shared secret, as the field-length octet string the subclass set. */
    private byte[] secret() {
        if (sharedSecret == null) {
            throw new IllegalStateException("no shared secret.");
        }
        return sharedSecret;
    }

    public int outputSize(int inLen, boolean terminate) throws IllegalStateException {
        if (mode == 6) {
            return secret().length;
        }
        if (mode == 7) {
            return inLen;
        }
        throw new IllegalStateException("wrong mode");
    }

    /** The input is not read; in mode 7 inLen is the length of the derived key. */
    public int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset,
            boolean terminate) throws IllegalArgumentException, IllegalStateException {
        int len = outputSize(inLen, terminate);
        if (out == null || out.length - outOffset < len) {
            throw new IllegalArgumentException("output buffer too short.");
        }
        byte[] z = secret();
        if (mode == 6) {
            System.arraycopy(z, 0, out, outOffset, len);
            return len;
        }
        CryptoTransform hash = (CryptoTransform) CryptoManager.getInstance(TYPE, "SHA-1");
        int done = 0;
        for (int counter = 1; done < len; counter++) {
            hash.init(5, null, null);
            hash.transform(z, 0, z.length, false);
            byte[] c = {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8),
                        (byte) counter};
            hash.transform(c, 0, 4, false);
            if (otherInfo != null) {
                hash.transform(otherInfo, 0, otherInfo.length, false);
            }
            byte[] block = hash.transform(null, 0, 0, true);
            int n = Math.min(block.length, len - done);
            System.arraycopy(block, 0, out, outOffset + done, n);
            done += n;
        }
        return len;
    }

    public void reset() {
        super.reset();
        if (sharedSecret != null) {
            java.util.Arrays.fill(sharedSecret, (byte) 0);
        }
        sharedSecret = null;
        otherInfo = null;
    }
}
