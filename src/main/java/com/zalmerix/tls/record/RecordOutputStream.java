/*
 * Encodes application bytes and single records into TLS records and writes them to the underlying
 * OutputSSLIO. The encoder fills the shared RecordBuffer, and draining it gives pending;
 * flushRecords writes pending in one call and then clears both. write first tries to finish the
 * handshake, then encodes and flushes at once. writeRecord only queues, so its records go out on
 * the next write, flush or close.
 */
package com.zalmerix.tls.record;

import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.SSLException;
import com.zalmerix.tls.connection.TLSConnectionImpl;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.protocol.alert.Alert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wraps a connection's SSLIO and provides the low-level record
 * operations in a stream-like interface. This class is not thread-safe.
 */
public final class RecordOutputStream implements OutputSSLIO {

    private OutputSSLIO underlying;

    private TLSConnectionImpl connection;

    private RecordBuffer buffer;

    private RecordEncoder encoder;

    private boolean closed;

    /**
     * Holds encoded bytes not yet written. Each drain of the buffer replaces it, and flushRecords
     * resets it after a write.
     */
    private ByteArrayOutputStream pending = null;

    public RecordOutputStream(TLSConnectionImpl connection, OutputSSLIO io) {
        closed = false;
        this.connection = connection;
        underlying = io;
        pending = new ByteArrayOutputStream(1460);
        buffer = new RecordBuffer(connection);
        encoder = new RecordEncoder(this, buffer);
    }

    public RecordBuffer getBuffer() {
        return buffer;
    }

    public boolean isOpen() {
        return !closed;
    }

    /**
     * Flushes before closing so that queued records are sent. Failures are swallowed, so close
     * never throws. Because closed is set only after a successful flush, a failed close can be
     * retried.
     */
    public void close() {
        try {
            if (!closed) {
                flushRecords();
                pending.close();
                closed = true;
            }
        } catch (IOException | TLSAlertException e) {
            ;
        }
    }

    /**
     * Writes the records held back; the interface's flush, with an alert reported as an
     * SSLException.
     */
    public void flush() throws IOException {
        try {
            flushRecords();
        } catch (TLSAlertException e) {
            throw new SSLException(e.getMessage());
        }
    }

    public boolean hasPendingBytes() {
        return pending.size() > 0;
    }

    /**
     * Writes the records held back.
     *
     * @return the number of bytes written, or -1 once closed.
     */
    public int flushRecords() throws IOException, TLSAlertException {
        try {
            int i = 0;
            if (!closed) {
                if (pending.size() > 0) {
                    byte temp[] = new byte[pending.size()];
                    temp = pending.toByteArray();

                    i = underlying.write(temp, 0, temp.length);

                    pending.reset();
                    buffer.clear();
                    // A zero-byte write while the handshake is unfinished becomes an alert; after
                    // the handshake, 0 is simply returned.
                    if (i == 0 && !connection.isHandshakeComplete()) {
                        throw new TLSAlertException(Resources.getMessage("283"));
                    }
                }
                return i;
            }
            return -1;
        } catch (IOException e) {
            // Invalidate the session unless the peer closed it or,
            // for SSL 2, the handshake already completed.
            connection.getVersion();
            if (!connection.getVersion().equals(ProtocolVersions.SSL2)) {
                if (!connection.isPeerClosed()) {
                    connection.getSessionState().invalidate();
                }
            } else if (!connection.isHandshakeComplete()) {
                connection.getSessionState().invalidate();
            }
            throw e;
        } catch (TLSAlertException e) {
            throw e;
        }
    }

    public void writeByte(int b) throws IOException {
        write(new byte[]{(byte) b});
    }

    public int write(byte b[]) throws IOException {
        return this.write(b, 0, b.length);
    }

    public int write(byte b[], int off, int len) throws IOException {
        if (closed) {
            throw new IOException(Resources.getMessage("148"));
        }
        try {
            // The first write drives the handshake to completion. If the handshake is still not
            // complete, nothing is encoded and 0 is returned, so the caller must send those bytes
            // again.
            if (!connection.isHandshakeComplete()) {
                connection.completeHandshake();
            }
            if (!connection.isHandshakeComplete()) {
                return 0;
            }
            encoder.encode(b, off, len);
            pending = buffer.drain();
            int i = flushRecords();
            if (i == -1) {
                throw new IOException(Resources.getMessage("148"));
            }
            return i;
        } catch (TLSAlertException e) {
            return 0;
        }
    }

    /**
     * Unlike write, this neither checks the handshake nor flushes.
     */
    public void writeRecord(Record record) throws IOException {
        if (closed) {
            throw new IOException(Resources.getMessage("148"));
        }
        encoder.encodeRecord(record);
        pending = buffer.drain();
    }

    /**
     * Alerts go out through the connection's exchangeRecord, not directly through this stream's
     * encoder.
     */
    public void sendAlert(Alert alert) throws IOException, TLSAlertException {
        connection.exchangeRecord(alert);
    }

}
