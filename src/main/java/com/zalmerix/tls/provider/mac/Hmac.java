package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.MacEngine;

import java.security.Key;

public final class Hmac extends MacEngine {
    private static final byte iPad = (byte) 0x36;
    private static final byte oPad = (byte) 0x5c;

    private boolean firstupdate = true;
    private byte[] iPadBytes;
    private byte[] oPadBytes;

    private MessageDigest h;
    private int blockSize;

    public Hmac(MessageDigest h, int blockSize) {
        this.h = h;
        this.blockSize = blockSize;

    }

    /**
     * Getter for MAC length
     *
     * @return Mac Length
     */
    public final int getMacLength() {
        return h.getDigestLength();
    }

    /**
     * Sets the Key for the Mac
     *
     * @param key the MAC key
     */
    public final void init(Key key) {
        byte[] k = key.getEncoded();
        h.reset();
        iPadBytes = new byte[blockSize];
        oPadBytes = new byte[blockSize];

        if (k.length > blockSize) {
            k = h.digest(k);
        }

        System.arraycopy(k, 0, iPadBytes, 0, k.length);
        System.arraycopy(k, 0, oPadBytes, 0, k.length);
        for (int i = 0; i < blockSize; i++) {
            iPadBytes[i] = (byte) (iPadBytes[i] ^ iPad);
            oPadBytes[i] = (byte) (oPadBytes[i] ^ oPad);
        }
    }


    /**
     * Update
     *
     * @param bytes the input byte
     */
    public final void update(byte bytes) {
        if (firstupdate) {
            h.update(iPadBytes);
            firstupdate = false;
        }
        h.update(bytes);
    }


    /**
     * Mac update
     *
     * @param b the input
     * @param pos the starting offset
     * @param len #bytes to add
     */
    public final void update(byte b[], int pos, int len) {
        if (firstupdate) {
            h.update(iPadBytes);
            firstupdate = false;
        }
        h.update(b, pos, len);
    }


    public final void update(byte[] bytes) {
        if (firstupdate) {
            h.update(iPadBytes);
            firstupdate = false;
        }

        h.update(bytes);

    }

    /**
     * Do a final computation
     *
     * @param bytes the last input
     * @return result
     */
    public final byte[] doFinal(byte[] bytes) {
        update(bytes);

        return doFinal();
    }

    /**
     * Determines the result of the computation
     *
     * @return result
     */
    public final byte[] doFinal() {
        firstupdate = true;
        byte[] b = h.digest();

        h.update(oPadBytes);
        return h.digest(b);
    }


    /**
     * Reset
     */
    public final void reset() {
        firstupdate = true;
        h.reset();
    }

}
