package com.zalmerix.tls.record.handshake;

import java.io.ByteArrayInputStream;

/**
 * The bytes of handshake records not yet parsed into messages. mark() notes
 * the start of a message, so that a message cut short by the record's end is
 * read again by reset() when more data has come.
 */
final class HandshakeInputBuffer extends ByteArrayInputStream {

	HandshakeInputBuffer(byte[] buf) {
		super(buf);
	}

	HandshakeInputBuffer(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	/**
	 * Marks the current position for a later reset().
	 */
	void mark() {
		mark(0);
	}
}
