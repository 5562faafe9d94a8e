package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1SequenceOf;

/**
 * Class for basic usage of a sequence of policy qualifiers 
 *
 * PolicyQualifierInfos ::= SEQUENCE OF PolicyQualifierInfo
 */
public class PolicyQualifierInfos extends ASN1SequenceOf {
    /**
     * construct the policy qualifiers
     */
    public PolicyQualifierInfos(){
	// The prototype element tells the sequence what type each decoded item takes.
	super(new com.zalmerix.security.pkix.PolicyQualifierInfo());
    }
}
