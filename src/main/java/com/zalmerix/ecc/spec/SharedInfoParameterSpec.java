package com.zalmerix.ecc.spec;

/**
 * The shared info of a key agreement or an encryption scheme (SEC 1): SharedInfo1 (index 0) goes
 * into the key derivation, SharedInfo2 (index 1) into the MAC.
 */
public class SharedInfoParameterSpec {

    private final byte[][] sharedInfo;

    public SharedInfoParameterSpec(byte[] sharedInfo1, byte[] sharedInfo2) {
        this.sharedInfo = new byte[][] {sharedInfo1, sharedInfo2};
    }

    /** SharedInfo1 (index 0) or SharedInfo2 (index 1); may be null. */
    public byte[] getSharedInfo(int index) {
        byte[] s = sharedInfo[index];
        return (s == null) ? null : s.clone();
    }
}
