package com.zalmerix.tls.record;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The ChangeCipherSpec message: content type 20, a single byte of value 1.
 */
public final class MessageChangeCipherSpec implements Message {

	private int verboseLevel = 0;

	public int getMessageType() {
		// change_cipher_spec content type
		return 20;
	}

	public int getMessageLength() {
		return 1;
	}

	public byte[] toByteArray() {
		return new byte[] { 1 };
	}

	public void setVerboseLevel(final int verboseLevel) {
		this.verboseLevel = verboseLevel;
	}

	public int getVerboseLevel() {
		return this.verboseLevel;
	}

	public String dump() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		dump(ps);
		ps.flush();
		return baos.toString();
	}

	public void dump(final PrintStream ps) {
		if (verboseLevel >= 1) {
			ps.println("  CHANGE CIPHER SPEC");
		}
	}
}
