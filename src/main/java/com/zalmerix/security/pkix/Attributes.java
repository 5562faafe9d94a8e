/*
 * Set-of container; the caller supplies the element prototype to ASN1SetOf.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1SetOf;
import com.zalmerix.security.asn1.ASN1Type;

public class Attributes extends ASN1SetOf {

	public Attributes(ASN1Type obj) {
		super(obj);
	}
}
