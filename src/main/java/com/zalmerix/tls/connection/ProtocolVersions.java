/*
 * Named ProtocolVersion constants, each built from its label string; TLSConfig starts with
 * TLS1_2HI, and setProtocolVersion accepts such a name.
 */
package com.zalmerix.tls.connection;

public interface ProtocolVersions {
	final ProtocolVersion TLS1 = new ProtocolVersion("TLS1");
	final ProtocolVersion ANY = new ProtocolVersion("ANY");
	final ProtocolVersion SSL3 = new ProtocolVersion("SSL3");
	final ProtocolVersion SSL2 = new ProtocolVersion("SSL2");
	final ProtocolVersion TLS1_2HI = new ProtocolVersion("TLS1/2HI");
	final ProtocolVersion SSL3_2HI = new ProtocolVersion("SSL3/2HI");
	final ProtocolVersion TLS1_ONLY = new ProtocolVersion("TLS1-ONLY");
	final ProtocolVersion SSL3_ONLY = new ProtocolVersion("SSL3-ONLY");
}
