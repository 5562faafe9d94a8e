package com.zalmerix.tls.record;

import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.MacEngine;

/**
 * The bulk cipher and MAC of one direction of a connection, with its record sequence number.
 * The state made by the no-argument constructor neither encrypts nor adds a MAC (the state
 * before the first change_cipher_spec).
 */
public final class CipherState {

    private CipherBase cipher;

    private MacEngine mac;

    private long sequence;

    public CipherState() {
    }

    public CipherState(CipherBase cipher, MacEngine mac) {
        this.cipher = cipher;
        this.mac = mac;
    }

    public CipherBase getCipher() {
        return cipher;
    }

    public void setCipher(CipherBase cipher) {
        this.cipher = cipher;
    }

    public MacEngine getMac() {
        return mac;
    }

    public void setMac(MacEngine mac) {
        this.mac = mac;
    }

    /**
     * What an SSL 2.0 MAC takes after the data: the record's sequence number as 32 bits (SSL 2.0
     * counts every record from the first hello on, so setCipher/setMac keep the count).
     */
    public byte[] getMacKey() {
        return EncodingUtil.encodeUint32((int) sequence);
    }

    /** The 64-bit sequence number of the next record, as the MAC input starts with it. */
    public byte[] getSequenceHeader() {
        return EncodingUtil.encodeUint64(sequence);
    }

    public void incrementSequence() {
        sequence++;
    }

    /** Encrypts (or decrypts) data, continuing the cipher's chaining state; no cipher copies. */
    byte[] transform(byte[] data) {
        if (cipher == null) {
            return data;
        }
        byte[] out = cipher.update(data, 0, data.length);
        return out == null ? new byte[0] : out;
    }

    int getBlockSize() {
        return cipher == null ? 0 : cipher.getBlockSize();
    }

    int getMacLength() {
        return mac == null ? 0 : mac.getMacLength();
    }
}
