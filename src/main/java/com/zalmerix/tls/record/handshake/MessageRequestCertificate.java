package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * This class implements the SSL2.0 handshake "Request Certificate" message.
 */
public final class MessageRequestCertificate extends HandshakeMessage {

	/**
	 * Authentication type
	 */
	private int AuthenticateType;

	private byte[] Certificate_Challenge;

	public MessageRequestCertificate(HandshakeHandler newHandler,
			int authenticateType, byte[] certificate_Challenge) {
		super(newHandler);
		AuthenticateType = authenticateType;
		Certificate_Challenge = certificate_Challenge;
	}

	public MessageRequestCertificate(HandshakeHandler newHandler,
			InputStream in) throws IOException {
		super(newHandler);
		AuthenticateType = Util.readUInt8(in);
		// The challenge is always read as 16 bytes.
		Certificate_Challenge = new byte[16];
		Util.readFully(Certificate_Challenge, in);
	}

	/**
	 * Retrieves the handshake message type of this message.
	 * 
	 * @return int handshake message type
	 */
	public int getHandshakeType() {
		return (7);
	}

	/**
	 * Retrieves the record message type of this message.
	 * 
	 * @return int record type
	 */
	public int getMessageType() {
		return (0);
	}

	/**
	 * Retrieves the authentication type.
	 * 
	 * @return int AuthenticateType
	 */
	public int getAuthenticateType() {
		return (AuthenticateType);
	}

	public byte[] getCertificate_Challenge() {
		return (Certificate_Challenge);
	}

	public void initMessage() {
		int BufferSize = 32;
		// Thirty-two is only the initial buffer size; a longer challenge still gets written.
		initBufferVersion2(BufferSize);

		try {
			// Only the low byte of AuthenticateType is written, which matches the one-byte read in
			// the parsing constructor.
			buffer.write(AuthenticateType);
			buffer.write(this.Certificate_Challenge);
		} catch (IOException e) {
			handler.getConnectionImpl().log(3, this, e);
		}
	}

	public void dump(PrintStream out) {
		if (verboseLevel >= 1) {
			out.println("  SSL2.0 RECORD REQUEST CERTIFICAT");
		}

		boolean highVerbose = (verboseLevel >= 3);

		if (verboseLevel >= 2) {
			out.println("     Authenticate Type: " + AuthenticateType);
			out.println("    Certificate Challenge ");

			if (highVerbose) {
				MessageDumpUtil.dumpHex(Certificate_Challenge, out, "      ");
			}
		}
	}

}
