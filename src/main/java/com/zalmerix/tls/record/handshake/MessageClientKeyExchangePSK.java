/*
 * Holds the PSK identity of a ClientKeyExchange, written and read as one block behind a two-byte
 * length.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public final class MessageClientKeyExchangePSK extends HandshakeMessage {
    private byte[] pskIdentity;

    public MessageClientKeyExchangePSK(HandshakeHandler handler, byte[] psk) { 
	super(handler); 
	pskIdentity = psk;
    }

    public MessageClientKeyExchangePSK(HandshakeHandler handler, InputStream in) throws IOException {
	super(handler);
	// The read is capped at maxClientKeyExchangeMessageLength, and a null result is rejected as a
	// malformed message.
	pskIdentity = Util.readBytesLength16(in, maxClientKeyExchangeMessageLength);
	if (pskIdentity == null)  throw new IOException(Resources.getMessage("279"));
    }

    public void initMessage() {
	// Two extra bytes hold the length prefix, so a 10-byte identity needs a 12-byte buffer.
	initBuffer(pskIdentity.length+2);
	try {
	    Util.writeBytesLength16(pskIdentity, buffer); 
	} catch (IOException e) {
	    // A write failure is logged and not rethrown, because initMessage declares no checked
	    // exceptions.
	    handler.getConnectionImpl().log(3, this, e);
	}
    }
    public byte[] getPSKIdentity() { return pskIdentity; }
    public int getHandshakeType() { return 16; }

    public void dump(PrintStream out) {
	if(verboseLevel >= 1) out.println("  CLIENT KEY EXCHANGE");
	boolean highVerbose = verboseLevel >= 3;
	if(verboseLevel >= 2) {
	    out.println("    PSK Identity");
	    if(highVerbose) MessageDumpUtil.dumpHex(pskIdentity, out, "      ");
	}
    }
}
