/*
 * Handles one entry of the version-2 status request list: a status type byte, a 2-byte request
 * length and an OCSPStatusRequest. encode works out the length from the encoded request and caches
 * it, and decode records the length field. getEncodedSize can therefore report the entry's full
 * size to the list parser only after encode, decode or setRequestLength has run.
 */
package com.zalmerix.tls.extension.ocsp;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class CertificateStatusRequestItemV2 {
	
	// from RFC6961
//	struct {
//      CertificateStatusType status_type;
//      uint16 request_length;
//      select (status_type) {
//          case ocsp: OCSPStatusRequest;
//          case ocsp_multi: OCSPStatusRequest;
//      } request;
//	} CertificateStatusRequestItemV2;
//
//	enum {
//      ocsp(1),
//      ocsp_multi(2) (255)
//	} CertificateStatusType;
	
	private CertificateStatusType statueType; 
	/**
	 * Byte count of the encoded request. It stays 0 on a constructor-built item until encode runs.
	 */
	private int requestLength; 
	private OCSPStatusRequest request;
	
	public CertificateStatusRequestItemV2() {
	}
	
	public CertificateStatusRequestItemV2(CertificateStatusType statueType, OCSPStatusRequest request) {
		this.statueType = statueType;
		this.request = request;
	}

	public byte[] encode() throws ASN1EncodingException {
		if (statueType == null) {
			throw new ASN1EncodingException("Failed to encode: NULL statueType");
		}
		if (request == null) {
			throw new ASN1EncodingException("Failed to encode: NULL request");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(statueType.encode());
			byte[] encodedRequest = request.encode();
			requestLength = encodedRequest.length;
			byte[] encodedLength = new byte[2];
			// Writes a big-endian 16-bit length. A 4-byte request gives 00 04, so the item is the
			// type byte, 00 04 and the 4 bytes.
			encodedLength[0] = (byte)(requestLength >> 8);
			encodedLength[1] = (byte) requestLength;
			baos.write(encodedLength);
			baos.write(encodedRequest);
			return baos.toByteArray();
		} catch(IOException ioe) {
			throw new ASN1EncodingException("Failed to encode:" + ioe.getMessage());
		}
	}
	
	public void decode(byte[] encoded) throws ASN1ParsingException {
		if (encoded == null) {
			throw new ASN1ParsingException("Failed to decode: null data");
		}
		decode(new ByteArrayInputStream(encoded));
	}
	
	public void decode(InputStream is) throws ASN1ParsingException {
		try {
			if (is == null) {
				throw new ASN1ParsingException("Failed to decode: null data");
			}
			statueType = new CertificateStatusType();
			statueType.decode(is);
			byte[] encodedLength = new byte[2];
			is.read(encodedLength);
			// The length is kept for getEncodedSize. The request below is parsed from the stream
			// through its own inner length fields, not bounded by this value.
			requestLength = new BigInteger(encodedLength).intValue();
			request = new OCSPStatusRequest();
			request.decode(is);
		} catch (IOException e) {
			throw new ASN1ParsingException("Failed to decode: " + e.getMessage());
		}
	}

	public CertificateStatusType getStatueType() {
		return statueType;
	}

	public void setStatueType(CertificateStatusType statueType) {
		this.statueType = statueType;
	}

	public int getRequestLength() {
		return requestLength;
	}

	public void setRequestLength(int requestLength) {
		this.requestLength = requestLength;
	}

	public OCSPStatusRequest getRequest() {
		return request;
	}

	public void setRequest(OCSPStatusRequest request) {
		this.request = request;
	}
	
	public int getEncodedSize() {
		// A zero length counts as uninitialised, and so does a decoded request_length of 0. A
		// 4-byte request gives 3 + 4 = 7.
		if (statueType == null || request == null || requestLength == 0) {
			throw new IllegalStateException("Not initalized");
		}
		// 1 byte for status_type, 2 bytes for request_length
		return 3 + requestLength;
	}
}
