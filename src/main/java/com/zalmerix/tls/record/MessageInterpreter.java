/*
 * Decrypts and authenticates one incoming record fragment, then dispatches the plain text by
 * content type. decryptMessage uses a cipher plus separate MAC for SSL 2, SSL 3 and TLS records,
 * or an AEAD path once a change cipher spec has been handled and the read mode is GCM or CCM. It
 * checks padding and the MAC or tag, advances the sequence number held in the shared
 * CryptoRecordState, and passes verified plain text to interpretContent. interpretContent routes
 * handshake, alert, change cipher spec and SSL 2 messages to the connection's handlers and appends
 * application data to the buffer it shares with ReadHandler. The SSL 2 padding length must be set
 * before each decryptMessage call, and failures go through fireAlert.
 */
package com.zalmerix.tls.record;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.AlertEvent;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MessageInterpreter implements ProtocolVersions {

    /**
     * Supplies the cipher, MAC and sequence numbers for reading; it is replaced through the setter
     * when new keys take effect, and each decryptMessage call that returns normally increments its
     * sequence number once.
     */
    private CryptoRecordState cryptoRecordState;
    private TLSConnectionImpl connection;
    /**
     * Padding byte count from a three-byte SSL 2 header; only the SSL 2 branch subtracts it, and
     * ReadHandler resets it for every record.
     */
    private int paddingLength;

    /**
     * Once set there is no way to clear it; when set and the MAC is non-empty, only 10 MAC bytes
     * are stripped and compared.
     */
    boolean isTruncatedHmac = false;

    private ReadHandler.ApplicationDataBuffer applicationData;

    public MessageInterpreter(ReadHandler.ApplicationDataBuffer applicationData, TLSConnectionImpl connection) {
        this.applicationData = applicationData;
        this.connection = connection;
        // A fresh state is used until setCryptoRecordState installs negotiated keys.
        cryptoRecordState = new CryptoRecordState();
        paddingLength = 0;
    }

    /**
     * Sets the crypto record state used to decrypt incoming records.
     *
     * @param cryptoRecordState The new parameters set
     */
    public void setCryptoRecordState(CryptoRecordState cryptoRecordState) {
        this.cryptoRecordState = cryptoRecordState;
    }

    public CryptoRecordState getCryptoRecordState() {
        return cryptoRecordState;
    }

    /**
     * Sets the reamining padding bytes. Used only for SSL2
     *
     * @param ssl2PaddingLength padding length
     */
    public void setPaddingLength(int ssl2PaddingLength) {
        this.paddingLength = ssl2PaddingLength;
    }

    /**
     * Truncated HMAC support.
     **/
    public void setTruncatedHmac() {
        isTruncatedHmac = true;
    }

    /**
     * Reused for every record, so decrypted content held here is overwritten by the next
     * decryptMessage call.
     */
    private byte[] plainTextBuffer = new byte[20000]; // decryption output buffer
    /**
     * Thirteen bytes fit the largest MAC header: 8 sequence bytes, 1 type byte, 2 version bytes
     * and 2 length bytes.
     */
    private byte[] buildMacScratch = new byte[13];
    /**
     * Grows to the largest MAC length seen and is never shrunk.
     */
    private byte[] macResult = new byte[0];

    /**
     * Decrypts a record fragment using the current cipher, verifies its MAC
     * (or AEAD tag) and passes the plain text on for interpretation.
     *
     * @param contentNew    The buffer holding the record
     * @param offset        The offset of the fragment in the buffer
     * @param contentLength The length of the fragment
     * @throws IOException
     */
    public void decryptMessage(int contentType, byte[] contentNew, int offset, int contentLength,
                               int major, int minor, ProtocolVersion recordVersion) throws IOException, HandshakeWouldBlockException {

        // Local alias, because it is replaced by a fresh copy when an explicit IV is stripped;
        // later steps must use this local, not the field.
        byte[] plainTextArray = plainTextBuffer;

        Cipher cipher = cryptoRecordState.getCipher();

        int blockSize = cipher.getBlockSize();

        Mac mac = cryptoRecordState.getMac();

        // truncated hmac
        int macLength = mac.getMacLength();
        // Number of MAC bytes carried in the record; for example a 20-byte MAC becomes 10 when
        // truncated HMAC is on.
        int mLength = macLength;
        if (isTruncatedHmac && macLength > 0) {
            mLength = 10;
        }

        HandshakeHandler handshakeHandler = connection.getHandshakeHandler();

        int remaining = contentLength;

        int readOffset = 0;
        int writeOffset = 0;
        boolean recordVerified = true;
        ProtocolVersion protocolVersion = connection.getProtocolVersion();

        String mode = handshakeHandler.getReadMode();
        // The MAC-based path is taken unless a change cipher spec has been handled and the read
        // mode is GCM or CCM, compared case-insensitively.
        if (!handshakeHandler.getHandleChangeCipherSpec() || (!"GCM".equalsIgnoreCase(mode) && !"CCM".equalsIgnoreCase(mode))) {
            if (macLength > macResult.length) {
                macResult = new byte[macLength];
            }
            byte[] macResultTemp = macResult;
            readOffset = 0;
            writeOffset = 0;
            // The whole fragment is decrypted in one call into the scratch buffer from index 0; n
            // is the number of plain bytes produced.
            int n = cipher.update(contentNew, offset, contentLength, plainTextArray, writeOffset);

            // check remaining
            remaining = n - mLength;
            // A fragment shorter than the MAC cannot be valid; the sequence number is still
            // advanced so later records stay in step.
            if (remaining < 0) {
                fireAlert(2, 20,
                        "Decrypting Message Failed. --Invalid content length.");
                cryptoRecordState.incrementSequenceNumber();
                return;
            }

            // Padding handling only applies to block ciphers under major version 3.
            if (blockSize > 1 && protocolVersion.getMajor() == 3) {
                // check for erroneous padding (not done for SSL 3.0)
                boolean isBadPadding = false;

                // Only TLS padding bytes are checked; SSL 3.0 padding content is not.
                if (!protocolVersion.equals(SSL30) && !protocolVersion.equals(SSL20)) {
                    // strip the padding off
                    int paddingLargeSize = plainTextArray[n - 1] & 0xFF;
                    int sizeWoPaddingLargeSize = paddingLargeSize + 1;

                    if (n < sizeWoPaddingLargeSize || remaining < 0 || paddingLargeSize < 0) {
                        isBadPadding = true;
                    } else { // check for bad padding bytes
                        byte expectedPaddingByteValue = (byte) paddingLargeSize;
                        for (int i = (n - sizeWoPaddingLargeSize); i < n; i++) {
                            if (plainTextArray[i] != expectedPaddingByteValue) {
                                isBadPadding = true;
                                break;
                            }
                        }
                    }
                }

                // strip off the explicit IV
                if (major == 3 && (minor == 2 || minor == 3)) {
                    if (blockSize > 0 && (n - blockSize) >= 0) {
                        byte[] strippedPlainTextArray = new byte[n - blockSize];
                        System.arraycopy(plainTextArray, blockSize, strippedPlainTextArray, 0, (n - blockSize));
                        plainTextArray = strippedPlainTextArray;
                        remaining -= blockSize;
                        n -= blockSize;
                    }
                }

                // if padding is valid, read record, discard padding bytes, MAC bytes and IV bytes
                if (!isBadPadding) {
                    // Reads the padding length again from the last byte, which stays the same byte
                    // after the IV strip; for example n = 64, a 20-byte MAC and a last byte of 7
                    // leave 64 - 20 - 8 = 36 content bytes.
                    int discard = (plainTextArray[n - 1] & 0xFF) + 1;
                    remaining -= discard;
                    if (remaining < 0) {
                        remaining = 0;
                    }
                }
                // padding is bad, discard whole record
                else {
                    // The MAC step below still runs, but over a content length of zero.
                    remaining = 0;
                }

            }

            // Generate the MAC value
            if (protocolVersion.getMajor() == 3) {

                // The MAC header is the big-endian 64-bit sequence number, the content type, the
                // record version for TLS only, and the 2-byte content length, giving 11 bytes for
                // SSL 3.0 and 13 for TLS.
                byte[] macBuf = buildMacScratch;

                long seqNum = cryptoRecordState.getSequenceNumber();
                int seqNum0 = (int) (seqNum >> 32);
                int seqNum1 = (int) seqNum;
                macBuf[0] = (byte) (seqNum0 >> 24);
                macBuf[1] = (byte) (seqNum0 >> 16);
                macBuf[2] = (byte) (seqNum0 >> 8);
                macBuf[3] = (byte) seqNum0;
                macBuf[4] = (byte) (seqNum1 >> 24);
                macBuf[5] = (byte) (seqNum1 >> 16);
                macBuf[6] = (byte) (seqNum1 >> 8);
                macBuf[7] = (byte) seqNum1;
                macBuf[8] = (byte) contentType;
                int macBufLength = 9;
                if (protocolVersion.equals(TLS10) || protocolVersion.equals(TLS11) || protocolVersion.isTLS12()) {
                    macBuf[macBufLength++] = (byte) major;
                    macBuf[macBufLength++] = (byte) minor;
                }
                macBuf[macBufLength++] = (byte) (remaining >> 8);
                macBuf[macBufLength++] = (byte) (remaining);

                mac.update(macBuf, 0, macBufLength);

                // The MAC covers the content from index 0 to remaining; the received MAC starts
                // right at index remaining.
                mac.update(plainTextArray, 0, remaining);

                mac.doFinal(macResultTemp, 0);

                // Makes sure the received MAC bytes lie inside the decrypted data before they are
                // read.
                if (remaining + mLength > n) {
                    recordVerified = false;
                    fireAlert(2, 20,
                            "Decrypting Message Failed. --Invalid Content/MAC length.");
                } else {
                    // Differences are ORed over every byte without an early exit, so the time
                    // taken does not depend on where a mismatch occurs.
                    int macDiff = 0;
                    int pos = remaining;
                    for (int i = 0; i < mLength; i++, pos++) {
                        macDiff |= plainTextArray[pos] ^ macResultTemp[i];
                    }
                    if (macDiff != 0) {
                        recordVerified = false;
                        fireAlert(2, 20,
                                "Decrypting Message Failed. --MAC verify failed.");
                    }
                }

            } else {
                // SSL 2 layout puts the MAC first, so the MAC is computed over everything after
                // it, followed by the 32-bit sequence number.
                mac.update(plainTextArray, macLength, n - macLength);

                // Update MAC
                int num = cryptoRecordState.getSSL2SequenceNumber();
                buildMacScratch[0] = (byte) (num >> 24);
                buildMacScratch[1] = (byte) (num >> 16);
                buildMacScratch[2] = (byte) (num >> 8);
                buildMacScratch[3] = (byte) num;

                mac.update(buildMacScratch, 0, 4);
                mac.doFinal(macResultTemp, 0);

                // Content length is the decrypted size less MAC and padding, and it starts after
                // the MAC; for example n = 48, a 16-byte MAC and 5 padding bytes give 27 bytes
                // from index 16.
                remaining -= paddingLength;
                readOffset = macLength; // Copy over only for SSL2
                int macDiff = 0;
                for (int i = 0; i < macLength; i++) {
                    macDiff |= plainTextArray[i] ^ macResultTemp[i];
                }
                if (macDiff != 0) {
                    recordVerified = false;
                    // SSL 2 failures are reported through the handshake handler rather than
                    // fireAlert.
                    handshakeHandler.fireSSL2ErrorException("Mac verify failed");
                }
            }
        } else {

            /*
             * AEAD (GCM/CCM) record: 8 byte explicit nonce, encrypted payload,
             * 16 byte authentication tag.
             */
            byte[] aad = new byte[13];

            // An AEAD fragment is an 8-byte explicit nonce, the payload and a 16-byte tag; a
            // 40-byte fragment carries 16 payload bytes.
            int recordLength = contentLength - 8 - 16; // payload length without nonce and tag
            if (recordLength < 0) {
                fireAlert(2, 20,
                        "Decrypting Message Failed. --Invalid content length.");
                cryptoRecordState.incrementSequenceNumber();
                return;
            }

            //create additional authenticated data from sequence number, content type, and lengths.

            long seqNum = cryptoRecordState.getSequenceNumber();
            // The additional data uses the 64-bit sequence number, the content type, the
            // connection's negotiated version rather than the record's major and minor, and the
            // payload length.
            int seqNum0 = (int) (seqNum >> 32);
            int seqNum1 = (int) seqNum;

            aad[0] = (byte) (seqNum0 >> 24);
            aad[1] = (byte) (seqNum0 >> 16);
            aad[2] = (byte) (seqNum0 >> 8);
            aad[3] = (byte) seqNum0;
            aad[4] = (byte) (seqNum1 >> 24);
            aad[5] = (byte) (seqNum1 >> 16);
            aad[6] = (byte) (seqNum1 >> 8);
            aad[7] = (byte) seqNum1;
            aad[8] = (byte) contentType;
            aad[9] = (byte) protocolVersion.getMajor();
            aad[10] = (byte) protocolVersion.getMinor();
            aad[11] = (byte) (recordLength >> 8);
            aad[12] = (byte) recordLength;


            Integer tagLen = new Integer(16);//we know tag size
            Integer pLen = new Integer(recordLength);// payload length
            byte[] nonce = new byte[8];

            // the record starts with the nonce, so copy that part to use as a nonce.
            System.arraycopy(contentNew, offset, nonce, 0, 8);

            Object[] p = new Object[]{nonce, aad, tagLen, pLen};
            // The handler prepares the read cipher from nonce, additional data, tag length and
            // payload length, and the returned cipher replaces the local one.
            cipher = handshakeHandler.setAEADReadCipher(p);

            readOffset = 0;
            writeOffset = 0;

            //finally, do the crypto stuff
            int p_len = cipher.update(contentNew, offset + 8, contentLength - 8,
                    plainTextArray, 0);
            if (p_len == 0) {
                recordVerified = false;
                fireAlert(2, 20,
                        "Decrypting Message Failed.");
            }

            remaining = p_len;
        }

        // increment the sequence number for this crypto record state
        cryptoRecordState.incrementSequenceNumber();

        // records that failed verification are discarded
        if (!recordVerified) {
            return;
        }

        // readOffset is nonzero only for SSL 2, where it skips the leading MAC.
        interpretContent(plainTextArray, readOffset, remaining, contentType, recordVersion);
    }

    /**
     * Handles a decrypted message according to its content type.
     *
     * @param contentNew    The buffer store the data
     * @param offset        The offset into the buffer at which to start
     * @param contentLength The length of data in the buffer
     * @param contentType   The message type
     * @throws IOException
     */
    private void interpretContent(byte[] contentNew, int offset, int contentLength, int contentType,
                                  ProtocolVersion recordVersion) throws IOException, HandshakeWouldBlockException {
        byte[] tempBuffer;
        int temp = connection.getLoggingVerboseLevel();
        boolean debugFacilityIsON = false;
        HandshakeHandler handshakeHandler = connection.getHandshakeHandler();

        // Trace output is written only when the debug flag is on and level 0 logging is enabled.
        if ((this.connection.returnDebugFlag()) && (this.connection.willLog(0, this))) {
            SSLLog.log(0, this
                    , "Attempting to read");
            SSLLog.log(0, this
                    , Util.buildDebugMessage(contentType, contentNew, offset, contentLength, 2));
            if ((contentType == 22) || (contentType == 0)) {
                SSLLog.log(0, this
                        , "Message was: ");
            } else {
                SSLLog.log(0, this
                        , "End read");
            }
        }

        // The direction label depends on whether this end is the client.
        if (connection.willLog(1, this)) {
            debugFacilityIsON = true;
            if (this.connection.isClient()) {
                connection.log(1, this, "S-->Local " + contentType);
            } else {
                connection.log(1, this, "C-->Local " + contentType);
            }
        }

        // Types 20 to 23 come from the record header, while 0 marks an SSL 2 record.
        switch (contentType) {
            case 0: {
                // Before the handshake completes an SSL 2 record is a handshake message, copied
                // into an exactly sized array; afterwards it is treated as application data.
                if (!connection.isHandshakeComplete()) {
                    tempBuffer = new byte[contentLength];

                    System.arraycopy(contentNew, offset, tempBuffer, 0, contentLength);
                    handshakeHandler.handleVersion2HandshakeMessages(tempBuffer);
                } else {
                    applicationData.add(contentNew, offset, contentLength);
                    break;
                }

                break;
            }
            case 20: {
                if (debugFacilityIsON) {
                    connection.log(1, this, "  CHANGE CIPHER SPEC");
                }
                // A change cipher spec that arrives before security parameters exist raises an
                // alert and is not processed.
                if (handshakeHandler.getSecurityParameters() == null) {
                    fireAlert(2, 47,
                            "Interpreting Content Failed. --Handshake parameters have not been initialized.");
                    break;
                }
                handshakeHandler.handleChangeCipherSpec();
                break;
            }
            case 21: {
                // Alerts are parsed through a stream limited to this record's slice of the plain
                // text.
                ByteArrayInputStream alertContent = new ByteArrayInputStream(contentNew, offset, contentLength);
                connection.getAlertHandler().handleAlertMessages(alertContent);
                break;
            }
            case 22: {
                handshakeHandler.handleHandshakeMessages(contentNew, offset, contentLength, recordVersion);
                break;
            }
            case 23: {
                connection.recordApplicationData(true);
                if (debugFacilityIsON) {
                    connection.log(1, this, "  APPLICATION DATA");
                }
                if (!connection.isHandshakeComplete()) {
                    fireAlert(2, 47,
                            "Interpreting Content Failed. --Application data received before handshake complete.");
                }

                // Appended after any buffered data that has not yet been read, at offset plus
                // length in the shared buffer.
                applicationData.add(contentNew, offset, contentLength);
                if (debugFacilityIsON) {
                    // The data size is logged only at verbose level 2 or higher.
                    if ((applicationData.buffer.length > 0) && (temp >= 2)) {
                        connection.log(1, this
                                , "Data[" + contentLength + "]");
                    }
                }

                break;
            }
            default: {
                // Any other content type raises an alert and is discarded.
                fireAlert(2, 50,
                        "Interpreting Content Failed. --Message Type: " + contentType + " is not supported.");
                break;
            }
        }
    }

    /**
     * Logs the error, notifies the connection of the alert and closes the
     * connection unless the alert event was ignored.
     *
     * @param alertLevel
     * @param description
     * @param message
     * @throws IOException
     */
    private void fireAlert(int alertLevel, int description, String message) throws IOException, HandshakeWouldBlockException {
        // Builds the alert from its level and description, logs the message and reports it to the
        // connection; the connection is closed only when the event is not ignored, and the caller
        // carries on after this returns.
        Alert alert = new Alert(alertLevel, description);

        if (this.connection.willLog(1, this)) {
            this.connection.log(1, this, "Error: " + message);
        }
        AlertEvent event = connection.fireAlertSent(alert, message);
        if (!event.isIgnored()) {
            connection.close();
        }
    }
}
