/*
 * Represents a directory string as one of five string classes, held in five fields of which the
 * constructor or a decode on a fresh object fills one. The tag, either passed to the constructor
 * or peeked from the stream, chooses the field: 20 teletex, 19 printable, 28 universal, 12 UTF8,
 * 30 BMP. getString, encodeContents and typeTag all check the fields in the same order and use the
 * first non-null one.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1BMPString;
import com.zalmerix.security.asn1.ASN1Choice;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1PrintableString;
import com.zalmerix.security.asn1.ASN1TeletextString;
import com.zalmerix.security.asn1.ASN1UniversalString;
import com.zalmerix.security.asn1.UTF8String;

/**
 Models the ASN.1 choice:
 <pre>
 DirectoryString ::= CHOICE {
      teletexString        TeletexString (SIZE (1..MAX)),
      printableString      PrintableString (SIZE (1..MAX)),
      universalString      UniversalString (SIZE (1..MAX)),
      utf8String           UTF8String (SIZE (1..MAX)),
      bmpString            BMPString  (SIZE (1..MAX))
      }
 </pre>
 */
public class DirectoryString extends ASN1Choice {

	private ASN1TeletextString teletextString = null;

	private ASN1PrintableString printableString = null;

	private ASN1UniversalString universalString = null;

	private UTF8String utf8String = null;

	private ASN1BMPString bmpString = null;

	/**
	 Default constructor
	 */
	public DirectoryString() {

		super();
	}

	/**
	 * For example, ("example", (byte) 12) fills utf8String, so getString returns "example" and
	 * typeTag returns the UTF8String's tag. Any tag outside the five listed throws
	 * ASN1ParsingException, and a value rejected by setValue on the chosen string also propagates.
	 */
	public DirectoryString(String value, byte tag) throws ASN1ParsingException {

		super();
		switch (tag) {
		case 20:
			teletextString = new ASN1TeletextString();
			teletextString.setValue(value);
			break;

		case 19:
			printableString = new ASN1PrintableString();
			printableString.setValue(value);
			break;

		case 28:
			universalString = new ASN1UniversalString();
			universalString.setValue(value);
			break;

		case 12:
			utf8String = new UTF8String();
			utf8String.setValue(value);
			break;

		case 30:
			bmpString = new ASN1BMPString();
			bmpString.setValue(value);
			break;

		default:
			throw new ASN1ParsingException(Resources.getMessage("204"));
		}
	}

	/**
	 * Returns null when no field is set, as after the no-argument constructor and before decoding.
	 */
	public String getString() {

		if (teletextString != null) {
			return teletextString.getString();
		} else if (printableString != null) {
			return printableString.getString();
		} else if (universalString != null) {
			return universalString.getString();
		} else if (utf8String != null) {
			return utf8String.getString();
		} else if (bmpString != null) {
			return bmpString.getString();
		} else {
			return null;
		}
	}

	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {

		// Peeked, not consumed, so the chosen string object decodes the full element including its
		// tag.
		final int tag = istr.peekTag();

		switch (tag) {
		case 20:
			teletextString = new ASN1TeletextString();
			teletextString.decode(istr);
			break;

		case 19:
			printableString = new ASN1PrintableString();
			printableString.decode(istr);
			break;

		case 28:
			universalString = new ASN1UniversalString();
			universalString.decode(istr);
			break;

		case 12:
			utf8String = new UTF8String();
			utf8String.decode(istr);
			break;

		case 30:
			bmpString = new ASN1BMPString();
			bmpString.decode(istr);
			break;

		default:
			throw new ASN1ParsingException(Resources.getMessage("204"));
		}
	}

	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {

		if (teletextString != null) {
			teletextString.encode(ostr);
		} else if (printableString != null) {
			printableString.encode(ostr);
		} else if (universalString != null) {
			universalString.encode(ostr);
		} else if (utf8String != null) {
			utf8String.encode(ostr);
		} else if (bmpString != null) {
			bmpString.encode(ostr);
		} else {
			// An empty choice cannot be encoded and fails here, unlike getString and typeTag,
			// which return null and 0.
			throw new ASN1EncodingException((Resources.getMessage("204")));
		}
	}

	public byte typeTag() {

		if (teletextString != null) {
			return teletextString.typeTag();
		} else if (printableString != null) {
			return printableString.typeTag();
		} else if (universalString != null) {
			return universalString.typeTag();
		} else if (utf8String != null) {
			return utf8String.typeTag();
		} else if (bmpString != null) {
			return bmpString.typeTag();
		} else {
			return (byte) 0;
		}
	}

}
