/*
 * Carries an SSL 2.0 error message as an error code plus a severity that defaults to 2. An
 * outgoing message is built from given values, and initMessage then writes it into a version-2
 * buffer. An incoming message is parsed from a stream, and dump prints it at the chosen verbosity.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class MessageSSL2Error extends HandshakeMessage {

	/**
	 * Alert description
	 */
	private int error;

	/**
	 * Alert level
	 */
	private int severity = 2;

	/**
	 * Constructs an SSL2Error message.
	 */
	public MessageSSL2Error(HandshakeHandler handler, int error) {
		super(handler);

		this.error = error;
	}

	public int getMessageType() {
		return 0;
	}

	MessageSSL2Error(HandshakeHandler handler, int severity, int error) {
		super(handler);

		this.severity = severity;
		this.error = error;
	}

	/**
	 * Constructs an SSL2Error message.
	 */
	MessageSSL2Error(HandshakeHandler handler, ByteArrayInputStream in)
			throws IOException {

		super(handler);

		// Only the 16-bit error code is read, so severity keeps its default of 2; initMessage
		// likewise writes no severity.
		error = Util.readUInt16(in);
	}

	public void initMessage() {
		// Two bytes fit exactly the single 16-bit error code that is written below.
		initBufferVersion2(2);

		try {
			Util.writeUInt16(error, buffer);

		} catch (IOException e) {
			handler.getConnectionImpl().log(3, this, e);
		}
	}

	public int getHandshakeType() {
		return (0);
	}

	int getError() {
		return error;
	}

	int getSeverity() {
		return severity;
	}

	public void dump(PrintStream out) {

		if (verboseLevel >= 1) {
			out.println("  SSL2.0 RECORD" + "SSL2 Error ");
		}

		boolean highVerbose = (verboseLevel >= 3);

		// At level 2 only the labels are printed; level 3 appends the numeric values.
		if (verboseLevel >= 2) {
			out.print("    Error Type ");
			if (highVerbose) {
				out.println(":" + error);
			}
			out.print("    Severity ");
			if (highVerbose) {
				out.println(":" + severity);
			}
		}
	}
}
