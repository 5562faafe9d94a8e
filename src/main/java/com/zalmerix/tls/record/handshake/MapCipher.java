package com.zalmerix.tls.record.handshake;

/**
 * For backwards compatability with SSLv2.
 */
public final class MapCipher {

	/**
	 * Maps between a TLS cipher-suite value and SSLv2 cipher-spec value.
	 */
	public static int mapCipherToSSL2(int cipher) {
		// Any TLS value not listed maps to 0, so callers must treat 0 as "no SSLv2 counterpart".
		int tag = 0;
		switch (cipher) {
		case 3:
			tag = 0x00020080;
			break;
		case 4:
			tag = 0x00010080;
			break;
		case 0xFF02:
			tag = 0x00060040;
			break;
		case 0xFF03:
			tag = 0x000700C0;
			break;
		default:
			break;
		}
		return tag;
	}

	/**
	 * Maps from a SSLv2 cipher-spec value to a TLS cipher-suite value.
	 */
	public static int mapCipherToTLS(int cipher) {
		// This is the exact inverse of mapCipherToSSL2 for the four listed values; unknown SSLv2
		// specs map to 0. Keep the two switches and isSSL2Cipher in step when adding a pair.
		int tag = 0;
		switch (cipher) {
		case 0x00010080:
			tag = 4;
			break;
		case 0x00020080:
			tag = 3;
			break;
		case 0x00060040:
			tag = 0xFF02;
			break;
		case 0x000700C0:
			tag = 0xFF03;
			break;
		default:
			break;
		}
		return tag;
	}

	/**
	 * Returns 1 if the TLS cipher-suite value has an SSLv2 cipher-spec counterpart, otherwise 0.
	 */
	public static int isSSL2Cipher(int cipher) {
		// Returns an int flag rather than a boolean; the accepted values must match the cases in
		// mapCipherToSSL2.
		int isSSL2 = 0;
		switch (cipher) {
		case 3:
			isSSL2 = 1;
			break;
		case 4:
			isSSL2 = 1;
			break;
		case 0xFF02:
			isSSL2 = 1;
			break;
		case 0xFF03:
			isSSL2 = 1;
			break;
		default:
			break;
		}
		return isSSL2;
	}
}
