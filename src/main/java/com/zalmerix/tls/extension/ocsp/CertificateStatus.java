/*
 * Encodes and decodes the status payload that carries OCSP responses: a one-byte status type
 * followed either by a single response behind a 3-byte length, or by a 3-byte-length list of
 * 3-byte-length responses. Encode and decode both pick the layout from isOcsp alone, so they read
 * and write the same shape. Any type value other than 1 takes the list layout.
 */
package com.zalmerix.tls.extension.ocsp;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.tls.record.Util;
import com.trustpoint.pkix.ocsp.OCSPResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
enum { ocsp(1), ocsp_multi(2), (255) } CertificateStatusType;

struct {
	select (certificate_status_type) {
		case ocsp: OCSPResponse;
		case ocsp_multi: OCSPResponseList;
	} response;
} CertificateStatus;

opaque OCSPResponse<1..2^24-1>;

struct {
	OCSPResponse certificate_status_list<1..2^24-1>;
} OCSPResponseList;
*/

public class CertificateStatus {
	
	/**
	 * Decides the wire layout. It is set by the constructor, the setter or decode, and must be
	 * non-null before encode.
	 */
	private CertificateStatusType statueType;
	/**
	 * Holds one element in the single-response layout and one element per list entry otherwise.
	 */
	private OCSPResponse[] ocspResponses;
	
	public CertificateStatus() {
	}
	
	public CertificateStatus(CertificateStatusType statueType, OCSPResponse[] ocspResponses) {
		this.statueType = statueType;
		this.ocspResponses = ocspResponses;
	}
	
	public byte[] encode() throws ASN1EncodingException {
		if (statueType == null) {
			throw new ASN1EncodingException("Failed to encode: invalid status type");
		}
		if (ocspResponses == null || ocspResponses.length == 0) {
			throw new ASN1EncodingException("Failed to encode: empty responses");
		}
		int sizeOfList = ocspResponses.length;
		if (sizeOfList > Math.pow(2, 24) - 1) {
			throw new ASN1EncodingException("Invalud data: too long");
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(statueType.encode());
			// Only the first response is written here. For a 300-byte response the output is the
			// type byte, then 00 01 2C, then the 300 bytes.
			if (statueType.isOcsp()) {				
				// for ocsp, no vector/Uint24 length indicator
				Opaque opaque = new Opaque(3, ocspResponses[0].encode(2));
				baos.write(opaque.encode());
			} else {
	            // Each response gets its own 24-bit length inside temp, and temp's total is then
	            // written behind another 24-bit length, so the outer value also counts the inner
	            // prefixes.
	            ByteArrayOutputStream temp = new ByteArrayOutputStream();
	            for (int i = 0; i < sizeOfList; i++) {
                    Util.writeBytesLength24(ocspResponses[i].encode(2), temp);
                }
	            Util.writeBytesLength24(temp.toByteArray(), baos);
			}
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
			if (statueType.isOcsp()) {	
				// for ocsp, no vector/UInt24 length indicator, just use Uint24 as the length indicator 				
				Opaque opaque = new Opaque(3);
				// Opaque rejects an announced length larger than the bytes still available from
				// the stream.
				opaque.decode(is);
				ocspResponses = new OCSPResponse[1];
				ocspResponses[0] = new OCSPResponse();
				ocspResponses[0].decode(opaque.getOpaque(), 1);
			} else {
	            int sizeOfList = Util.readUInt24(is);
	            Vector list = new Vector();
	            int sum = 0;
	            // The loop stops once the bytes consumed reach the outer length. With an outer
	            // length of 520 and two 257-byte responses, each pass adds 3 + 257, so sum goes
	            // 260, then 520.
	            while (sum < sizeOfList) {
	                byte[] encodedResponse = Util.readBytesLength24(is, 0);
	                sum += 3 + encodedResponse.length;
	                OCSPResponse response = new OCSPResponse(); 
	                response.decode(encodedResponse, 1);
	                list.addElement(response);
	            }
	            // The Vector keeps parse order, so responses come back in the order they were
	            // sent.
	            ocspResponses = new OCSPResponse[list.size()];
	            list.copyInto(ocspResponses);
			}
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
	
	public OCSPResponse[] getOcspResponses() {
		return ocspResponses;
	}
	
	public void setOcspResponses(OCSPResponse[] ocspResponses) {
		this.ocspResponses = ocspResponses;
	}
}
