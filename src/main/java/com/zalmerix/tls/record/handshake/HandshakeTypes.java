package com.zalmerix.tls.record.handshake;

/**
 * A list of all known SSL2 and SSL3/TLS handshake types.
 */
public interface HandshakeTypes {
	// TLS constants
	/** HELLO REQUEST message */
	public static final int HELLO_REQUEST = 0;
	/** CLIENT HELLO message */
	public static final int CLIENT_HELLO = 1;
	/** SERVER HELLO message */
	public static final int SERVER_HELLO = 2;
	/** CERTIFICATE message */
	public static final int CERTIFICATE = 11;
	/** SERVER KEY EXCHANGE message */
	public static final int SERVER_KEY_EXCHANGE = 12;
	/** CERTIFICATE REQUEST message */
	public static final int CERTIFICATE_REQUEST = 13;
	/** SERVER HELLO DONE message */
	public static final int SERVER_HELLO_DONE = 14;
	/** CERTIFICATE VERIFY message */
	public static final int CERTIFICATE_VERIFY = 15;
	/** CLIENT KEY EXCHANGE message */
	public static final int CLIENT_KEY_EXCHANGE = 16;
	/** FINISHED message */
	public static final int FINISHED = 20;
	/** CERTIFICATE STATUS message */
	public static final int CERTIFICATE_STATUS = 22;

	// SSL2 constants
	/** SSL2 ERROR message */
	public static final int SSL_MT_ERROR = 0;
	/** SSL2 CLIENT HELLO message */
	public static final int SSL_MT_CLIENT_HELLO = 1;
	/** SSL2 CLIENT MASTER KEY message */
	public static final int SSL_MT_CLIENT_MASTER_KEY = 2;
	/** SSL2 CLIENT FINISHED message */
	public static final int SSL_MT_CLIENT_FINISHED = 3;
	/** SSL2 SERVER HELLO message */
	public static final int SSL_MT_SERVER_HELLO = 4;
	/** SSL2 SERVER VERIFY message */
	public static final int SSL_MT_SERVER_VERIFY = 5;
	/** SSL2 SERVER FINISHED message */
	public static final int SSL_MT_SERVER_FINISHED = 6;
	/** SSL2 REQUEST CERTIFICATE message */
	public static final int SSL_MT_REQUEST_CERTIFICATE = 7;
	/** SSL2 CLIENT CERTIFICATE message */
	public static final int SSL_MT_CLIENT_CERTIFICATE = 8;

	// Messages types
	/** Type identifier for HELLO REQUEST */
	public static final String HELLO_REQUEST_M = "HELLOREQUEST";
	/** Type identifier for CLIENT HELLO */
	public static final String CLIENT_HELLO_M = "CLIENT HELLO";
	/** Type identifier for SERVER HELLO */
	public static final String SERVER_HELLO_M = "SERVER HELLO";
	/** Type identifier for CERTIFICATE */
	public static final String CERTIFICATE_M = "CERTIFICATE";
	/** Type identifier for SERVER KEY EXCHANGE */
	public static final String SERVER_KEY_EXCHANGE_M = "SERVER KEY EXCHANGE";
	/** Type identifier for CERTIFICATE REQUEST */
	public static final String CERTIFICATE_REQUEST_M = "CERTIFICATE REQUEST";
	/** Type identifier for SERVER HELLO DONE */
	public static final String SERVER_HELLO_DONE_M = "SERVER HELLO DONE";
	/** Type identifier for CERTIFICATE VERIFY */
	public static final String CERTIFICATE_VERIFY_M = "CERTIFICATE VERIFY";
	/** Type identifier for CLIENT KEY EXCHANGE */
	public static final String CLIENT_KEY_EXCHANGE_M = "CLIENT KEY EXCHANGE";
	/** Type identifier for FINISHED */
	public static final String FINISHED_M = "FINISHED";
	/** Type identifier for CERTIFICATE STATUS */
	public static final String CERTIFICATE_STATUS_M = "CERTIFICATE STATUS";
}
