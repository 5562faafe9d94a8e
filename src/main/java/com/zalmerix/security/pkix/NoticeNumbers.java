/*
 * A SEQUENCE OF INTEGER whose elements are typed by the ASN1Integer handed to the superclass.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1SequenceOf;

/**
 * NoticeNumbers ::= SEQUENCE OF INTEGER
 * 
 */
public class NoticeNumbers extends ASN1SequenceOf {
	public NoticeNumbers() {
		super(new ASN1Integer());
	}
}
