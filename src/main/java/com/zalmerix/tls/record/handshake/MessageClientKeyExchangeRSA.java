/*
 * Carries the RSA-encrypted secret of a ClientKeyExchange. For TLS 1.0, 1.1 and 1.2, the secret is
 * framed with a length prefix in both directions; for any other version, reading takes everything
 * still available in the stream and writing emits the raw bytes. helloPV is taken from the handler
 * by the sending constructor and is used only by dump.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public final class MessageClientKeyExchangeRSA extends HandshakeMessage {
    private byte[] encryptedSecret;
    /**
     * Chooses the framing in initMessage; only the sending constructor stores it.
     */
    private ProtocolVersion protocolVersion;
    private ProtocolVersion helloPV;

    public MessageClientKeyExchangeRSA(HandshakeHandler handler, byte[] encryptedSecret, ProtocolVersion protocolVersion) {
            super(handler);
            this.encryptedSecret = encryptedSecret;
            this.protocolVersion = protocolVersion;
            helloPV = handler.getHelloProtocol();

    }

    public MessageClientKeyExchangeRSA(HandshakeHandler handler, InputStream in, ProtocolVersion protocolVersion) throws IOException {
	super(handler);

	// This version test has to stay identical to the one in initMessage, or the two sides would
	// disagree on whether a length prefix is present.
	if(protocolVersion.equals(ProtocolVersion.TLS10) ||
	   protocolVersion.equals(ProtocolVersion.TLS11) ||
           protocolVersion.isTLS12()) {
	    encryptedSecret = Util.readBytesLength16(in, maxClientKeyExchangeMessageLength);
	    if (encryptedSecret == null) throw new IOException(Resources.getMessage("279"));
	} else {
	    // Without a prefix, the secret's length is whatever available() reports, still bounded by
	    // maxClientKeyExchangeMessageLength before the array is allocated.
	    int length = in.available();
	    if (length > maxClientKeyExchangeMessageLength) throw new IOException(Resources.getMessage("279"));
	    encryptedSecret = new byte[length];
	    Util.readFully(encryptedSecret, in);
	}
    }

    public void initMessage() {
        int expectedKeyLength=48;
        initBuffer(expectedKeyLength);
	try {
	    if(protocolVersion.equals(ProtocolVersion.TLS10) ||
	       protocolVersion.equals(ProtocolVersion.TLS11) ||
               protocolVersion.isTLS12()) {
		Util.writeBytesLength16(encryptedSecret, buffer);
	    } else buffer.write(encryptedSecret);
	} catch(IOException e) { 
	    // Write errors are logged rather than thrown.
	    handler.getConnectionImpl().log(3, this, e);
	}
    }

    public byte[] getEncryptedSecret() { return encryptedSecret; }

    public int getHandshakeType() { return 16; }

    public void dump(PrintStream out) {
	if(verboseLevel >= 1)
	    out.println("  CLIENT KEY EXCHANGE");
		
	boolean highVerbose = verboseLevel >= 3;
	if(verboseLevel >= 2) {
	    out.println("    RSA Algorithm");
	    if(highVerbose) {
		out.println("      RSA Encrypted Secret: ");
		MessageDumpUtil.dumpHex(encryptedSecret, out, "        ");
		// A message built by the receiving constructor has no helloPV, so it prints NULL.
		if(helloPV != null){  
		    out.println("      SSL Protocol Version: " + helloPV.getDescription());
		 }else{
		     out.println("      SSL Protocol Version: NULL");
		 }
	    }
	}
    }
}
