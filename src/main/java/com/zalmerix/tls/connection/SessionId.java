package com.zalmerix.tls.connection;

import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Session ID of 0 to 32 bytes. Equality is by content, so it works as a Hashtable key in
 * SessionCache.
 */
public final class SessionId implements Serializable {

    /**
     * Encoded form of an empty ID: a single zero length byte with no body.
     */
    private static final byte[] EMPTY_ID = {0x00};

    private byte[] bytes;

    /**
     * Create an empty session ID.
     */
    public SessionId() {
        // Empty ID. isEmpty is true, and encode gives one zero byte.
        this.bytes = new byte[0];
    }

    /**
     * Create a new session ID using 16 bytes of
     * <code>secureRandom</code>.
     */
    public SessionId(SecureRandom secureRandom) {
        this.bytes = new byte[16];
        secureRandom.nextBytes(this.bytes);
    }

    /**
     * Create a session ID from <code>bytes</code>.
     */
    public SessionId(byte[] bytes) {
        setBytes(bytes);
    }

    /**
     * Create a session ID from encoded bytes on an <code>InputStream</code>.
     */
    public SessionId(InputStream in) throws IOException {
        // Reads one length byte. End of stream gives -1, which is rejected here along with lengths
        // over 32.
        int len = in.read();
        if (len > 32 || len < 0) {
            throw new IOException();
        }
        bytes = new byte[len];
        EncodingUtil.readFully(bytes, in);
    }

    /**
     * Create a session ID from encoded bytes on an <code>InputStream</code>.
     * This method imposes a length for the session ID
     */
    public SessionId(InputStream in, int len) throws IOException {
        // This form only allows an empty ID or a 16-byte ID, the size the SecureRandom constructor
        // produces.
        if (len != 0 && len != 16) {
            throw new IOException();
        }
        bytes = new byte[len];
        EncodingUtil.readFully(bytes, in);
    }

    /**
     * Returns the bytes of this session ID.
     */
    public byte[] getBytes() {
        // Returns the internal array, so writes through it change this ID and its hash while it is
        // a key.
        return bytes;
    }

    /**
     * Returns the encoded bytes. Encoded bytes are a length byte
     * followed by the session ID bytes.
     */
    public byte[] encode() {
        // The result is a length byte followed by the ID. A 16-byte ID encodes to 17 bytes with 16
        // as the first byte.
        ByteArrayOutputStream os = new ByteArrayOutputStream(33);
        try {
            if (bytes.length == 0) // empty session ID
            {
                os.write(EMPTY_ID);
            } else {
                os.write(bytes.length);
                os.write(bytes);
            }
        } catch (IOException e) {
        }
        return os.toByteArray();
    }

    /**
     * Sets the bytes of this <code>SessionId</code>.
     *
     * @throws IllegalArgumentException in the event the bytes are null or
     * their length is greater than 0x20.
     */
    public void setBytes(byte[] bytes) {
        // Stores the caller's array without copying.
        if (bytes == null || bytes.length > 32) {
            throw new IllegalArgumentException(com.zalmerix.locale.Resources
                    .getMessage("173"));
        }
        this.bytes = bytes;
    }

    /**
     * Implements <code>equals</code> for <code>SessionID</code> object
     * <code>obj</code>.
     *
     * @return <code>true</code> if equal, <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SessionId)) {
            return false;
        }
        SessionId other = (SessionId) obj;

        if (this.bytes.length != other.bytes.length) {
            return false;
        }

        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != other.bytes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Generates the hash code for this <code>SessionId</code> object <code>hashCode</code>.
     *
     * @return the hash code for this <code>SessionId</code> object <code>hashCode</code>.
     */
    public int hashCode() {
        // Only the last two bytes count, and << binds tighter than &. For trailing bytes 3 and 5
        // the hash is (3 << 1) & 5 = 6 & 5 = 4. IDs shorter than two bytes all hash to 0. Equal
        // IDs always hash equally.
        int length = bytes.length;
        if (length < 2) {
            return 0;
        }
        return bytes[length - 2] << 1 & bytes[length - 1];
    }

    /**
     * Determines whether or not the this <code>SessionId</code> is empty.
     *
     * @return <code>true</code> if this <code>SessionId</code> is empty,
     * <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return bytes.length == 0;
    }
}
