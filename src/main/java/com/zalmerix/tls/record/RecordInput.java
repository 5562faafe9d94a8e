package com.zalmerix.tls.record;

import com.zalmerix.io.InputSSLIO;
import com.zalmerix.net.ssl.SSLException;
import com.zalmerix.net.ssl.SSLProtocolException;
import com.zalmerix.tls.connection.TLSConnectionImpl;
import com.zalmerix.tls.event.TLSAlertException;

import java.io.EOFException;
import java.io.IOException;

/**
 * The input side of a connection: reads SSL 3.0 / TLS 1.0 records (and SSL 2.0 records, whose
 * header has the high bit set) from the underlying SSLIO, hands each to the RecordReader, and
 * gives out the application data it collects.
 */
public final class RecordInput implements InputSSLIO {

    /** Largest record body: 2^14 plus the room the specification allows for MAC and padding. */
    private static final int MAX_BODY = 0x4000 + 2048;

    private final TLSConnectionImpl connection;

    private final InputSSLIO underlying;

    private final RecordBuffer buffer;

    private final RecordReader reader;

    private boolean closed;

    public RecordInput(TLSConnectionImpl connection, InputSSLIO io) {
        this.connection = connection;
        this.underlying = io;
        this.buffer = new RecordBuffer(connection);
        this.reader = new RecordReader(connection);
    }

    /** The buffer whose read state protects incoming records. */
    public RecordBuffer getBuffer() {
        return buffer;
    }

    /** Reads and processes records until the handshake is complete. */
    public void awaitHandshake() throws IOException, TLSAlertException {
        while (!connection.isHandshakeComplete()) {
            if (closed || !readRecord()) {
                throw new EOFException();
            }
        }
    }

    public boolean isOpen() {
        return !closed;
    }

    public void close() {
        if (!closed) {
            closed = true;
            try {
                underlying.close();
            } catch (IOException e) {
            }
        }
    }

    public int available() {
        return reader.getBufferLength();
    }

    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    public int read(byte[] buff, int offset, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!connection.isHandshakeComplete() && !closed) {
            connection.completeHandshake();
        }
        try {
            while (reader.getBufferLength() == 0) {
                if (closed || !readRecord()) {
                    return -1;
                }
            }
        } catch (TLSAlertException e) {
            throw new SSLException(e.getMessage());
        }
        int have = reader.getBufferLength();
        int n = Math.min(len, have);
        byte[] data = reader.getBuffer();
        System.arraycopy(data, 0, buff, offset, n);
        byte[] rest = new byte[have - n];
        System.arraycopy(data, n, rest, 0, rest.length);
        reader.setBuffer(rest);
        reader.setBufferLength(rest.length);
        return n;
    }

    /** Reads one record and processes it; false at the end of the input. */
    private boolean readRecord() throws IOException, TLSAlertException {
        int first = underlying.isOpen() ? readByte() : -1;
        if (first < 0) {
            return false;
        }
        reader.setState(buffer.getReadState());
        if ((first & 0x80) != 0) {
            // SSL 2.0 record with a two-byte header
            int length = ((first & 0x7f) << 8) | readUnsigned();
            byte[] body = readBody(length);
            reader.readRecord(0, length, body, 0, 2, connection.getVersion());
            return true;
        }
        if (first < 20 || first > 23) {
            throw new SSLProtocolException(Integer.toString(first));
        }
        int version0 = readUnsigned();
        int version1 = readUnsigned();
        int length = (readUnsigned() << 8) | readUnsigned();
        byte[] body = readBody(length);
        reader.readRecord(first, length, body, version0, version1, connection.getVersion());
        return true;
    }

    private byte[] readBody(int length) throws IOException {
        if (length > MAX_BODY) {
            throw new SSLProtocolException(Integer.toString(length));
        }
        byte[] body = new byte[length];
        int done = 0;
        while (done < length) {
            int n = underlying.read(body, done, length - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
        return body;
    }

    private int readByte() throws IOException {
        byte[] one = new byte[1];
        int n;
        do {
            n = underlying.read(one, 0, 1);
        } while (n == 0);
        return n < 0 ? -1 : one[0] & 0xff;
    }

    private int readUnsigned() throws IOException {
        int b = readByte();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
