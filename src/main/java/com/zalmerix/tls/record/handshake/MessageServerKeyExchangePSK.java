/*
 * Models a server key exchange message whose only content is a PSK identity hint, written as a
 * 2-byte length followed by the hint bytes; one constructor takes the hint to send, the other
 * parses it, and initMessage writes it into the inherited buffer.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * SERVER KEY EXCHANGE message carrying a PSK identity hint.
 */
public final class MessageServerKeyExchangePSK extends HandshakeMessage {

    private byte[] pskHint;

    public MessageServerKeyExchangePSK(HandshakeHandler handler, byte[] hint) {
        super(handler);
        this.pskHint = hint;
    }

    public MessageServerKeyExchangePSK(HandshakeHandler handler,
            ByteArrayInputStream in) throws IOException {
        super(handler);
        // The read is capped at maxClientKeyExchangeMessageLength, and a null result becomes an
        // IOException with a localized message.
        this.pskHint = Util.readBytesLength16(in,
                maxClientKeyExchangeMessageLength);
        if (this.pskHint == null) {
            throw new IOException(Resources.getMessage("280"));
        }
    }

    /**
     * Init the buffer.
     */
    public void initMessage() {
        // The extra 2 bytes hold the length prefix, so an empty hint writes two zero bytes and a
        // 5-byte hint writes 7 bytes.
        this.initBuffer(pskHint.length + 2);

        try {
            Util.writeBytesLength16(this.pskHint, buffer);
        } catch (IOException e) {
            // Write errors are logged, not thrown.
            handler.getConnectionImpl().log(3, this, e);
        }
    }

    /**
     * Gets the PSK identity hint
     * 
     * @return the PSK identity hint.
     */
    public byte[] getPSKHint() {
        return this.pskHint;
    }

    public int getHandshakeType() {
        return 12;
    }

    //
    // Debug
    //

    public void dump(PrintStream out) {
        if (verboseLevel >= 1) {
            out.println("  SERVER KEY EXCHANGE");
        }
        boolean highVerbose = verboseLevel >= 3;
        if (verboseLevel >= 2) {
            // This is the only extra field in this class.
            out.println("    PSK Identity Hint:");
            if (highVerbose) {
                if (pskHint != null) {
                    MessageDumpUtil.dumpHex(pskHint, out, "      ");
                } else {
                    out.println("      NULL");
                }
            }
        }
    }
}
