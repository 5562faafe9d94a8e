package com.zalmerix.tls.record;

import com.zalmerix.io.InputSSLIO;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.AlertEvent;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public final class ReadHandler implements InputSSLIO {
    private TLSConnectionImpl connection;
    private MessageInterpreter messageInterpreter;

    private InputSSLIO inSSLIO;
    private boolean closed = false;
    private ApplicationDataBuffer applicationData = new ApplicationDataBuffer(this);

    // Raw record bytes read so far; the current record starts at index 0.
    private byte[] recordBuffer = new byte[20000];
    private int recordBufferLength = 0;

    /**
     * Total length of the current record, header included. It is set only by isRecordComplete and
     * reset to 0 after each record is processed.
     */
    private int recordBufferRecordLength = 0;

    private int lastContentType = 0;

    /*
     When set, only as many bytes as the current record still needs
     are read from the underlying input.
    */
    private boolean readMinimalData;

    private static final Class inputSSLIOChannelClass = getInputSSLIOChannelClass();
    private static Class getInputSSLIOChannelClass() {
        try {
            return Class.forName("com.zalmerix.nio.InputSSLIOChannel");
        } catch(Throwable t){
            return null;
        }
    }

    /**
     * The constructor takes an InputSSLIO from the TLSConnectionImpl.  It uses
     * that stream as the source to actually read the data from.
     */
    public ReadHandler(TLSConnectionImpl connection, InputSSLIO inSSLIO) {
        this.connection = connection;
        this.inSSLIO = inSSLIO;
        // Channel-based input always reads minimally, so bytes past the current record stay in the
        // channel. The class is looked up by name and is null when absent, leaving only the
        // connection setting to decide.
        readMinimalData = connection.getReadMinimalData()
                || (inputSSLIOChannelClass != null && inputSSLIOChannelClass.isAssignableFrom(inSSLIO.getClass()));
        messageInterpreter = new MessageInterpreter(applicationData, connection);
    }

    /**
     * Returns the message interpreter that decrypts and handles incoming records.
     */
    public MessageInterpreter getMessageInterpreter() {
        return messageInterpreter;
    }

    public int available() throws IOException {
        // recordBufferLength counts raw record bytes that are not yet decoded, so this sum can
        // exceed what read returns.
        return applicationData.length + inSSLIO.available() + recordBufferLength;
    }

    public void close() {
        this.closed = true;
    }

    public boolean isOpen() {
        return !closed;
    }

    private byte[] readScratch = new byte[1];

    /**
     * The connection will call this method to read a single byte
     * of data to its inputstream.  In turn, this handler will return
     * a single byte of application data and strip off any non
     * app data bytes.
     */
    public synchronized int read() throws IOException {
        // Uses a shared one-byte scratch array; read() is synchronized on the handler, so
        // concurrent calls cannot mix their bytes.
        final int readResult = read(readScratch);
        if (readResult < 0) {
            // EOF
            return -1;
        }
        else if (readResult == 0) {
            throw new IOException("Would block");
        }
        else {
            return readScratch[0] & 0xFF;
        }
    }

    /**
     * Perform a read in the same basic manner as outlined above.
     *
     * @throws IOException
     */
    public synchronized int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    /**
     * The connection will call this method when performing array based reads.
     * Buffered application data is copied out with array copies.
     *
     * @throws IOException
     */
    public synchronized int read(byte[] buf, int offset, int length) throws IOException {
        try {
            int retCode = 0;

            if (buf == null) {
                throw new NullPointerException();
            }
            if ((offset < 0) || (length < 0) || (offset + length > buf.length)) {
                throw new IndexOutOfBoundsException();
            }
            // Runs before the zero-length check, so even an empty read drives a pending handshake.
            if (!connection.isHandshakeComplete()) {
                connection.completeHandshake();
            }
            if (length == 0) {
                return 0;
            }
            if (this.closed) {
                return -1;
            }

            // If no data is available currently read some more data
            try {
                retCode = 1;
                while ((applicationData.length == 0) && (retCode > 0)) {
                    // finish any pending handshake before reading application data
                    if (!connection.isHandshakeComplete()) {
                        connection.completeHandshake();
                    }
                    if (!connection.isHandshakeComplete()) {
                        return 0;
                    }
                    retCode = readRecord();

                    // empty records are skipped unless EnableReadSSLEmptyRecords is true
                    if (retCode == 0) {
                        String readSSLEmptyRecords = System.getProperty("EnableReadSSLEmptyRecords", "false");
                        if (!readSSLEmptyRecords.equalsIgnoreCase("true")) {
                            retCode = 1;
                        }
                    }

                    //
                    // This means the other end of the stream closed itself.
                    //
                    if (retCode == -1 || this.closed) {
                        return -1;
                    }
                }
            } catch (InterruptedIOException iie) {
                throw iie;
            } catch (IOException e) {
                connection.enforceSessionStatusAfterUnexpectedClose();
                throw e;
            } catch (HandshakeWouldBlockException e) {
                return 0;
            }

            if (length >= applicationData.length) {
                // Client wants all application data available
                length = applicationData.length;
                System.arraycopy(applicationData.buffer, applicationData.offset, buf, offset, length);
                applicationData.reset();
                return (length);
            } else {
                // Client only wants some application data
                System.arraycopy(applicationData.buffer, applicationData.offset, buf, offset, length);
                applicationData.consume(length);
                return (length);
            }
        } catch (InterruptedIOException iie) {
            throw iie;
        } catch (IOException ioe) {
            // if we have any IOExceptions, we should clean up
            // otherwise, we can leave the connection hanging
            this.close();
            try {
                this.connection.close();
            } catch (IOException ioe3) {
                // ignored, the original exception is rethrown
            }

            throw ioe;
        }
    }

    public synchronized void readUntilHandshakeComplete() throws IOException, HandshakeWouldBlockException {
        while (!connection.isHandshakeComplete()) {
            int rc = readRecord();
            if (rc == -1) {
                // closed
                close();
                connection.enforceSessionStatusAfterUnexpectedClose();
                throw new IOException(Resources.getMessage("236"));
            }
        }
    }

    /**
     * Reads from the underlying input until a complete record is buffered,
     * processes that record and moves any remaining bytes to the start of
     * the buffer.
     *
     * @return applicationData.length, or -1 if the input closed after the handshake completed
     * @throws IOException
     */
    private int readRecord() throws IOException, HandshakeWouldBlockException {

        // read until we know we have read at least one complete record
        while (!isRecordComplete()) {
            int readMoreResult = readMore();
            if (readMoreResult == -1) {
                connection.close();
                // End of input is a normal close only after the handshake; during the handshake it
                // is an error.
                if (connection.isHandshakeComplete()) {
                    return -1;
                }
                throw new IOException("Read channel closed");
            }
        }

        try {
            return processRecord();
        }
        finally {
            // shift any unprocessed record data down to the start of the buffer
            int recordRemaining = recordBufferLength - recordBufferRecordLength;
            if (recordRemaining > 0) {
                System.arraycopy(recordBuffer, recordBufferRecordLength, recordBuffer, 0, recordRemaining);
            }

            recordBufferLength = recordRemaining;
            recordBufferRecordLength = 0;
        }
    }

    private int readMore() throws IOException, HandshakeWouldBlockException {

        int readResult;
        if (!readMinimalData) {
            readResult = inSSLIO.read(recordBuffer, recordBufferLength, recordBuffer.length - recordBufferLength);
        } else {
            int safeSize = determineSafeSize();
            if (safeSize <= 0) {
                readResult = 0;
            } else {
                readResult = inSSLIO.read(recordBuffer, recordBufferLength, safeSize);
            }
        }

        if (readResult == -1) {
            close();
            return -1;
        } else if (readResult == 0) {
            // A zero-byte read is reported as would-block; read(byte[], int, int) turns it into a
            // return of 0, and read() into an IOException.
            throw new HandshakeWouldBlockException(Resources.getMessage("283"));
        } else {
            recordBufferLength += readResult;

        }
        return readResult;
    }

    private boolean isSSL3OrHigher(int contentType) {
        switch (contentType) {
            case 20:
            case 21:
            case 22:
            case 23:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the number of bytes that the record buffer
     * knows for sure it needs to completely read in the record.
     *
     * @throws IOException
     */
    private int determineSafeSize() throws ProtocolException {
        byte[] recordData = this.recordBuffer;
        int contentType = recordData[0] & 0xFF;
        int recordLength = 0;

        // nothing buffered yet: read a record header first
        if (recordBufferLength == 0) {
            // With nothing buffered the header type is unknown, so only the five bytes of the
            // longest header are requested.
            return 5;
        }

        if (isSSL3OrHigher(contentType)) {
            recordLength += 5;

            if (recordBufferLength >= 5) {
                recordLength += ((recordData[3] & 0xFF) << 8) | (recordData[4] & 0xFF);
            }
        } else if (contentType >= 128) {
            // should be an ssl2 record
            recordLength += 2;

            if (recordBufferLength >= 2) {
                int actualLength = ((contentType & 0x7F) << 8) | (recordData[1] & 0xFF);
                recordLength += actualLength;
            }
        } else if (contentType <= 63) {
            // should be an ssl2 record
            recordLength += 3;

            if (recordBufferLength >= 2) {
                int actualLength = (contentType << 8) | (recordData[1] & 0xFF);
                recordLength += actualLength;
            }

        } else {
            throw new ProtocolException("Invalid fragment length");
        }

        // subtract out the length in the buffer
        recordLength -= recordBufferLength;

        if (recordLength < 0) {
            SSLLog.log(3, this, "Bad known safe record size: " + recordLength);
            // A result of 0 makes readMore throw HandshakeWouldBlockException without reading.
            recordLength = 0;
        }

        return recordLength;
    }

    private boolean isRecordComplete() throws IOException {
        int currentRecordLength = 0;
        byte[] recordData = this.recordBuffer;
        int contentType = recordData[0] & 0xFF;
        int actualLength;
        int remaining = recordBufferLength;

        if (remaining == 0) {
            return false;
        }

        if (isSSL3OrHigher(contentType)) {
            if (remaining < 5) {
                return false;
            }
            // TLS-style header: type, two version bytes, then a two-byte big-endian body length.
            // Bytes 3,4 = 0x01 0x00 give 256 + 5 = 261 bytes in total.
            currentRecordLength = (((recordData[3] & 0xFF) << 8) | (recordData[4] & 0xFF)) + 5;
        } else if (contentType >= 128) {
            if (remaining < 2) {
                return false;
            }
            // should be an ssl2 record
            actualLength = ((recordData[1] & 0xFF));
            // Two-byte SSL2 header: the top bit is a flag and the low 15 bits are the length. 0x80
            // 0x2E gives 46 + 2 = 48 bytes.
            currentRecordLength = (((contentType & 0x7F) << 8) | actualLength) + 2;
        } else {
            if (remaining < 3) {
                return false;
            }
            if (contentType > 63) {
                throw new ProtocolException("Invalid fragment length");
            }
            // should be an ssl2 record
            actualLength = ((recordData[1] & 0xFF));
            // Three-byte SSL2 header, whose third byte is the padding length. The first byte must
            // be at most 63, so only its low six bits carry length.
            currentRecordLength = ((contentType << 8) | actualLength) + 3;
        }

        // Side effect that readRecord relies on: it marks where the current record ends, header
        // included, so the following bytes can be shifted down afterwards.
        recordBufferRecordLength = currentRecordLength;
        if (currentRecordLength <= remaining) {
            return true;
        } else {
            return false;
        }
    }

    private int processRecord() throws IOException, HandshakeWouldBlockException {
        int offset = 0;
        int contentLength = 0;
        int major = 0;
        int minor = 0;
        int contentType = 0;
        int temp;
        ProtocolVersion recordVersion = null;
        ProtocolVersion protocolVersion = connection.getProtocolVersion();

        int firstByte = recordBuffer[offset++] & 0xFF;

        int paddingLength = 0;

        switch (firstByte) {
            case 23:
            case 21:
            case 20:
            case 22: {
                contentType = firstByte;
                // Only TLS-style records update this. SSL2 records leave the previous value.
                lastContentType = contentType;

                major = (recordBuffer[offset] & 0xFF);
                offset++;

                minor = (recordBuffer[offset] & 0xFF);
                offset++;

                // fireAlert closes the connection unless the alert event is ignored, but it
                // returns normally, so the record is still decrypted below.
                if (!ProtocolVersion.isVersionValid(major, minor)) {
                    fireAlert(2, 70,
                            "Processing Record Failed. --ProtocolVersion of record is not valid.");
                }
                recordVersion = new ProtocolVersion(major, minor);
                if (contentType == 23 && !recordVersion.equals(protocolVersion)) {
                    fireAlert(2, 70,
                            "Processing Record Failed. --ProtocolVersion of Application Data does not match.");
                }

                temp = (recordBuffer[offset] & 0xFF);
                offset++;
                contentLength = temp << 8;
                temp = (recordBuffer[offset] & 0xFF);
                offset++;
                contentLength |= temp;
                break;
            }
            default: {
                // ssl2 record; the content type stays 0
                int actualLength;
                temp = (recordBuffer[offset] & 0xFF);
                offset++;
                if (firstByte >= 128) {
                    // should be an ssl2 record
                    actualLength = temp;
                    contentLength = ((firstByte & 0x7F) << 8) | actualLength;
                } else if (firstByte <= 63) {
                    // should be an ssl2 record
                    actualLength = temp;
                    contentLength = ((firstByte & 0x3F) << 8) | actualLength;
                    paddingLength = (recordBuffer[offset] & 0xFF);
                    offset++;
                } else {
                    throw new ProtocolException("Invalid fragment length");
                }
                break;
            }
        }

        // Set on every record, so a padding length from an earlier three-byte header never carries
        // over; it is 0 for all other header forms.
        messageInterpreter.setPaddingLength(paddingLength);

        if (contentLength == 0) {
            connection.log(0, this, "0 length fragment???");
        }

        messageInterpreter.decryptMessage(contentType, recordBuffer, offset,
                contentLength, major, minor, recordVersion);

        // 0 when the record added no application data; read() treats that as an empty record.
        return applicationData.length;
    }

    private void fireAlert(int alertLevel, int description, String message) throws IOException, HandshakeWouldBlockException {
        Alert alert = new Alert(alertLevel, description);

        if (connection.willLog(1, this)) {
            connection.log(1, this, "Error: " + message);
        }
        AlertEvent event = connection.fireAlertSent(alert, message);

        if (!event.isIgnored()) {
            connection.close();
        }
    }

    public int getLastContentType() {
        return lastContentType;
    }

    /* Used for storing the application data off of the channel
    */
    public static class ApplicationDataBuffer {

        private ReadHandler owner;

        public ApplicationDataBuffer(ReadHandler handler) {
            owner = handler;
        }

        public byte[] buffer = new byte[20000];

        public int offset;
        public int length;

        public void reset() {
            length = 0;
            offset = 0;
        }

        /**
         * Performs no bounds check. read() calls it only with fewer bytes than are buffered.
         */
        public void consume(int bytesToRemove) {
            offset += bytesToRemove;
            length -= bytesToRemove;
        }

        /**
         * Appends after the unread bytes. offset + length + cacheLength must fit in the fixed
         * buffer, or arraycopy throws IndexOutOfBoundsException. Space is regained only through
         * reset().
         */
        public void add(byte[] data, int cacheOffset, int cacheLength) {
            int writeOffset = offset + length;
            System.arraycopy(data, cacheOffset, buffer, writeOffset,
                    cacheLength);
            length += cacheLength;
        }
    }

}
