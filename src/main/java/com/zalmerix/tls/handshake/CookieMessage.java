/*
 * Wraps an opaque byte payload as a type 5 message; the stream constructor takes everything the
 * stream reports as available and build writes it back unchanged.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.EncodingUtil;

import java.io.IOException;
import java.io.InputStream;

final class CookieMessage extends HandshakeMessage {
    private byte[] payload;

    CookieMessage(byte[] payload) {
        this.payload = payload;
    }

    CookieMessage(InputStream is) throws IOException {
        try {
            // available() reports what can be read without blocking, so the payload length is that
            // figure at this moment, e.g. 20 for a ByteArrayInputStream with 20 bytes left.
            this.payload = new byte[is.available()];
            EncodingUtil.readFully(this.payload, is);
        }
        catch (IOException e) {
            // Read errors are only printed; if available() itself throws, payload stays null.
            System.err.println(e.toString());
        }
    }

    void build() {
        this.initBuffer(32);
        try {
            this.buffer.write(this.payload);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getContentType() {
        return 0;
    }

    byte[] getPayload() {
        return this.payload;
    }

    int getType() {
        return 5;
    }
}
