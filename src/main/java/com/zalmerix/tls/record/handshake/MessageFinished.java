package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * This class implements the SSL handshake "Finished" message.
 */
public final class MessageFinished extends HandshakeMessage {

	/**
	 * Verify data
	 */
	private byte[] data = null;

	/**
	 * Constructs an SSL Finished message.
	 * 
	 * @param newHandler
	 *            HandshakeHandler instance to generate the message
	 * @param verifyData
	 *            updated verification checksum
	 */
	public MessageFinished(HandshakeHandler newHandler, byte[] verifyData) {
		// The same array is kept as the message body and recorded on the handler, so later changes
		// to it show in both places.
		super(newHandler);
		data = verifyData;
		// Our own Finished is recorded as client data when we are the client and as server data
		// when we are the server.
		if (handler.isClient()) {
			handler.setLastClientVerifyData(verifyData);
		} else {
			handler.setLastServerVerifyData(verifyData);
		}
	}

	/**
	 * Constructs an SSL Finished message.
	 * 
	 * @param newHandler
	 *            HandshakeHandler instance to parse the message
	 * @param in
	 *            InputStream source of message bytes
	 */
	public MessageFinished(HandshakeHandler newHandler, InputStream in, ProtocolVersion protocolVersion) {
		super(newHandler);
		try {
			// TLS 1.2 support : extended finished message verify data length
			if (protocolVersion.equals(ProtocolVersion.SSL30)) {
				// SSL 3.0 verify data is a fixed 36 bytes, TLS 1.2 takes its length from the
				// pending cipher suite, and earlier TLS versions use 12 bytes.
				data = new byte[36];
			} else if(protocolVersion.isTLS12()){
				data = new byte[newHandler.getPendingCipherSuite().getVerifyDataLength()];
			}else{
				data = new byte[12];
			}
			Util.readFully(data, in);
			// An incoming Finished comes from the peer, so the roles are the reverse of those in
			// the sending constructor.
			if (handler.isClient()) {
				handler.setLastServerVerifyData(data);
			} else {
				handler.setLastClientVerifyData(data);
			}
		} catch (IOException e) {
			// A short read is only logged, so the message may still exist with partly filled
			// verify data.
			handler.getConnectionImpl().log(3, this, e);
		}
	}

	/**
	 * Generates the "Finished" message to the output buffer, prior to sending.
	 */
	public void initMessage() {
		// The body is exactly the verify data, with no length prefix.
		initBuffer(data.length);
		try {
			buffer.write(data);
		} catch (IOException e) {
			handler.getConnectionImpl().log(3, this, e);
		}

	}

	/**
	 * Retrieves the verification checksum data.
	 * 
	 * @return byte[] "verify_data" bytes.
	 */
	byte[] getVerifyData() {
		return (data);
	}

	/**
	 * Retrieves the handshake message type of this message.
	 * 
	 * @return int handshake message type
	 */
	public int getHandshakeType() {
		// Handshake type 20 is Finished.
		return (20);
	}

	/**
	 * Dumps the specified object contents.
	 * 
	 * @param out
	 *            PrintStream to which dump will be written
	 */
	public void dump(PrintStream out) {
		if (verboseLevel >= 1) {
			out.println("  FINISHED");
		}

		boolean highVerbose = (verboseLevel >= 3);

		if (verboseLevel >= 2) {
			out.println("    Verification Data ");
			if (highVerbose) {
				MessageDumpUtil.dumpHex(data, out, "      ");
			}
		}
	}

}
