package com.zalmerix.tls.record;

import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.provider.MacEngine;

import java.io.ByteArrayOutputStream;

/**
 * Turns application data and records into the bytes of SSL 3.0 / TLS 1.0 records (or SSL 2.0
 * records for the messages of that protocol), protected by the buffer's write state, and
 * appends them to the buffer.
 */
public final class RecordEncoder {

    private final RecordOutputStream output;

    private final RecordBuffer buffer;

    public RecordEncoder(RecordOutputStream output, RecordBuffer buffer) {
        this.output = output;
        this.buffer = buffer;
    }

    /** Encodes application data, one record per fragment of at most the buffer's limit. */
    public void encode(byte[] data, int off, int len) {
        int limit = buffer.getLimit();
        boolean ssl2 = buffer.getConnection().getVersion().equals(ProtocolVersions.SSL2);
        do {
            int n = Math.min(len, limit);
            byte[] fragment = new byte[n];
            System.arraycopy(data, off, fragment, 0, n);
            if (ssl2) {
                encodeSsl2(fragment);
            } else {
                encodeFragment(23, fragment);
            }
            off += n;
            len -= n;
        } while (len > 0);
    }

    /** Encodes a change_cipher_spec, alert or handshake record. */
    public void encodeRecord(Record record) {
        byte[] bytes = record.toBytes();
        if (record.getContentType() == 0) {
            encodeSsl2(bytes);
        } else {
            encodeFragment(record.getContentType(), bytes);
        }
    }

    private void encodeFragment(int type, byte[] fragment) {
        ProtocolVersion version = buffer.getConnection().getVersion();
        CipherState state = buffer.getWriteState();
        MacEngine mac = state.getMac();
        int macLength = state.getMacLength();
        int blockSize = state.getBlockSize();
        int padLength = 0;
        if (blockSize > 1) {
            padLength = (blockSize - ((fragment.length + macLength + 1) % blockSize)) % blockSize;
        }
        byte[] plain = new byte[fragment.length + macLength + (blockSize > 1 ? padLength + 1 : 0)];
        System.arraycopy(fragment, 0, plain, 0, fragment.length);
        if (mac != null) {
            mac.update(state.getSequenceHeader());
            mac.update(EncodingUtil.encodeUint8(type));
            if (version.equals(ProtocolVersions.TLS1)) {
                mac.update(EncodingUtil.encodeUint8(version.getMajor()));
                mac.update(EncodingUtil.encodeUint8(version.getMinor()));
            }
            mac.update(EncodingUtil.encodeUint16(fragment.length));
            mac.update(fragment);
            byte[] digest = mac.doFinal();
            System.arraycopy(digest, 0, plain, fragment.length, macLength);
        }
        for (int i = fragment.length + macLength; i < plain.length; i++) {
            plain[i] = (byte) padLength;
        }
        state.incrementSequence();
        byte[] body = state.transform(plain);
        ByteArrayOutputStream record = new ByteArrayOutputStream(body.length + 5);
        record.write(type);
        record.write(version.getSendMajor());
        record.write(version.getSendMinor());
        record.write(body.length >> 8);
        record.write(body.length);
        record.write(body, 0, body.length);
        buffer.append(record.toByteArray());
    }

    /** An SSL 2.0 record: two-byte header with the high bit set; MAC first once keys are set. */
    private void encodeSsl2(byte[] data) {
        CipherState state = buffer.getWriteState();
        MacEngine mac = state.getMac();
        byte[] body = data;
        if (mac != null) {
            mac.update(data);
            mac.update(state.getMacKey());
            byte[] digest = mac.doFinal();
            body = new byte[digest.length + data.length];
            System.arraycopy(digest, 0, body, 0, digest.length);
            System.arraycopy(data, 0, body, digest.length, data.length);
        }
        state.incrementSequence();
        body = state.transform(body);
        byte[] record = new byte[body.length + 2];
        record[0] = (byte) (0x80 | (body.length >> 8));
        record[1] = (byte) body.length;
        System.arraycopy(body, 0, record, 2, body.length);
        buffer.append(record);
    }
}
