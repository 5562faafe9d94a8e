package com.zalmerix.tls.provider.mac;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.SslPads;

import java.security.Key;

/**
 * SSL3 MAC algorithm
 *
 */
public final class Ssl3Mac extends MacEngine implements SslPads {

    private boolean firstupdate = true;
    private byte[] k;
    private MessageDigest h;
    private byte[] iPad;
    private byte[] oPad;


    public Ssl3Mac(MessageDigest h) {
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
        if (alg.equalsIgnoreCase("MD5")) {
            iPad = SslPads.MD5_PAD1;
            oPad = SslPads.MD5_PAD2;
        } else if (alg.equalsIgnoreCase("SHA") || alg.equalsIgnoreCase("SHA-1")) {
            iPad = SslPads.SHA_PAD1;
            oPad = SslPads.SHA_PAD2;
        } else {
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
            h.update(iPad);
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
        byte[] b = h.digest();

        h.update(k);
        h.update(oPad);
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
