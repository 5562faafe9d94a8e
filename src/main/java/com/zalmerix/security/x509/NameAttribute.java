/*
 * Pairs an attribute OID with a string value and converts between DER, short type names and
 * "TYPE=value" text. The convenience constructor maps a type keyword to an OID and a fixed string
 * class. Decode instead reads the OID and picks the string class from the value's tag, accepting
 * five string types. getTypePrefix maps the OID back to the prefix that toString puts before the
 * value.
 */
package com.zalmerix.security.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.BmpString;
import com.zalmerix.security.asn1.DecodeException;
import com.zalmerix.security.asn1.DerInput;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.Ia5String;
import com.zalmerix.security.asn1.ObjectIdentifier;
import com.zalmerix.security.asn1.PrintableString;
import com.zalmerix.security.asn1.Sequence;
import com.zalmerix.security.asn1.TeletexString;
import com.zalmerix.security.asn1.Utf8String;
import com.zalmerix.security.asn1.Utf8StringValue;

/**
 * Attribute field in an X.501 Name.
 */
public class NameAttribute extends Sequence
{

	////////////////////////////////////////////////////////////////////
	//
	// M E M B E R   V A R I A B L E S
	//
	////////////////////////////////////////////////////////////////////

	private ObjectIdentifier oid;
	/**
	 * Holds one of several string subclasses, chosen by the convenience constructor or by decode;
	 * it is null after the no-argument constructor until decode runs.
	 */
	private Utf8String value;
	

	public NameAttribute()
	{
		oid = new ObjectIdentifier();
		value = null;
	}


	/**
	 * Convenience constructor. Does quick mapping from types C, ST, L, O, OU, CN, EMAIL and DC.
	 */
	public NameAttribute(String type, String value_)
	{
		String oidStr = null;
		if ("C".equalsIgnoreCase(type) ||"COUNTRY".equalsIgnoreCase(type))
		{
			value = new PrintableString();
			oidStr = "2.5.4.6";
		}
		else if ("ST".equalsIgnoreCase(type) ||"STATE".equalsIgnoreCase(type))
		{
			value = new PrintableString();
			oidStr = "2.5.4.8";
		}
		else if ("L".equalsIgnoreCase(type) ||"LOCATION".equalsIgnoreCase(type))
		{
			value = new PrintableString();
			oidStr = "2.5.4.7";
		}
		else if ("O".equalsIgnoreCase(type) ||"ORGANIZATION".equalsIgnoreCase(type))
		{
			value = new TeletexString();
			oidStr = "2.5.4.10";
		}
		else if ("OU".equalsIgnoreCase(type) ||"ORGANIZATIONAL UNIT".equalsIgnoreCase(type))
		{
			value = new TeletexString();
			oidStr = "2.5.4.11";
		}
		else if ("CN".equalsIgnoreCase(type) ||"COMMON NAME".equalsIgnoreCase(type))
		{
			value = new TeletexString();
			oidStr = "2.5.4.3";
		}
		else if ("EMAIL".equalsIgnoreCase(type))
		{
			value = new Ia5String();
			oidStr = "1.2.840.113549.1.9.1";
		}
		else if ("DC".equalsIgnoreCase(type))
		{
			value = new Ia5String();
			oidStr = "0.9.2342.19200300.100.1.25";
		}
		else
		{
			// Any other keyword lands here, including a null type, since equalsIgnoreCase returns
			// false for a null argument.
			throw new IllegalArgumentException("Unknown attribute type: " + type);
		}
		// The value is set before the OID so the string type chosen above holds it.
		value.setValue(value_);
		oid = new ObjectIdentifier(oidStr);
	}

	////////////////////////////////////////////////////////////////////
	//
	// A C C E S S O R S
	//
	////////////////////////////////////////////////////////////////////

	
	public ObjectIdentifier getOid() { return oid; }
	

	public Utf8String getValue() { return value; }

	
	/**
	 * Delegates to the held value, so the attribute must have been built by the convenience
	 * constructor or decoded first.
	 */
	public String getValueString() { return value.getString(); }

	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Joins prefix and value with no quoting or escaping; for example, the common name Example
		// gives "CN=Example".
		sb.append(getTypePrefix()).append(getValueString());
		return sb.toString();
	}
	
	
	public String getTypePrefix()
	{
		String prefix = null;
		String oidStr = oid.toString();
		// Reverses the constructor's mapping by exact OID string; a decoded OID outside that set
		// gets "?=".
		if (oidStr.equals("2.5.4.6")) prefix = "C=";
		else if (oidStr.equals("2.5.4.8")) prefix = "ST=";
		else if (oidStr.equals("2.5.4.7")) prefix = "L=";
		else if (oidStr.equals("2.5.4.10")) prefix = "O=";
		else if (oidStr.equals("2.5.4.11")) prefix = "OU=";
		else if (oidStr.equals("2.5.4.3")) prefix = "CN=";
		else if (oidStr.equals("1.2.840.113549.1.9.1")) prefix = "EMAIL=";
		else if (oidStr.equals("0.9.2342.19200300.100.1.25")) prefix = "DC=";
		else prefix = "?=";
		return prefix;
	}
	
	
	////////////////////////////////////////////////////////////////////
	//
	// C O D E C
	//
	////////////////////////////////////////////////////////////////////

	
	protected void decode(DerInput in) throws DecodeException
	{
		oid.accept(in);
		// The string type comes from the peeked tag, not from the OID, so any of the five types is
		// accepted for any attribute.
		int tag = in.peekTag();
		if (tag == 19)			// PrintableString
			value = new PrintableString();
		else if (tag == 20)		// TeletexString
			value = new TeletexString();
		else if (tag == 22)		// IA5String
			value = new Ia5String();
		else if (tag == 12)		// UTF8String
			value = new Utf8StringValue();
		else if (tag == 30)		// BMPString
			value = new BmpString();
		else
			throw new DecodeException(Resources.getMessage("230")+tag);
		// Reached only with a known tag; any other tag has already thrown with a message ending in
		// the tag number, such as 4 for an OCTET STRING.
		value.accept(in);
	}


	/**
	 * Writes the OID and then the value, the same order decode reads them.
	 */
	protected void encode(Asn1Visitor out) throws EncodeException
	{
		oid.accept(out);
		value.accept(out);
	}

}
