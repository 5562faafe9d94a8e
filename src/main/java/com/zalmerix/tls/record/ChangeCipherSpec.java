package com.zalmerix.tls.record;

/**
 * Represents a ChangeCipherSpec object sent or received by the client/server.
 */
public final class ChangeCipherSpec implements Record {

    public byte[] toBytes() {
        return new byte[]{(byte)1};
    }

    public int getLength() {
        return 1;
    }

    public int getContentType() {
        // change_cipher_spec content type
        return 20;
    }

}
