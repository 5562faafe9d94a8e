package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1SequenceOf;

/**
 * PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF SEQUENCE { issuerDomainPolicy
 * CertPolicyId, subjectDomainPolicy CertPolicyId }
 * 
 */
public class PolicyMappings extends ASN1SequenceOf {

	/**
	 * PolicyMappings constructor
	 */
	public PolicyMappings() {
		// Each mapping is decoded as an IssuerSubjectDomainPolicy.
		super(new IssuerSubjectDomainPolicy());
	}

}
