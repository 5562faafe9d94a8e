/*
 * Holds a NoticeReference SEQUENCE: an organization DisplayText followed by its NoticeNumbers,
 * both created empty and filled by decodeContents.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
 * NoticeReference ::= SEQUENCE { organization DisplayText, noticeNumbers
 * NoticeNumbers }
 * 
 */
public class NoticeReference extends ASN1Sequence {
	private DisplayText organization = new DisplayText();
	private NoticeNumbers noticeNumbers = new NoticeNumbers();

	public String getOrganization() {
		return organization.toString();
	}

	public NoticeNumbers getNoticeNumbers() {
		return noticeNumbers;
	}

	/**
	 * Joins the organization text and the numbers' own string with a single space.
	 */
	public String toString() {
		String combinedString = "";
        combinedString += organization.toString();
        combinedString += (" ");
        combinedString += noticeNumbers.toString();
        return combinedString;
    }

	/* (non-Javadoc)
	 * @see com.zalmerix.security.asn1.ASN1Sequence#decodeContents(com.zalmerix.security.asn1.ASN1InputStream)
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {
		// Fields are decoded in schema order, organization first; swapping these lines would make
		// each decoder meet the other's tag.
		organization.decode(istr);
		noticeNumbers.decode(istr);

	}

	/* (non-Javadoc)
	 * @see com.zalmerix.security.asn1.ASN1Sequence#encodeContents(com.zalmerix.security.asn1.ASN1OutputStream)
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {
		// Writes in the same order as decoding, so a decoded value encodes back to the same
		// layout.
		organization.encode(ostr);
		noticeNumbers.encode(ostr);

	}

}
