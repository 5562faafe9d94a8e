/*
 * Carries both a PSK identity and an RSA-encrypted secret for an RSA-PSK ClientKeyExchange. Both
 * are length-prefixed blocks, identity first and then secret, and the constructor reads them in
 * the same order that initMessage writes them. The protocol version is used only by dump.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public final class MessageClientKeyExchangeRSAPSK extends HandshakeMessage {
    private byte[] encryptedSecret;
    private ProtocolVersion protocolVersion;
    private byte[] pskIdentity;

    public MessageClientKeyExchangeRSAPSK(HandshakeHandler handler, byte[] encryptedSecret, 
					  ProtocolVersion protocolVersion, byte[] psk) {
	super(handler);
	this.encryptedSecret = encryptedSecret;
	this.protocolVersion = protocolVersion;
	this.pskIdentity = psk;
    }

    public MessageClientKeyExchangeRSAPSK(HandshakeHandler handler, InputStream in, ProtocolVersion protocolVersion) throws IOException {
	super(handler);
	// Each block is capped at maxClientKeyExchangeMessageLength, and a null result for either one
	// is rejected with the same error.
	pskIdentity = Util.readBytesLength16(in, maxClientKeyExchangeMessageLength);
	if (pskIdentity == null)  throw new IOException(Resources.getMessage("279"));
	encryptedSecret = Util.readBytesLength16(in, maxClientKeyExchangeMessageLength);
	if (encryptedSecret == null) throw new IOException(Resources.getMessage("279"));
    }

    public void initMessage() {
	// Starting size is 48 plus the identity plus its two-byte prefix, so a 10-byte identity gives
	// 60.
	initBuffer(48+pskIdentity.length+2);
	try {
	    Util.writeBytesLength16(pskIdentity, buffer);
	    Util.writeBytesLength16(encryptedSecret, buffer);
	} catch(IOException e) { 
	    // Write errors are logged, not thrown.
	    handler.getConnectionImpl().log(3, this, e);
	}
    }

    public byte[] getEncryptedSecret()  { return encryptedSecret; }
    public byte[] getPSKIdentity() { return pskIdentity; }
    public int getHandshakeType() { return 16; }

    public void dump(PrintStream out) {
	if(verboseLevel >= 1)
	    out.println("  CLIENT KEY EXCHANGE");
		
	boolean highVerbose = verboseLevel >= 3;
	if(verboseLevel >= 2) {
	    out.println("    PSK Identity");
	    if(highVerbose) MessageDumpUtil.dumpHex(pskIdentity, out, "      ");
	    out.println("    RSA Algorithm");
	    if(highVerbose) {
		out.println("      RSA Encrypted Secret: ");
		MessageDumpUtil.dumpHex(encryptedSecret, out, "        ");
		// Only the sending constructor stores protocolVersion, so a received message prints NULL
		// here.
		if(protocolVersion != null){
		    out.println("      SSL Protocol Version: " + protocolVersion.getDescription());
		}else{
		    out.println("      SSL Protocol Version: NULL");
		}
	    }
	}
    }
}
