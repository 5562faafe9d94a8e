package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1Boolean;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
 * Basic constraints
 * <pre>
 * BasicConstraints ::= SEQUENCE {
 *      cA                      BOOLEAN DEFAULT FALSE,
 *      pathLenConstraint       INTEGER (0..MAX) OPTIONAL 
 * }
 * </pre>
 */
public class BasicConstraints extends ASN1Sequence {

	public static final boolean CA_DEFAULT = false;

	private ASN1Boolean cA = new ASN1Boolean(CA_DEFAULT);
	private ASN1Integer pathLen = null;

	/**
	 Returns true if this certificate is a CA certificate.
	 */
	public boolean isCA() {

		return cA.toBoolean();
	}

	/**
	 Returns the pathlen constraint.
	 @return the pathlen constraint or Integer.MAX_VALUE if no path length was
	 specified.
	 */
	public int getPathLen() {

		// With no constraint the result is Integer.MAX_VALUE, so a path length check never limits
		// depth.
		if(pathLen == null) return Integer.MAX_VALUE;
		// Large values are cut down by intValue, so they can wrap to a negative number.
		return pathLen.toBigInteger().intValue();
	}

	/**
	 Returns true if this certificate has a path length constraint.
	 */
	public boolean hasPathLen() {

		return pathLen != null;
	}

	/**
	 * Parse the contents.
	 */
	protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {

		// tag 1 is BOOLEAN, tag 2 is INTEGER
		if(istr.peekTag()==1)
			cA.decode(istr);
		else 
			cA = new ASN1Boolean(CA_DEFAULT);
		// The INTEGER is optional, so pathLen stays null when the next tag is not 2.
		if(istr.peekTag()==2) {
			pathLen = new ASN1Integer();
			pathLen.decode(istr);
		}
	}

	/**
	 * Encode the contents.
	 */
	protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {

		// cA is written only when true, because a FALSE equal to the DEFAULT is left out of the
		// encoding.
		if(cA.toBoolean())
			cA.encode(ostr);
		if(pathLen != null)
			pathLen.encode(ostr);
	}
}
