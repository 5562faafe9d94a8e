package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Encodable;

/**
 * Key usage bit string. Bit 0 is the most significant bit of the returned flags.
 */
public class KeyUsage extends Asn1Encodable
{
	public static final int KU_DIGITAL_SIGNATURE =		0x80000000; // bit 0
	public static final int KU_NON_REPUDIATION =		0x40000000; // bit 1
	public static final int KU_KEY_ENCIPHERMENT =		0x20000000; // bit 2
	public static final int KU_DATA_ENCIPHERMENT =		0x10000000; // bit 3
	public static final int KU_KEY_AGREEMENT =			0x08000000; // bit 4
	public static final int KU_KEY_CERT_SIGN =			0x04000000; // bit 5
	public static final int KU_CRL_SIGN =				0x02000000; // bit 6
	public static final int KU_ENCIPHER_ONLY =			0x01000000; // bit 7
	public static final int KU_DECIPHER_ONLY =			0x00800000; // bit 8

	private boolean decoded = false;
	private int bits = 0;

	public KeyUsage()
	{
	}

	public int getBits()
	{
		// Bits are unpacked once and cached, so later content changes are not seen.
		if (!decoded)
		{
			decodeBits();
			decoded = true;
		}
		return bits;
	}

	/**
	 * Packs up to the first four bit string bytes (after the unused-bits
	 * count byte) into an int, first byte in the most significant position.
	 */
	private void decodeBits()
	{
		// The leading unused-bits count is skipped; for three bytes 0x05 0xA0 0x80 the result is 0xA0800000.
		byte[] data = getContent();
		bits = 0;
		if (data != null)
		{
			int i;
			for (i = 1; i < data.length && i < 5; i++)
			{
				bits <<= 8;
				bits |= data[i] & 0xFF;
			}
			// Pads with zero bytes so the first bit string byte always lands in the top eight bits.
			for (; i < 5; i++)
				bits <<= 8;
		}
	}
}
