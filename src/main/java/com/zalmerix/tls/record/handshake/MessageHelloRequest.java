package com.zalmerix.tls.record.handshake;

import java.io.PrintStream;

/**
 * This class implements the SSL handshake "HelloRequest" message.
 */
public final class MessageHelloRequest extends HandshakeMessage {

	/**
	 * Constructs an SSL "HelloRequest" message.
	 * 
	 * @param newHandler
	 *            HandshakeHandler instance generating the message
	 */
	MessageHelloRequest(HandshakeHandler newHandler) {
		super(newHandler);
	}

	/**
	 * Generates the "HelloRequest" message to the output buffer, prior to
	 * sending.
	 */
	public void initMessage() {
		// HelloRequest has an empty body, so only the handshake header gets written.
		initBuffer(0);
	}

	/**
	 * Retrieves the handshake message type of this message.
	 * 
	 * @return int handshake message type
	 */
	public int getHandshakeType() {
		// Handshake type 0 is HelloRequest.
		return (0);
	}

	/**
	 * Dumps the specified object contents.
	 * 
	 * @param out
	 *            PrintStream to which dump will be written
	 */
	public void dump(PrintStream out) {
		if (verboseLevel >= 1) {
			out.println("  HELLOREQUEST");
		}
	}
}
