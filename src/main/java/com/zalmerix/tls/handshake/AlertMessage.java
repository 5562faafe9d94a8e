/*
 * Holds an alert's level and description as a handshake message; only the description is read from
 * a stream or serialized by build, as one two-byte unsigned value.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class AlertMessage extends HandshakeMessage {
	private int description;
	private int level = 2;

	AlertMessage(int description) {
		this.description = description;
	}
	
	public int getContentType() {
		return 0;
	}
	
	AlertMessage(int level, int description) {
		this.level = level;
		this.description = description;
	}
	
	/**
	 * Level keeps its default of 2 here, since only the description is read.
	 */
	AlertMessage(ByteArrayInputStream input) throws IOException{
		description = EncodingUtil.readUint16(input);
	}

	void build() {
		initBuffer(2);
		try {
			EncodingUtil.writeUint16(description, buffer);
		} catch(IOException ioe) {}
	}

	int getType() {
		// SSLv2 ERROR
		return 0;
	}

	int getDescription() {
	    return description;
    }
	
	int getLevel() {
		return level;
	}
}
