/*
 * Base for the key codecs: it holds the key format and whether the codec handles public or private
 * keys. Subclasses override the single-array encode and decode, whose defaults return null. The
 * offset-based overloads and the helpers route through those overrides.
 */
package com.zalmerix.tls.provider.codec;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;

import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public abstract class KeyCodec {
	protected boolean isPublicKey = false;
	
	protected String format = null;

	public KeyCodec(String format, boolean isPublicKey) {
		this.format = format;
		this.isPublicKey = isPublicKey;		
	}
	
	public byte[] encode(KeySpec ks) {
		return null;
	}

	/**
	 * Copies the encoding into buf at offset and returns its length, or 0 when encode yields null.
	 * buf must have room, or arraycopy throws.
	 */
	public int encode(KeySpec ks, byte[] buf, int offset) {
		byte[] encodedKey = encode(ks);
		if (encodedKey == null)
			return 0;
		System.arraycopy(encodedKey, 0, buf, offset, encodedKey.length);
		return encodedKey.length;
	}

	public KeySpec decode(byte[] data) {
		return null;
	}

	public KeySpec decode(byte[] data, int offset, int length) {
		// Rejects null data or a non-positive length with null, then copies the slice out so that
		// decode sees an array starting at zero.
		if (data == null || offset < 0 || length <= 0) {
			return null;
		}

		byte[] encodedKey = new byte[length];
		System.arraycopy(data, offset, encodedKey, 0, length);
		return decode(encodedKey);
	}

	protected X509EncodedKeySpec decodePublic(byte[] data) {
		if (format.equals("X509"))
			return new X509EncodedKeySpec(data);
		else if (format.equals("SSL")) {
			// skip the leading length byte of the SSL encoding
			byte[] raw_data = new byte[data.length - 1];
			System.arraycopy(data, 1, raw_data, 0, raw_data.length);
			return new X509EncodedKeySpec(raw_data);
		}
		
		return null;
	}
	/**
	 * Returns the key bits from a DER SubjectPublicKeyInfo, or null if the input does not parse.
	 */
	protected byte[] getRawKey(byte[] ASN1Key){
		try{
			SubjectPublicKeyInfo PKInfo = new SubjectPublicKeyInfo();
			PKInfo.decode(ASN1Key);
			return PKInfo.getKey();
		}
		catch(ASN1ParsingException pe){
			return null;
		}

	}
	/**
	 * Drops leading zero bytes: {0,0,5,7} gives {5,7}, and an input with no leading zero comes
	 * back as the same array. The scan has no bound, so an empty or all-zero array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] stripZeros(byte[] data) {
 		int idx;
 		for (idx = 0; data[idx] == 0; idx++) {}
 		if (idx > 0) {
 			byte[] newdata = new byte[data.length - idx];
 			System.arraycopy(data, idx, newdata, 0, newdata.length);
 			return newdata;
 		}
 		return data;
 	}
	
}
