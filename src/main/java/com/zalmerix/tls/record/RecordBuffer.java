package com.zalmerix.tls.record;

import com.zalmerix.tls.connection.TLSConnectionImpl;

import java.io.ByteArrayOutputStream;

/**
 * The encoded records of a connection that wait to be written, with the cipher states of
 * both directions and the largest plaintext fragment a record carries.
 */
public final class RecordBuffer {

    private final TLSConnectionImpl connection;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream(1460);

    private CipherState readState = new CipherState();

    private CipherState writeState = new CipherState();

    private int limit = 0x4000;

    public RecordBuffer(TLSConnectionImpl connection) {
        this.connection = connection;
    }

    TLSConnectionImpl getConnection() {
        return connection;
    }

    /** Sets the largest plaintext fragment of a record (1 to 16384). */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /** The records encoded since the last clear(). */
    public ByteArrayOutputStream drain() {
        return out;
    }

    public void clear() {
        out.reset();
    }

    void append(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public CipherState getReadState() {
        return readState;
    }

    public void setReadState(CipherState readState) {
        this.readState = readState;
    }

    public CipherState getWriteState() {
        return writeState;
    }

    public void setWriteState(CipherState writeState) {
        this.writeState = writeState;
    }
}
