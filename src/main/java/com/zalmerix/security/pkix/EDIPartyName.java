/*
 * Holds an EDI party name made of an optional name assigner and a required party name, both
 * directory strings under explicit tags built from 0 and 1. getString joins them with "-" when the
 * assigner is present.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1Tag;

/**
 * <pre>
 * EDIPartyName ::= SEQUENCE {
 *      nameAssigner            [0]     DirectoryString OPTIONAL,
 *      partyName               [1]     DirectoryString }
 * </pre>
 */
public class EDIPartyName extends ASN1Sequence {

	public final static byte NAME_ASSIGNER = ASN1Tag
			.getExplicitTag((byte) 0);

	public final static byte PARTY_NAME = ASN1Tag.getExplicitTag((byte) 1);

	private DirectoryString nameAssigner = null;

	private DirectoryString partyName = null;
	
	public EDIPartyName() {
		
		nameAssigner = null;
		// Pre-built so decodeContents can set its explicit tag and decode into it; nameAssigner is
		// created only if its tag appears.
		partyName = new DirectoryString();
	}

	/**
	 * Constructor
	 */
	public EDIPartyName(String nameAssigner, byte nameStringTag,
			String partyName, byte partyStringTag) throws ASN1ParsingException {

		// nameStringTag is ignored when nameAssigner is null.
		this.partyName = new DirectoryString(partyName, partyStringTag);
		if (nameAssigner != null) {
			this.nameAssigner = new DirectoryString(nameAssigner, nameStringTag);
		}
	}

	/**
	 * Convert to string
	 */
	public String getString() {

		if (nameAssigner != null) {
			return nameAssigner.getString() + "-" + partyName.getString();
		} else {
			return partyName.getString();
		}
	}

	/**
	 * Decode this object.
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {

		// The first tag decides the layout: party name alone, or assigner followed by party name;
		// any other tag throws.
		final byte tempTag = (byte) istr.peekTag();

		if (tempTag == PARTY_NAME) {
			// The explicit tag is set before decode so the string is read inside its tagged
			// wrapper.
			partyName.setExplicitTag(PARTY_NAME);
			partyName.decode(istr);

		} else if (tempTag == NAME_ASSIGNER) {
			nameAssigner = new DirectoryString();
			nameAssigner.setExplicitTag(NAME_ASSIGNER);
			nameAssigner.decode(istr);

			partyName.setExplicitTag(PARTY_NAME);
			partyName.decode(istr);
		} else {
			throw new ASN1ParsingException(
					"Unsupported tag during parsing EDIPartyName");
		}

	}

	/**
	 * Encode the contents.
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {

		if (nameAssigner != null) {
			nameAssigner.encode(ostr);
		}
		partyName.encode(ostr);
	}
}
