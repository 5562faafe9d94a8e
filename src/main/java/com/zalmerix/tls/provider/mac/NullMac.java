package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.MacEngine;

import java.security.Key;

/**
 * Null MAC implementation.
 *
 */
public final class NullMac extends MacEngine {

    /**
     * Getter for MAC length
     *
     * @return MaC length.
     */
    public final int getMacLength() {
        return 0;
    }

    /**
     * Set key
     *
     * @param key ignored
     */
    public final void init(Key key) {
    }

    /**
     * Update
     *
     * @param bytes ignored
     */
    public final void update(byte bytes) {
    }

    /**
     * Update
     *
     * @param bytes ignored
     */
    public final void update(byte[] bytes) {
    }

    /**
     * Finish
     *
     * @return empty bytes
     */
    public final byte[] doFinal() {
        return new byte[0];
    }


    /**
     * Clone.
     *
     * @return this (the instance holds no state)
     */
    public final Object clone() {
        return this;
    }

    /**
     * reset
     */
    public final void reset() {
    }

    public final void update(byte[] in, int off, int len) {
    }
}
