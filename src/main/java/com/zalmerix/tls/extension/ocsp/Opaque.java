/*
 * Writes and reads a byte string behind a big-endian length prefix of lengthLimit bytes, from 1 to
 * 4. encode checks that the data fits the prefix. decode checks the announced length against the
 * bytes still available before reading.
 */
package com.zalmerix.tls.extension.ocsp;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class Opaque {
	
	/**
	 * Number of bytes in the length prefix; the constructors accept only 1 to 4.
	 */
	private int lengthLimit;
	private byte[] opaque;
	
	public Opaque(int lengthLimit) {
		if (lengthLimit <= 0 || lengthLimit > 4) {
			throw new IllegalArgumentException("Invalid length limit");
		}
		this.lengthLimit = lengthLimit;
	}
	
	public Opaque(int lengthLimit, byte[] opaque) {
		if (lengthLimit <= 0 || lengthLimit > 4) {
			throw new IllegalArgumentException("Invalid length limit");
		}
		this.lengthLimit = lengthLimit;
		this.opaque = opaque;
	}

	public int getLengthLimit() {
		return lengthLimit;
	}

	public void setLengthLimit(int lengthLimit) {
		this.lengthLimit = lengthLimit;
	}

	public byte[] getOpaque() {
		return opaque;
	}

	public void setOpaque(byte[] opaque) {
		this.opaque = opaque;
	}
	
	public byte[] encode() throws ASN1EncodingException {
		// a null opaque is encoded as a zero length with no data
		int length = (opaque == null ? 0 : opaque.length);
		// The ceiling is 2^(8·lengthLimit) − 1, for example 65535 with a 2-byte prefix.
		if (length > Math.pow(2, lengthLimit * 8) - 1) {
			throw new ASN1EncodingException("Invalud data: too long");
		}
		byte[] encodedLength = new byte[lengthLimit];
		for (int i = 0; i < lengthLimit; i++) {
			// Fills the prefix from its last byte. With lengthLimit 3 and length 300, index 2 gets
			// 0x2C, index 1 gets 0x01 and index 0 gets 0x00.
			encodedLength[lengthLimit - 1 - i] = (byte)(length >>> (8 * i));
		}
		if (opaque == null) {
			return encodedLength;
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(encodedLength);
				bos.write(opaque);
				return bos.toByteArray();
			} catch (IOException e) {
				throw new ASN1EncodingException("Failed to encode: " + e.getMessage());
			}
		}
	}
	
	public void decode(byte[] encoded) throws ASN1ParsingException {
		if (encoded == null || encoded.length < lengthLimit) {
			throw new ASN1ParsingException("Failed to decode: too short");
		}
		decode(new ByteArrayInputStream(encoded));
	}
	
	public void decode(InputStream bis) throws ASN1ParsingException {
		try {
			if (bis == null || bis.available() < lengthLimit) {
				throw new ASN1ParsingException("Failed to decode: too short");
			}
			byte[] encodedLength = new byte[lengthLimit];
			bis.read(encodedLength);
			// A signum of 1 reads the prefix as unsigned, so a 4-byte prefix above the int range
			// stays positive for the check below.
			BigInteger encodedValue = new BigInteger(1, encodedLength);
			if (encodedValue.compareTo(BigInteger.valueOf(bis.available())) > 0) {
				throw new ASN1ParsingException("Failed to decode: too short");
			}
			// The value fits an int here because it has just been compared against available(),
			// which is an int.
			int length = encodedValue.intValue();
			opaque = new byte[length];
			bis.read(opaque);
		} catch (IOException e) {
			throw new ASN1ParsingException("Failed to decode: " + e.getMessage());
		}
	}
}
