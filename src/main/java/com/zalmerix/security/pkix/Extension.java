package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1Boolean;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
 An extension:
 <pre>
     Extension  ::=  SEQUENCE  {
        extnID      OBJECT IDENTIFIER,
        critical    BOOLEAN DEFAULT FALSE,
        extnValue   OCTET STRING  }
 </pre>
 */
public class Extension extends ASN1Sequence {

	public static final boolean CRITICAL_DEFAULT = false;

	/**
	 Extension type.
	 */
	private ASN1OID extOid = new ASN1OID();

	/**
	 Critical flag.
	 */
	private ASN1Boolean critical = new ASN1Boolean(CRITICAL_DEFAULT);

	/**
	 Value of the extension. We read in the octet string.
	 */
	private ASN1OctetString extValue = new ASN1OctetString();

	/**
	 Return the oid of this extension.
	 */
	public ASN1OID getOID() {

		return extOid;
	}

	/**
	 Return true if this extension is critical.
	 */
	public boolean isCritical() {

		return critical.toBoolean();
	}

	/**
	 Return the value of this extension as a byte array. <B>The extension must
	 be parsed out.</B>
	 */
	public byte[] getValue() {

		// Returns the OCTET STRING contents, which are the undecoded encoding of the extension
		// value.
		return extValue.toByteArray();
	}

	/**
	 * Parse the contents.
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {

		istr.beginComment("Reading Extension");
		extOid.decode(istr);
		istr.addComment("Checking for critical flag");
		// The BOOLEAN is optional; when the next tag is not a BOOLEAN it takes the DEFAULT false.
		if (istr.peekTag() == critical.tag()) {
			istr.beginComment("Reading critical flag");
			critical.decode(istr);
			istr.endComment();
		} else {
			istr.addComment("Using default");
			critical = new ASN1Boolean(CRITICAL_DEFAULT);
		}
		istr.beginComment("Reading extension value");
		extValue.decode(istr);
		istr.endComment();
		istr.endComment();
	}

	/**
	 * Encode the contents.
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {

		extOid.encode(ostr);
		// critical is written only when true, since FALSE is the DEFAULT and is left out of the
		// encoding.
		if (isCritical()) {
			critical.encode(ostr);
		}
		extValue.encode(ostr);
	}
}
