package com.zalmerix.tls.record;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.provider.Cipher;

import java.io.IOException;

/**
 * Package class to fragment and encrypt data.
 */
final class MessageFragmentor {
    // The object used to write out messages
    private WriteHandler writeHandler;

    // The object used to encrypt and write out data
    private MessageEncryptor messageEncryptor;

    // if SSL3 empty records will be disabled
    private boolean disableSSLEmptyRecords = false;

    /**
     * Constructer
     * @param writeHandler WriteHandler
     * @param encryptor MessageEncryptor
     */
    MessageFragmentor(WriteHandler writeHandler, MessageEncryptor encryptor) {
        this.writeHandler = writeHandler;
        this.messageEncryptor = encryptor;

        // Reads the system property once per fragmentor; "true" in any case disables empty
        // records.
        this.disableSSLEmptyRecords = (System.getProperty(
                "DisableSSLEmptyRecords", "false").equalsIgnoreCase("true"));
    }

    /**
     * Encrypts all the data given to the end user
     *
     * @param applicationData data to send
     * @param offset offset in the data
     * @exception IOException thrown from the proxy stream
     */
    void write(byte [] applicationData, int offset, int length)
            throws IOException, HandshakeWouldBlockException {
        int BLOCK_SIZE = messageEncryptor.getWriteFragmentLength();
        int to_send;

        // Nothing is sent for zero or negative length.
        while (length > 0) {

            to_send = length > BLOCK_SIZE ? BLOCK_SIZE : length;
            /*
             * For block ciphers an empty application data record is sent
             * before each fragment when enabled.
             */
            CryptoRecordState crs = messageEncryptor.getCryptoRecordState();
            Cipher cipher = crs.getCipher();
            int cipher_block_size=cipher.getBlockSize();
            // 23 = application data
            if ((cipher_block_size>1) && enableEmptySSLRecord()) {
                messageEncryptor.compressEncryptSend(23,
                        applicationData, offset, 0);
            }

            // Each fragment is at most getWriteFragmentLength bytes, read once at entry so a later
            // change applies only to the next call.
            messageEncryptor.compressEncryptSend(23,
                    applicationData, offset, to_send);

            length -= to_send;
            offset += to_send;
        }
    }

    /**
     * Determines if an empty record will be sent.
     * @return true if it is enabled.
     */
    private boolean enableEmptySSLRecord() {
        return !disableSSLEmptyRecords && writeHandler.enableEmptySSLRecord();
    }

    /**
     * Encrypt all the data and write out
     *
     * @param message Message
     * @exception IOException thrown from the proxy stream
     */
    void write(Message message) throws IOException, HandshakeWouldBlockException {
        int to_send;
        int BLOCK_SIZE = messageEncryptor.getWriteFragmentLength();

        byte[] messageBytes = message.toByteArray();
        int length = messageBytes.length;
        int offset = 0;

        // An empty message produces no record at all.
        while (length > 0) {

            to_send = length > BLOCK_SIZE ? BLOCK_SIZE : length;

            messageEncryptor.compressEncryptSend(message.getMessageType(),
                    messageBytes, offset, to_send);

            length -= to_send;
            offset += to_send;
        }
    }

}
