package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1BitString;

/**
 * KeyUsage ::= BITSTRING { digitalSignature (0), nonRepudiation (1),
 * keyEncipherment (2), dataEncipherment (3), keyAgreement (4), keyCertSign (5),
 * cRLSign (6), encipherOnly (7), decipherOnly (8) }
 * 
 */
public class KeyUsage extends ASN1BitString {

    /**
     * The bit for KeyUsage bit n is 0x80000000 >>> n, so bit 0 lands in the sign bit and each
     * constant is compared with getBits by masking.
     */
    public static final int DIGITAL_SIGNATURE = 0x80000000;
    public static final int NON_REPUDIATION = 0x40000000;
    public static final int KEY_ENCIPHERMENT = 0x20000000;
    public static final int DATA_ENCIPHERMENT = 0x10000000;
    public static final int KEY_AGREEMENT = 0x08000000;
    public static final int KEY_CERT_SIGN = 0x04000000;
    public static final int CRL_SIGN = 0x02000000;
    public static final int ENCIPHER_ONLY = 0x01000000;
    public static final int DECIPHER_ONLY = 0x00800000;
    
	/**
	 * Flag to indicate whether the string has been converted into
	 * the integer bitfield yet.
	 */
	private boolean stringConverted = false;
	
    /**
     * An int representation of the KeyUsage flags.
     */
    private int bits = 0;

    /**
     * Returns the bit representation of this KeyUsage Object.
     * 
     * @return the bits corresponding to the various KeyUsage extensions.
     */
	public int getBits() { 
		// The conversion is cached on first call; a later change to the underlying bit string is
		// not reflected.
		if (!stringConverted) {
			convertByteArrayToBitString();
			stringConverted = true;
		}
		return bits;
    }
	
	/**
	 * Converts the bit string to a bitfield.
	 */
	private void convertByteArrayToBitString() {
		byte[] bytes = toByteArray();
		bits = 0;
		int i = 0;
		if (bytes != null) {
			// At most the first four bytes are used, so bits past 31 are dropped.
			for (i = 0; (i < bytes.length) && (i < 4); i++) {
				bits <<= 8;
				bits |= bytes[i] & 0xFF;
			}
			// Shorter strings are padded on the right so the first byte always lands in the top
			// byte, e.g. bytes 0x86 give 0x86000000.
			for (; i < 4; i++) {
				bits <<= 8;
			}
		}
	}
}
