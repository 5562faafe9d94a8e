/*
 * Holds the one-byte status type, with 1 for a single OCSP response and 2 for a response list, and
 * reads or writes it as a single byte.
 */
package com.zalmerix.tls.extension.ocsp;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CertificateStatusType {

	//	enum {
	//      ocsp(1),
	//	    (255) } CertificateStatusType;
	public static final byte OCSP = 1;
	
	//	enum {
	//	      ocsp(1),
	//		  ocsp_multi(2),
	//		  (255) } CertificateStatusType;
	public static final byte OCSP_MULTI = 2;
	
	private int type;
	
	public CertificateStatusType() {
	}
	
	public CertificateStatusType(int type) {
		this.type = type;
	}
	
	public byte[] encode() throws ASN1EncodingException {
		// Only the low 8 bits of type are written.
		return new byte[]{(byte)type};
	}
	
	public void decode(byte[] encoded) throws ASN1ParsingException {
		if (encoded == null) {
			throw new ASN1ParsingException("Failed to decode: too short");
		}
		decode(new ByteArrayInputStream(encoded));
	}
	
	public void decode(InputStream bis) throws ASN1ParsingException {
		try {
			if (bis == null) {
				throw new ASN1ParsingException("Failed to decode: too short");
			}
			byte[] encoded = new byte[1];
			// On an empty stream, read returns -1 without filling the array, so type becomes 0.
			bis.read(encoded);
			type = (int)encoded[0];
		} catch (IOException e) {
			throw new ASN1ParsingException("Failed to decode: " + e.getMessage());
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isOcsp() {
		return type == OCSP;
	}
	
	@Override
	public String toString() {
		// Every value other than 1 is labelled ocsp_multi, which matches how the callers branch on
		// isOcsp.
		return "[" + type + "]: " + (isOcsp() ? "ocsp" : "ocsp_multi");
	}
}
