package com.zalmerix.tls.provider.digest;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.HashEngine;

public final class Md2Digest extends HashEngine implements Cloneable {


    // pool shared with clones; index 0 drives every engine not handed to a clone
    private CryptoTransform[] engines;
    private boolean[] inUse;
    private int index = 0;
    private int cloneCount = 0;
    private static final int COPY_COUNT = 4;
    private static final int DIGEST_LENGTH = 16;

    public Md2Digest() {
        engines = new CryptoTransform[COPY_COUNT];
        inUse = new boolean[COPY_COUNT];
        cloneCount = 0;
        index = 0;
        for (int i = 0; i < COPY_COUNT; i++) {
            engines[i] = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "MD2");
            inUse[i] = false;
        }
        reset();
    }


    /**
     * Return the digest length
     *
     * @return the digest length.
     */
    public final int getDigestLength() {
        return DIGEST_LENGTH;
    }

    public final String getAlgorithm() {

        return "MD2";
    }


    /**
     * Reset the state of the digest function.
     *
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
     * update a byte to the message digest
     *
     * @param val inputByte
     */
    public final void update(byte val) {
        if (index == 0) {
            for (int i = 0; i < COPY_COUNT; i++) {
                if (!inUse[i]) {
                    this.engines[i].transform(new byte[]{val}, 0, 1, false);
                }
            }
        } else {
            this.engines[index].transform(new byte[]{val}, 0, 1, false);
        }
    }


    /**
     * update the digest with the whole array supplied.
     *
     * @param in   the input array
     */
    public final void update(byte[] in) {
        update(in, 0, in.length);
    }

    /**
     * update a byte range to the message digest
     *
     * @param in     inputByte
     * @param inOff  the starting offset
     * @param length #bytes to add
     */
    public final void update(byte[] in, int inOff, int length) {

        if (index == 0) {
            for (int i = 0; i < COPY_COUNT; i++) {
                if (!inUse[i]) {
                    engines[i].transform(in, inOff, length, false);
                }
            }
        } else {
            engines[index].transform(in, inOff, length, false);
        }
    }

    /**
     * Close the digest, producing the final digest value. The call
     * leaves the digest reset.
     *
     * @return the byte array holding the digest
     */
    public final byte[] digest() {
        byte[] result = null;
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


    public Object clone() throws CloneNotSupportedException {
        cloneCount++;
        if (inUse[index]) {
            throw new CloneNotSupportedException(Resources.getMessage("175"));
        }
        if (cloneCount >= COPY_COUNT) {
            throw new CloneNotSupportedException(Resources.getMessage("175"));
        }
        return new Md2Digest(engines, inUse, cloneCount);
    }

    private Md2Digest(CryptoTransform[] t, boolean[] b, int count) {
        index = count;
        engines = t;
        inUse = b;
        inUse[index] = true;
    }


}
