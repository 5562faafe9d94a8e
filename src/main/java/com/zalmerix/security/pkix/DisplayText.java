package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1BMPString;
import com.zalmerix.security.asn1.ASN1Choice;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1IA5String;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1VisibleString;
import com.zalmerix.security.asn1.UTF8String;

/**
 * Models the ASN.1 type: <pre> DisplayText ::= CHOICE { ia5String
 * IA5String (SIZE (1..200)), visibleString VisibleString (SIZE (1..200)),
 * bmpString BMPString (SIZE (1..200)), utf8String UTF8String (SIZE (1..200)) }
 *</pre>
 */
public class DisplayText extends ASN1Choice {

	private ASN1IA5String ia5String = null;

	private ASN1VisibleString visibleString = null;

	private ASN1BMPString bmpString = null;

	private UTF8String utf8String = null;

	/**
	 * Return the IA5String object for this DisplayText object.
	 */
	public ASN1IA5String getIA5String() {

		return ia5String;
	}

	/**
	 * Return the VisibleString object for this DisplayText object.
	 */
	public ASN1VisibleString getVisibleString() {

		return visibleString;
	}

	/**
	 * Return the BMPString object for this DisplayText object.
	 */
	public ASN1BMPString getBMPString() {

		return bmpString;
	}

	/**
	 * Return the UTF8String object for this DisplayText object.
	 */
	public UTF8String getUTF8String() {

		return utf8String;
	}

	/**
	 * Returns null when nothing has been decoded.
	 */
	public String toString() {

		String text = null;
		if (visibleString != null) {
			text = visibleString.getString();
		} else if (ia5String != null) {
			text = ia5String.getString();
		} else if (utf8String != null) {
			text = utf8String.getString();
		} else if (bmpString != null) {
			text = bmpString.getString();
		}
		return text;
	}

	/**
	 * Returns the universal tag of the chosen string: 26 Visible, 22 IA5, 12 UTF8, 30 BMP; 0 when
	 * none is set.
	 */
	public byte typeTag() {

		byte typeTag = 0;
		if (visibleString != null) {
			typeTag = 26;
		} else if (ia5String != null) {
			typeTag = 22;
		} else if (utf8String != null) {
			typeTag = 12;
		} else if (bmpString != null) {
			typeTag = 30;
		}
		return typeTag;
	}

	/**
	 * Parse the contents.
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {

		// Any tag outside the four DisplayText types stops parsing.
		final int tag = istr.peekTag();
		if (tag == 26) {
			visibleString = new ASN1VisibleString();
			visibleString.decode(istr);
		} else if (tag == 22) {
			ia5String = new ASN1IA5String();
			ia5String.decode(istr);
		} else if (tag == 12) {
			utf8String = new UTF8String();
			utf8String.decode(istr);
		} else if (tag == 30) {
			bmpString = new ASN1BMPString();
			bmpString.decode(istr);
		} else {
			throw new ASN1ParsingException(Resources.getMessage("230") + tag);
		}
	}

	/**
	 * Encode the contents.
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {

		// With no alternative set, nothing is written.
		if (visibleString != null) {
			visibleString.encode(ostr);
		} else if (ia5String != null) {
			ia5String.encode(ostr);
		} else if (utf8String != null) {
			utf8String.encode(ostr);
		} else if (bmpString != null) {
			bmpString.encode(ostr);
		}
	}
}
