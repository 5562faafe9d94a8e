/*
 * Decodes and encodes a PolicyQualifier CHOICE, picking cpsURI or userNotice by the universal tag
 * that comes next. A successful decode sets one of the two fields, and typeTag, getURI and
 * encodeContents branch on which one is non-null.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1Choice;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1IA5String;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;

/**
 * PolicyQualifier ::= CHOICE { cpsURI IA5String, userNotice UserNotice }
 * 
 */
public class PolicyQualifier extends ASN1Choice {

	/**
	 * Used to hold the cpsURI as an ASN1IA5String.
	 */
	private ASN1IA5String cpsURI = null;

	/**
	 * Used to hold the UserNotice.
	 */
	private UserNotice userNotice = null;

	/**
	 * Reports the tag of whichever member is set, checking cpsURI first, or 0 when neither is set.
	 */
	public byte typeTag() {
		byte aTag = 0;

		if (cpsURI != null) {
			aTag = cpsURI.typeTag();
		} else {
			if (userNotice != null) {
				aTag = userNotice.typeTag();
			} else {
				aTag = 0;
			}
		}
		return aTag;
	}

	/**
	 * Returns null unless the qualifier was decoded as a cpsURI.
	 */
	public String getURI() {
		String cpsURIString = null;
		if (cpsURI != null) {
			cpsURIString = cpsURI.getString();
		}
		return cpsURIString;
	}

	/**
	 * Null unless the qualifier was decoded from a SEQUENCE.
	 */
	public UserNotice getUserNotice() {
		return userNotice;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalmerix.security.asn1.ASN1Choice#decodeContents(com.zalmerix.security.asn1.ASN1InputStream)
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {
		// 22 is the universal IA5String tag, 16 the universal SEQUENCE tag
		if (istr.peekTag() == 22) {
			cpsURI = new ASN1IA5String();
			cpsURI.decode(istr);
		} else if (istr.peekTag() == 16) {
			userNotice = new UserNotice();
			userNotice.decode(istr);
		} else {
			// Any tag other than IA5String or SEQUENCE is rejected with a localized message.
			throw new ASN1ParsingException(Resources.getMessage("234"));
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalmerix.security.asn1.ASN1Choice#encodeContents(com.zalmerix.security.asn1.ASN1OutputStream)
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {
		// cpsURI takes precedence when set. A qualifier with neither member set cannot be encoded
		// and raises ASN1EncodingException.
		if (cpsURI != null) {
			cpsURI.encode(ostr);

		} else {
			if (userNotice != null) {
				userNotice.encode(ostr);
			} else {
				throw new ASN1EncodingException(Resources.getMessage("235"));
			}
		}

	}

}
