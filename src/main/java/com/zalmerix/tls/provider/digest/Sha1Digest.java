package com.zalmerix.tls.provider.digest;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.HashEngine;

/**
 * SHA-1 digest.
 *
 */
public final class Sha1Digest extends HashEngine implements Cloneable {

    private static final int COPY_COUNT = 4;
    private int cloneCount = 0;
    private int index;
    // pool shared with clones; index 0 drives every engine not handed to a clone
    private CryptoTransform[] engines;
    private boolean[] inUse;

    /**
     * Constructor: Just initializes the SHA-1 hash object.
     */
    public Sha1Digest() throws IllegalArgumentException {
        try {
            engines = new CryptoTransform[Sha1Digest.COPY_COUNT];
            inUse = new boolean[Sha1Digest.COPY_COUNT];
            cloneCount = 0;
            index = 0;
            for (int i = 0; i < Sha1Digest.COPY_COUNT; i++) {
                engines[i] = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "SHA-1");
                inUse[i] = false;
            }

            reset();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(Resources.getMessage("174") + " " + e.getMessage());
        }
    }

    /**
     * update a byte to the message digest
     *
     * @param val inputByte
     */
    public final void update(byte val) {
        if (index == 0) {
            for (int i = 0; i < COPY_COUNT; i++) {
                if (!inUse[i]) {
                    engines[i].transform(new byte[]{val}, 0, 1, false);
                }
            }
        } else {
            engines[index].transform(new byte[]{val}, 0, 1, false);
        }

    }


    /**
     * update the digest with the whole array supplied.
     *
     * @param in   the input array
     */
    public final void update(byte[] in) {

        if (index == 0) {
            for (int i = 0; i < COPY_COUNT; i++) {
                if (!inUse[i]) {
                    engines[i].transform(in, 0, in.length, false);
                }
            }
        } else {
            engines[index].transform(in, 0, in.length, false);
        }

    }


    /**
     * update a byte range to the message digest.
     *
     * @param b    inputByte
     * @param pos  the starting offset
     * @param len  #bytes to add
     */
    public final void update(byte[] b, int pos, int len) {

        if (index == 0) {
            for (int i = 0; i < COPY_COUNT; i++) {
                if (!inUse[i]) {
                    engines[i].transform(b, pos, len, false);
                }
            }
        } else {
            engines[index].transform(b, pos, len, false);
        }
    }


    /**
     * Close the digest, producing the final digest value. The call
     * leaves the digest reset.
     *
     * @return the byte array holding the digest
     */
    public final byte[] digest() {
        byte result[] = null;
        if (index == 0) {
            for (int i = 0; i < COPY_COUNT; i++) {
                if (!inUse[i]) {
                    result = engines[i].transform(null, 0, 0, true);
                }
            }
        } else {
            result = engines[index].transform(null, 0, 0, true);
        }

        reset();
        return result;
    }


    /**
     * Reset the sha-1 hash.
     */
    public final void reset() {
        if (index == 0) {
            for (int i = 0; i < COPY_COUNT; i++) {
                if (!inUse[i]) {
                    engines[i].reset();
                    engines[i].init(5, null, null);
                }
            }
        } else {
            engines[index].reset();
            engines[index].init(5, null, null);
        }
    }


    /**
     * Return the digest length
     *
     * @return the digest length.
     */
    public final int getDigestLength() {
        return engines[0].outputSize(0, true);
    }

    public final String getAlgorithm() {
        return "SHA-1";
    }

    public Object clone() throws CloneNotSupportedException {
        cloneCount++;
        if (inUse[index]) {
            throw new CloneNotSupportedException(Resources.getMessage("175"));
        }
        if (cloneCount >= COPY_COUNT) {
            throw new CloneNotSupportedException(Resources.getMessage("175"));
        }

        return new Sha1Digest(engines, inUse, cloneCount);
    }

    private Sha1Digest(CryptoTransform t[], boolean b[], int j) {
        index = j;
        engines = t;
        inUse = b;
        inUse[index] = true;
    }


}
