/*
 * Builds, decodes and encodes one attribute of a distinguished name: an OID paired with a string
 * value. The name-based constructor maps a short or long attribute name to a fixed OID and picks
 * the string class for the value. decodeContents instead reads the OID and then chooses the string
 * class from the next tag on the stream. getTypeString maps the OID back to a label, so toString
 * gives text such as "CN=example", and encodeContents writes type then value in the order
 * decodeContents reads them.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1BMPString;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1IA5String;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1PrintableString;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1SimpleString;
import com.zalmerix.security.asn1.ASN1String;
import com.zalmerix.security.asn1.ASN1TeletextString;
import com.zalmerix.security.asn1.ASN1UniversalString;
import com.zalmerix.security.asn1.UTF8String;
import com.zalmerix.tls.util.SSLLog;

/**
 * An AttributeTypeAndValue of a distinguished name.
 */
public class AttributeTypeAndValue extends ASN1Sequence {

	/**
	 * The attribute OID; the name-based constructor throws ASN1ParsingException when the type
	 * name is not recognised.
	 */
	private ASN1OID type;
	/**
	 * Null until the name-based constructor or decodeContents assigns it; getValueString and
	 * encodeContents dereference it, so an instance from the no-argument constructor must be
	 * decoded before use.
	 */
	private ASN1String value;

	public AttributeTypeAndValue() {
		type = new ASN1OID();
		value = null;
	}

	public AttributeTypeAndValue(String type, String value)
			throws ASN1ParsingException {
		String oid = null;
		
		// Country values have no fallback: if the PrintableString rejects the text in setValue,
		// the ASN1ParsingException leaves the constructor.
		if("C".equalsIgnoreCase(type) || "COUNTRY".equalsIgnoreCase(type)) {
			this.value = new ASN1PrintableString();	
			oid = "2.5.4.6";
			this.value.setValue(value);
		}
		else if("ST".equalsIgnoreCase(type) || "STATE".equalsIgnoreCase(type)) {
			oid = "2.5.4.8";
			// If setting the value as a PrintableString throws ASN1ParsingException, the value is
			// stored as a UTF8String instead.
			try {
				this.value = new ASN1PrintableString();	
				this.value.setValue(value);
			} catch (ASN1ParsingException e) {
				this.value = new UTF8String();		
				this.value.setValue(value);
			}
			
		}else if("L".equalsIgnoreCase(type) || "LOCATION".equalsIgnoreCase(type)) {
			oid = "2.5.4.7";
			try {
				this.value = new ASN1PrintableString();	
				this.value.setValue(value);
			} catch (ASN1ParsingException e) {
				this.value = new UTF8String();		
				this.value.setValue(value);
			}
			
		}else if("O".equalsIgnoreCase(type) || "ORGANIZATION".equalsIgnoreCase(type)) {
			oid = "2.5.4.10";
			this.value = new UTF8String();	
			this.value.setValue(value);
			
		}else if("OU".equalsIgnoreCase(type) || "ORGANIZATIONAL UNIT".equalsIgnoreCase(type)) {
			this.value = new UTF8String();
			oid = "2.5.4.11";
			this.value.setValue(value);
			
		}else if("CN".equalsIgnoreCase(type) || "COMMON NAME".equalsIgnoreCase(type)) {
			this.value = new UTF8String();
			oid = "2.5.4.3";
			this.value.setValue(value);
			
		}else if("EMAIL".equalsIgnoreCase(type)) {
			this.value = new ASN1IA5String();	
			oid = "1.2.840.113549.1.9.1";
			this.value.setValue(value);
			
		}else if("DC".equalsIgnoreCase(type)) {
			this.value = new ASN1IA5String();	
			oid = "0.9.2342.19200300.100.1.25";
			this.value.setValue(value);
			
		}else {
			// Unknown names fail here, before type is assigned.
			throw new ASN1ParsingException("Unknown attribute type: " + type);
		}
		this.type = new ASN1OID(oid);
	}

	public ASN1OID getType() {
		return type;
	}

	public ASN1String getValue() {
		return value;
	}

	public String getValueString() {

		return value.getString();
	}

	public String toString() {
		return getTypeString() + getValueString();
	}

	/**
	 * An OID outside the eight listed gives "?=" rather than an exception, so toString still works
	 * on decoded values of other types.
	 */
	public String getTypeString() {
		final String oid = type.toString();
		String typeString;
		if (oid.equals("2.5.4.6")) {
			typeString = "C=";
		} else if (oid.equals("2.5.4.8")) {
			typeString = "ST=";
		} else if (oid.equals("2.5.4.7")) {
			typeString = "L=";
		} else if (oid.equals("2.5.4.10")) {
			typeString = "O=";
		} else if (oid.equals("2.5.4.11")) {
			typeString = "OU=";
		} else if (oid.equals("2.5.4.3")) {
			typeString = "CN=";
		} else if(oid.equals("1.2.840.113549.1.9.1")){
			typeString = "EMAIL=";
		} else if(oid.equals("0.9.2342.19200300.100.1.25")){
			typeString = "DC=";
		}
		else {
			typeString = "?=";
		}
		return typeString;
	}

	/**
	 * Parse the contents.
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {
		// The outer comment opened here is closed last, after the value's comment, keeping begin
		// and end calls balanced.
		istr.beginComment("Reading an AttributeTypeAndValue");
		istr.beginComment("Reading type");
		type.decode(istr);
		// The type comment is built only when level-3 logging is on for this object.
		if (SSLLog.willLog(3, this)) {
			istr.addComment(type.toString() + " " + getTypeString());
		}
		istr.endComment();
		// The tag is only peeked, not consumed, so the chosen string object's decode reads the
		// whole value element itself; tags 20, 28 and 30 are accepted here although the name-based
		// constructor never creates those classes.
		final int tag = istr.peekTag();
		if (tag == 19) {
			value = new ASN1PrintableString();
		} else if (tag == 20) {
			value = new ASN1TeletextString();
		} else if (tag == 22) {
			value = new ASN1IA5String();
		} else if (tag == 28) {
			value = new ASN1UniversalString();
		}else if (tag == 12) {
			value = new UTF8String();
		} else if (tag == 30) {
			value = new ASN1BMPString();
		} else {
			throw new ASN1ParsingException(Resources.getMessage("230") + tag);
		}
		istr.beginComment("Reading value");
		value.decode(istr);
		if (SSLLog.willLog(3, this)) {
			// Simple strings are shown by their text; any other string class falls back to its
			// toString.
			if (value instanceof ASN1SimpleString) {
				istr.addComment("Value: "
						+ ((ASN1SimpleString) value).getString());
			} else {
				istr.addComment("Value: " + value);
			}
		}
		istr.endComment();
		istr.endComment();
	}

	/**
	 * Encode the contents.
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {
		// OID first, then value, matching the order decodeContents reads.
		type.encode(ostr);
		value.encode(ostr);
	}
}
