package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * This class implements the SSL2.0 handshake "Finished" message.
 */
public final class MessageFinishedVersion2 extends HandshakeMessage {

	/**
	 * Finished message data
	 */
	private byte[] ID;

	/**
	 * SSL2 Client or Server Finished message
	 */
	private int IsClient;

	public MessageFinishedVersion2(HandshakeHandler newHandler, int isClient,
			byte[] ConnectionID) throws IOException {
		super(newHandler);
		ID = ConnectionID;
		IsClient = isClient;
	}

	public MessageFinishedVersion2(HandshakeHandler newHandler, int isClient,
			InputStream in) throws IOException {
		super(newHandler);
		IsClient = isClient;
		// The whole remaining stream is taken as the ID, so the caller must give a stream holding
		// only this message's body.
		ID = new byte[in.available()];
		Util.readFully(ID, in);
	}

	/**
	 * Generates the SSL2.0 "Finished" message
	 */
	public void initMessage() {
		// Sixteen is only the initial buffer size; a longer ID still gets written.
		initBufferVersion2(16);
		try {
			buffer.write(ID);
		} catch (Exception e) {
			handler.getConnectionImpl().log(3, this, e);
		}
	}

	/**
	 * Retrieves the record message type of this message.
	 * 
	 * @return int Finished record type
	 */
	public int getMessageType() {
		return 0;
	}

	/* SSL_MT_CLIENT_FINISHED or SSL_MT_SERVER_FINISHED */
	public int getHandshakeType() {
		// An IsClient value of 0 gives 6 and any other value gives 3, so nonzero values are all
		// treated the same.
		if (IsClient == 0)
			return (6);
		else
			return (3);
	}

	/**
	 * Retrieves the finished message data.
	 * 
	 * @return byte[] message data bytes.
	 */
	byte[] getID() {
		return (ID);
	}

	/**
	 * Dumps the specified object contents.
	 * 
	 * @param out
	 *            PrintStream to which dump will be written
	 */
	public void dump(PrintStream out) {
		if (verboseLevel >= 1) {
			out.println("  SSL2.0 RECORD FINISHED");
		}

		boolean highVerbose = (verboseLevel >= 3);

		if (verboseLevel >= 2) {
			out.println("    ID ");
			if (highVerbose) {
				MessageDumpUtil.dumpHex(ID, out, "      ");
			}
			out.println("    IsClient ");
			if (highVerbose) {
				out.println("      " + IsClient);
			}
		}
	}
}
