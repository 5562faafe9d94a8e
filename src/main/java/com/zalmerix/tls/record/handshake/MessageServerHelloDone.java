package com.zalmerix.tls.record.handshake;

import java.io.PrintStream;

/**
 * This class is used to encapsulate the SSL handshake "ServerHelloDone"
 * message.
 */
public final class MessageServerHelloDone extends HandshakeMessage {

	/**
	 * Constructs an SSLv3 "ServerHelloDone" message.
	 * 
	 * @param newHandler
	 *            HandshakeHandler instance holding the data of the message
	 */
	public MessageServerHelloDone(HandshakeHandler newHandler) {
		super(newHandler);
	}

	/**
	 * Retrieves the handshake message type of this message.
	 * 
	 * @return int handshake message type
	 */
	public int getHandshakeType() {
		// Handshake type 14 is ServerHelloDone.
		return (14);
	}

	/**
	 * Generates the "ServerHelloDone" message to the output buffer, prior to
	 * sending.
	 */
	public void initMessage() {
		// ServerHelloDone has an empty body.
		initBuffer(0);
	}

	/**
	 * Dumps the specified object contents.
	 * 
	 * @param out
	 *            PrintStream to which dump will be written
	 */
	public void dump(PrintStream out) {
		if (verboseLevel >= 1) {
			out.println("  SERVER HELLO DONE");
		}
	}
}
