/*
 * Models an X.509 GeneralName CHOICE. decodeContents peeks the next tag, builds the one member
 * matching that context tag, decodes it and records the tag in generalNameTag. getGeneralName and
 * encodeContents then check the member fields in the same fixed order and act on the first
 * non-null one, so each instance is expected to hold a single member. IP addresses are rendered as
 * text by ipAddrToString, and an X400 address keeps only its tag and is reported as unsupported.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1Choice;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1IA5String;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Tag;

/**
 * GeneralName ::= CHOICE {
 * otherName [0] OtherName,
 * rfc822Name [1] IA5String,
 * dNSNAme [2] IA5String,
 * x400Address [3] ORAddress,
 * directoryName [4] Name,
 * ediPartyName[5],
 * uniformResourceIdentifier [6] IA5String,
 * iPAddress [7] OCTET STRING,
 * registeredID [8] OID
 * }
 * 
 * OtherName ::= SEQUENCE {
 * type-id OBJECT IDENTIFIER,
 * value [0] EXPLICIT ANY DEFINED BY type-id
 * }
 * 
 * EDIPartyName ::= SEQUENCE {
 * nameAssigner [0] DirectoryString OPTIONAL,
 * partyName [1] DirectoryString
 * }
 * 
 */
public class GeneralName extends ASN1Choice {
	/**
	 * Tag of the chosen member, returned by typeTag. getGeneralName reads it to recognise an X400
	 * address, which has no field of its own.
	 */
	private byte generalNameTag;

	/**
	 * getGeneralName puts one of these prefixes before a colon and the member's text, so a dNSName
	 * comes out as DNS: followed by the host string.
	 */
	public static final String OTHER_NAME_PREFIX = "Other";
    public static final String RFC822_NAME_PREFIX = "Mail";
    public static final String DNS_NAME_PREFIX = "DNS";
    public static final String X400_NAME_PREFIX = "X400";
    public static final String DIRECTORY_NAME_PREFIX = "Directory";
    public static final String EDI_NAME_PREFIX = "EDI";
    public static final String URI_NAME_PREFIX = "URI";
    public static final String IP_ADDRESS_PREFIX = "IP";
    public static final String REGISTERED_ID_PREFIX = "RegisteredID";
    

	/**
	 * Context tags [0] to [8] in CHOICE order; decodeContents compares the peeked tag against each
	 * of them in turn.
	 */
	public static final byte OTHER_NAME = ASN1Tag.getExplicitTag((byte) 0);
	public static final byte RFC822_NAME = ASN1Tag.getExplicitTag((byte) 1);
	public static final byte DNS_NAME = ASN1Tag.getExplicitTag((byte) 2);
	public static final byte X400_ADDRESS = ASN1Tag.getExplicitTag((byte) 3);
	public static final byte DIRECTORY_NAME = ASN1Tag.getExplicitTag((byte) 4);
	public static final byte EDIPARTY_NAME = ASN1Tag.getExplicitTag((byte) 5);
	public static final byte URI_NAME = ASN1Tag.getExplicitTag((byte) 6);
	public static final byte IP_ADDRESS = ASN1Tag.getExplicitTag((byte) 7);
	public static final byte REGISTERED_ID = ASN1Tag.getExplicitTag((byte) 8);

	private OtherName otherName = null;
	private ASN1IA5String rfc822Name = null;
	private ASN1IA5String dNSName = null;
	private Name directoryName = null;
	private EDIPartyName ediPartyName = null;
	private ASN1IA5String uniformResourceIdentifier = null;
	private ASN1OctetString iPAddress = null;
	private ASN1OID registeredID = null;

	public GeneralName() {
		// Starts from tag number 100, outside the 0 to 8 numbers of the choices, until
		// decodeContents overwrites it.
		generalNameTag = ASN1Tag.getExplicitTag((byte) 100);
	}

    /**
     * Returns the name
     * @return the Name
     */
    public String getGeneralName() {
        // Checks members in declaration order and returns the first one set as prefix, colon and
        // value. With no member set and no X400 tag recorded, the result is null.
        if (otherName != null) {
        	return OTHER_NAME_PREFIX + ":" + otherName.getString();
        }
        if (rfc822Name != null) {
        	return RFC822_NAME_PREFIX + ":" + rfc822Name.getString();
        }
        if (dNSName != null) {
        	return DNS_NAME_PREFIX + ":" + dNSName.getString();
        }
        if (directoryName != null) {
        	return DIRECTORY_NAME_PREFIX + ":" + directoryName.toString();
        }
        if (ediPartyName != null) {
        	return EDI_NAME_PREFIX + ":" + ediPartyName.getString();
        }
        if (uniformResourceIdentifier != null) {
        	return URI_NAME_PREFIX + ":" + uniformResourceIdentifier.getString();
        }
        if (iPAddress != null) {
        	// The raw address octets are formatted by ipAddrToString, so four bytes give a dotted
        	// form such as 192.168.0.1.
        	return IP_ADDRESS_PREFIX + ":" + ipAddrToString(iPAddress.toByteArray());
        }
        if (registeredID != null) {
        	return REGISTERED_ID_PREFIX + ":" + registeredID.toString();
        }
        if (generalNameTag == X400_ADDRESS) {
        	return X400_NAME_PREFIX + " is not supported!";
        }
       return null;
    }
    
