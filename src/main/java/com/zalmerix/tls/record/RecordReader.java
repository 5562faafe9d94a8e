/*
 * Processes one received record. It decrypts the record with the current CipherState, checks and
 * strips block padding, verifies the MAC and advances the sequence number. It then dispatches on
 * the content type: to the handshake context, to the alert handler, or to buffer, which collects
 * application data that callers read and reset through the accessors. A bad padding or MAC under
 * major version 3 sends a fatal alert and returns before the sequence number moves.
 */
package com.zalmerix.tls.record;

import com.zalmerix.tls.connection.TLSConnectionImpl;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.protocol.alert.Alert;
import com.zalmerix.tls.handshake.HandshakeContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RecordReader implements ProtocolVersions {

    private boolean initialized;

    private CipherState state;

    private byte[] buffer;

    private int bufferLength;

    private TLSConnectionImpl connection;

    public RecordReader(TLSConnectionImpl connection) {
        initialized = false;
        this.connection = connection;
        state = new CipherState();
        buffer = new byte[0];
        bufferLength = 0;
    }

    public void setState(CipherState state) {
        this.state = state;
    }

    public CipherState getState() {
        return state;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getBufferLength() {
        return bufferLength;
    }

    public void setBuffer(byte[] val) {
        buffer = val;
    }

    public void setBufferLength(int val) {
        bufferLength = val;
    }

    public void readRecord(int type, int length, byte[] message, int version0, int version1, ProtocolVersion version) throws IOException, TLSAlertException {
        byte[] computedFinished = null;
        byte[] serverFinished2 = null;
        byte[] serverFinished = null;
        byte[] clientFinished = null;
        MacEngine mac = state.getMac();
        int macSize;
        int smLength;
        int contentType = 0;
        HandshakeContext context = connection.getHandshakeState();
        ProtocolVersion old_version = connection.getVersion();

        byte[] bytes = state.transform(message);

        macSize = state.getMacLength();
        // The content length is the total minus the MAC, and for block ciphers minus the padding
        // too. With 48 bytes, a 20-byte MAC and a last byte of 7, the 8 padding bytes leave 48 -
        // 20 - 8 = 20.
        smLength = (bytes.length - macSize);
        int paddingError = 0;
        if (state.getBlockSize() > 1) {
            // Check the padding
            byte b;
            b = bytes[bytes.length - 1];
            // b is a signed byte, so a padding length over 127 is negative and counts as an error.
            // These checks also keep the loop's start index from going below zero.
            if (bytes.length < b + 1 || smLength < 0 || b < 0) {
                paddingError = 1;
            }
            if (paddingError == 0) {
                // All b+1 trailing bytes, the length byte included, must equal b. The loop runs to
                // the end even after a mismatch.
                for (int j = bytes.length - (b + 1); j < bytes.length; j++) {
                    if (paddingError == 0) {
                        if (bytes[j] != b) {
                            paddingError = 1;
                        }
                    }
                }
            }
            if (paddingError == 0) {
                smLength -= ((int) bytes[bytes.length - 1] + 1);
            } else if (smLength < 0) {
                // Bad padding is not reported here; the MAC check fails later
                smLength = 0;
            }
            // Otherwise the MAC is computed as if the padding were empty,
            // and the MAC check fails later
        }

        if (mac == null) {
            // no MAC before the first change_cipher_spec
        } else if (old_version.getMajor() == 3) {
            if (smLength < 0) {
                // shorter than its MAC: fatal, bad_record_mac
                sendAlert(new Alert(2, 20));
                return;
            }
            // The MAC covers the sequence header, the content type, the version bytes (only when
            // the connection is TLS1), the 16-bit content length and the content itself.
            mac.update(state.getSequenceHeader());
            mac.update(EncodingUtil.encodeUint8(type));
            if (old_version.equals(ProtocolVersions.TLS1)) {
                mac.update(EncodingUtil.encodeUint8(version0));
                mac.update(EncodingUtil.encodeUint8(version1));
            }

            mac.update(EncodingUtil.encodeUint16(smLength));
            mac.update(bytes, 0, smLength);

            byte[] macBuf = mac.doFinal();

            boolean macValid = macMatches(bytes, smLength, macBuf, macSize);
            // The non-short-circuit | evaluates both tests, and bad padding gets the same alert as
            // a bad MAC.
            if (!macValid | paddingError != 0) {
                // fatal, bad_record_mac
                sendAlert(new Alert(2, 20));
                return;
            }
        } else {
            // In this branch the MAC sits before the message. It is recomputed over the message
            // followed by the MAC key, and bytes becomes the message alone for processRecord.
            byte[] mac_local = new byte[macSize];
            byte[] messageBuf = new byte[smLength];
            System.arraycopy(bytes, 0, mac_local, 0, macSize);
            System.arraycopy(bytes, macSize, messageBuf, 0, smLength);
            mac.update(messageBuf);
            mac.update(state.getMacKey());
            bytes = messageBuf;
            byte[] macBuf = mac.doFinal();
            if (!macMatches(mac_local, 0, macBuf, macSize)) {
                context.throwProtocolError("Mac verify failed");
            }
        }
        // This runs only after the MAC checks pass, so each accepted record advances the sequence
        // number that the next record's MAC includes.
        state.incrementSequence();
        processRecord(bytes, smLength, type, version);
    }

    private void processRecord(byte[] bytes, int length, int type, ProtocolVersion version) throws IOException, TLSAlertException {
        HandshakeContext context = connection.getHandshakeState();
        if (connection.isRenegotiating()) {
            System.out.print("\nAttempting to read ");
            EncodingUtil.dumpRecord(bytes, 2, type, bytes.length);
            if ((type != 22) && (type != 0)) {
                System.out.println("End read");
            } else {
                System.out.print("Message was: ");
            }
        }

        switch (type) {
            case 20: // change_cipher_spec
                context.sendWriteKeyExchange();
                break;
            case 21: // alert
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes, 0, length);
                connection.getAlertHandler().processRecord(bais);
                break;
            case 22: // handshake
                context.processRecords(bytes, length, version);
                break;
            case 23: // application_data
                // Application data that arrives before the handshake finishes gets fatal alert 47
                // and is discarded.
                if (!connection.isHandshakeComplete()) {
                    sendAlert(new Alert(2, 47));
                    break;
                }
                // New content is appended after the bytes already held. With 5 bytes held and 3
                // arriving, a new 8-byte array holds the old 5 and then the new 3.
                byte[] recordBuffer = new byte[length + bufferLength];
                System.arraycopy(buffer, 0, recordBuffer, 0, bufferLength);
                System.arraycopy(bytes, 0, recordBuffer, bufferLength, length);
                buffer = recordBuffer;
                bufferLength += length;
                break;
            case 0: // SSL 2.0 record
                // Before the handshake finishes, SSL 2.0 bytes are handshake messages; afterwards
                // they are buffered like application data.
                if (!connection.isHandshakeComplete()) {
                    context.processHandshakeBytes(bytes);
                    break;
                }
                byte[] bufTemp = new byte[length + bufferLength];
                System.arraycopy(buffer, 0, bufTemp, 0, bufferLength);
                System.arraycopy(bytes, 0, bufTemp, bufferLength, length);
                buffer = bufTemp;
                bufferLength += length;
                break;
            default:
                sendAlert(new Alert(2, 50));
                break;
        }
    }

    /**
     * Compares length bytes of received, starting at offset, with computed by ORing each XOR into
     * diff. Every byte is examined, wherever the first mismatch falls.
     */
    private static boolean macMatches(byte[] received, int offset, byte[] computed, int length) {
        int diff = 0;
        for (int i = 0; i < length; i++) {
            diff |= received[offset + i] ^ computed[i];
        }
        return diff == 0;
    }

    /**
     * The connection is closed here only when the object that exchangeRecord returns is not server
     * side.
     */
    private void sendAlert(Alert alert) throws IOException, TLSAlertException {
        if (!connection.exchangeRecord(alert).isServerSide()) {
            connection.close();
        }
    }
}
