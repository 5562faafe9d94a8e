package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1SequenceOf;

import java.util.Vector;

/**
 This class implements the ASN.1 type:
 
 <pre>
 ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId

 KeyPurposeId ::= OBJECT IDENTIFIER
 </pre>
 */
public class ExtendedKeyUsage extends ASN1SequenceOf {

	/**
	 * Convenience constructor.
	 */
	public ExtendedKeyUsage() {
		
		// The prototype element tells the decoder to read each item as an OID.
		super(new ASN1OID());
	}

	/**
	 *  Return a Vector of String object identifiers
	 */
	public Vector keyPurposes() {
		
		// Each purpose is added in dotted OID text form, in the order it was encoded.
		Vector purposes = new Vector();
		for(int i=0;i<size();i++) {
			purposes.addElement(getItem(i).toString());
		}
		return purposes;
	}
}