	/* (non-Javadoc)
	 * 
	 * Selects the choice by the next tag in the stream and decodes it.
	 * An X400 address is only recorded by its tag; an unknown tag
	 * raises an ASN1ParsingException.
	 * @see com.zalmerix.security.asn1.ASN1ParseElement#decodeContents(com.zalmerix.security.asn1.ASN1InputStream)
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {
		// The tag is taken before any member decodes and is kept as the chosen tag; the later
		// branches compare a fresh peekTag with the same value.
		generalNameTag = (byte) istr.peekTag();
		if (generalNameTag == OTHER_NAME) {
			otherName = new OtherName();
			// Each member is given the context tag it was selected by, so its decode expects that
			// tag in place of its universal one.
			otherName.setTag(OTHER_NAME);
			otherName.decode(istr);
		} else if (generalNameTag == RFC822_NAME) {
			rfc822Name = new ASN1IA5String();
			rfc822Name.setTag(RFC822_NAME);
			rfc822Name.decode(istr);
		} else if (generalNameTag == DNS_NAME) {
			dNSName = new ASN1IA5String();
			dNSName.setTag(DNS_NAME);
			dNSName.decode(istr);
		} else if (istr.peekTag() == X400_ADDRESS) {
			generalNameTag = X400_ADDRESS;
			// We do not support X400 at this time.
		} else if (istr.peekTag() == DIRECTORY_NAME) {
			directoryName = new Name();
			// Name is itself a CHOICE, which ASN.1 requires to be tagged explicitly, so this
			// member uses setExplicitTag where the others use setTag.
			directoryName.setExplicitTag(DIRECTORY_NAME);
			directoryName.decode(istr);
		} else if (istr.peekTag() == EDIPARTY_NAME) {
			ediPartyName = new EDIPartyName();
			ediPartyName.setTag(EDIPARTY_NAME);
			ediPartyName.decode(istr);
		} else if (istr.peekTag() == URI_NAME) {
			uniformResourceIdentifier = new ASN1IA5String();
			uniformResourceIdentifier.setTag(URI_NAME);
			uniformResourceIdentifier.decode(istr);
		} else if (istr.peekTag() == IP_ADDRESS) {
			iPAddress = new ASN1OctetString();
			iPAddress.setTag(IP_ADDRESS);
			iPAddress.decode(istr);
		} else if (istr.peekTag() == REGISTERED_ID) {
			registeredID = new ASN1OID();
			registeredID.setTag(REGISTERED_ID);
			registeredID.decode(istr);
		} else {
			throw new ASN1ParsingException(
					"Unsupported tag druing parsing GeneralName");
		}

	}

	/* (non-Javadoc)
	 * @see com.zalmerix.security.asn1.ASN1ParseElement#encodeContents(com.zalmerix.security.asn1.ASN1OutputStream)
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {
		// Writes only the first non-null member, in the same order getGeneralName checks. Each
		// member already carries the context tag set while decoding.
		if (otherName != null) {
			otherName.encode(ostr);
		} else if (rfc822Name != null) {
			rfc822Name.encode(ostr);
		} else if (dNSName != null) {
			dNSName.encode(ostr);
		} else if (directoryName != null) {
			directoryName.encode(ostr);
		} else if (ediPartyName != null) {
			ediPartyName.encode(ostr);
		} else if (uniformResourceIdentifier != null) {
			uniformResourceIdentifier.encode(ostr);
		} else if (iPAddress != null) {
			iPAddress.encode(ostr);
		} else if (registeredID != null) {
			registeredID.encode(ostr);
		}

	}

	public byte typeTag() {
		return generalNameTag;
	}
	
	private static String ipAddrToString(byte[] addr) {
		if (addr == null) {
			return null;
		}
		StringBuffer as = new StringBuffer();
		char sep = ((addr.length == 16) ? ':' : '.');
		for (int idx=0; idx < addr.length; idx++) {
			as.append(addr[idx]&0xFF).append(sep);
		}
		// Drops the trailing separator. An empty array skips this step and yields an empty string.
		if (as.length() > 0) {
			as.setLength(as.length()-1);
		}
		return (as.toString());
	}

}
