package com.zalmerix.tls.record.handshake;

/** This Interface defines the constants used in SSL2 data types.
 */
public interface SSL2Types {
// define constants

	/** Max bytes in Challenge field
	 */
	static final int SSL_CHALLENGE_LENGTH                 = 16;
	/** Max bytes in Connection ID field
	 */
	static final int SSL_CONNECTIONID_LENGTH              = 16;
	/** Max bytes in session ID field
	 */
	static final int SSL_SESSIONID_LENGTH                 = 16;
	/** X.509 Certificate Type
	 */
	static final int SSL_CT_X509_CERTIFICATE              =  1;
	/** MD5 with RSA version 1
	 */
	static final int SSL_AT_MD5_WITH_RSA_ENCRYPTION       = 0x1;

	/** Max Ciphersuite key bitlength
	 */
	static final int SSL_MAX_MASTER_KEY_LENGTH_IN_BITS    = 256;
	/** Max session ID byte length
	 */
	static final int SSL_MAX_SESSION_ID_LENGTH_IN_BYTES   = 16;
	/** Minimum RSA Key byte length
	 */
	static final int SSL_MIN_RSA_MODULUS_LENGTH_IN_BYTES  = 64;

	/** Max record length, 2 bytes
	 */
	static final int SSL_MAX_RECORD_LENGTH_2_BYTE_HEADER = (1<<15) - 1;// Octet
	/** Max record length, 3 bytes
	 */
	static final int SSL_MAX_RECORD_LENGTH_3_BYTE_HEADER = (1<<14) - 1; // Octet


}
