/*
 * Carries a raw key exchange payload whose message type depends on variant: 0 gives type 6, any
 * other value type 3. Both constructors only store bytes, and build writes them with no length
 * prefix.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.EncodingUtil;

import java.io.IOException;
import java.io.InputStream;

final class KeyExchangeMessage
        extends HandshakeMessage {
    private byte[] payload;
    private int variant;

    KeyExchangeMessage(int variant, byte[] data) throws IOException {
        this.payload = data;
        this.variant = variant;
    }

    KeyExchangeMessage(int variant, InputStream input) throws IOException {
        this.variant = variant;
        // The payload length is whatever available() reports, so the stream should hold exactly
        // this message's bytes.
        this.payload = new byte[input.available()];
        EncodingUtil.readFully(this.payload, input);
    }

    void build() {
        this.initBuffer(16);
        try {
            this.buffer.write(this.payload);
        }
        catch (Exception ex) {
            // empty catch block
        }
    }

    public int getContentType() {
        return 0;
    }

    byte[] getPayload() {
        return this.payload;
    }

    int getType() {
        if (this.variant == 0) {
            return 6;
        }
        return 3;
    }
}
