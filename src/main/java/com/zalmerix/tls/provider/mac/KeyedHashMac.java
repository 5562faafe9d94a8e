package com.zalmerix.tls.provider.mac;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.SslPads;

import java.security.Key;

/**
 * MAC computed as the hash of the key followed by the data.
 *
 */
public final class KeyedHashMac extends MacEngine implements SslPads {

    private byte[] k;
    private MessageDigest h;
    private boolean firstupdate = true;


    public KeyedHashMac(MessageDigest h) {
        this.h = h;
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
        k = key.getEncoded();
        h.reset();
        String alg = h.getAlgorithm();
        if (!alg.equalsIgnoreCase("MD5") && !alg.equalsIgnoreCase("SHA") && !alg.equalsIgnoreCase("SHA-1")) {
            throw new IllegalStateException(Resources.getMessage("111"));
        }
    }


    /**
     * Update
     *
     * @param bytes the input byte
     */
    public final void update(byte bytes) {
        update(new byte[]{bytes});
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
            h.update(k);
            firstupdate = false;
        }
        h.update(b, pos, len);
    }


    public final void update(byte[] bytes) {
        update(bytes, 0, bytes.length);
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
        return h.digest();
    }


    /**
     * Reset
     */
    public final void reset() {
        firstupdate = true;
        h.reset();
    }


}
