/*
 * Encodes and decodes the client's status request extension body: the fixed type byte 1 followed
 * by an OCSPStatusRequest, which writes its own length-prefixed responder list and extensions.
 * decode checks the type byte before handing the rest of the stream to the inner request. encode
 * writes the same byte before the inner encoding, so a round trip keeps the layout.
 */
package com.zalmerix.tls.extension.ocsp;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.trustpoint.pkix.ocsp.ResponderID;
import com.trustpoint.pkix.pkix1explicit.Extensions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

//	opaque ResponderID<1..2^16-1>;
//	opaque Extensions<0..2^16-1>;
//
//	struct {
//	    ResponderID responder_id_list<0..2^16-1>;
//	    Extensions request_extensions;
//	} OCSPStatusRequest;
//
//	enum { ocsp(1), (255) } CertificateStatusType;
//	
//	struct {
//	   CertificateStatusType status_type;
//	   select (status_type) {
//	       case ocsp: OCSPStatusRequest;
//	   } request;
//	} CertificateStatusRequest;
//
// ------>
//	 for ClientHello message, the extention data should be:
//		 +--------------------------+--------------------------+
//		 | status_type|0x01 (8bit)  |                     		|
//		 +--------------------------+    OCSPStatusRequest    |
//		 | responderId list length  |                     		|
//		 | extension length         |						    |
//		 +--------------------------+                         |
//		 | (optional)               |                     		|
//		 +--------------------------+                     	|
//		 \                          \                     	|
//		 /                          /                     	|
//		 +--------------------------+-------------------------+
//
//		 actually in above:
//		 	for responderId list length: 2 bytes
//			for extension length: 2 bytes

public class CertificateStatusRequest {
	
	/**
	 * The only status type this class reads or writes; decode rejects any other value.
	 */
	public static final byte STATUS_TYPE = 1;
	
	private OCSPStatusRequest request;
	
	public CertificateStatusRequest() {
	}
	
	public CertificateStatusRequest(OCSPStatusRequest request) {
		this.request = request;
	}
	
	/**
	 * Builds a request with no responder IDs and a freshly constructed Extensions object, so its
	 * responder list length encodes as 00 00.
	 */
	public static CertificateStatusRequest getDefaultRequest() {
		return new CertificateStatusRequest(new OCSPStatusRequest(new ResponderID[0], new Extensions()));
	}
	
	public byte[] encode() throws ASN1EncodingException {
		if (request == null) {
			throw new ASN1EncodingException("Failed to encode: NULL statusRequest");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The type byte is written directly rather than through CertificateStatusType, since
			// here it is fixed to 1.
			baos.write(new byte[] {STATUS_TYPE});
			baos.write(request.encode());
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
			byte[] type = new byte[1];
			// If the stream is empty, read returns -1 and leaves type[0] at 0, which fails the
			// check below with the wrong-type message.
			is.read(type);
			if (type[0] != STATUS_TYPE) {
				throw new ASN1ParsingException("Failed to decode: wrong status type");
			}
			// A new request is built on each decode, so an earlier one is replaced. If the inner
			// decode fails, the field already holds the new, partly filled object.
			request = new OCSPStatusRequest();
			request.decode(is);
		} catch (IOException e) {
			throw new ASN1ParsingException("Failed to decode: " + e.getMessage());
		}
	}

	public OCSPStatusRequest getRequest() {
		return request;
	}

	public void setRequest(OCSPStatusRequest request) {
		this.request = request;
	}
	
}
