package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1SequenceOf;

/**
 This implements the ASN.1 definition:
 
 <pre>
 CertificatePoliciesSyntax ::= 
       SEQUENCE SIZE (1..MAX) OF PolicyInformation

 PolicyInformation ::= SEQUENCE {
      policyIdentifier   CertPolicyId,
      policyQualifiers   SEQUENCE SIZE (1..MAX) OF
              PolicyQualifierInfo OPTIONAL }

 CertPolicyId ::= OBJECT IDENTIFIER

 PolicyQualifierInfo ::= SEQUENCE {
      policyQualifierId  PolicyQualifierId,
      qualifier          ANY DEFINED BY policyQualifierId }

 -- policyQualifierIds for Internet policy qualifiers

 id-qt          OBJECT IDENTIFIER ::=  { id-pkix 2 }
 id-qt-cps      OBJECT IDENTIFIER ::=  { id-qt 1 }
 id-qt-unotice  OBJECT IDENTIFIER ::=  { id-qt 2 }

 PolicyQualifierId ::=
      OBJECT IDENTIFIER ( id-qt-cps | id-qt-unotice )

 Qualifier ::= CHOICE {
      cPSuri           CPSuri,
      userNotice       UserNotice }

 CPSuri ::= IA5String

 UserNotice ::= SEQUENCE {
      noticeRef        NoticeReference OPTIONAL,
      explicitText     DisplayText OPTIONAL}

 NoticeReference ::= SEQUENCE {
      organization     DisplayText,
      noticeNumbers    SEQUENCE OF INTEGER }

 DisplayText ::= CHOICE {
      visibleString    VisibleString  (SIZE (1..200)),
      bmpString        BMPString      (SIZE (1..200)),
      utf8String       UTF8String     (SIZE (1..200)) }
 </pre>
 
 */
public class CertificatePolicies extends ASN1SequenceOf {

	/**
	 * Default constructor needed for ASN.1 decoding
	 */
	public CertificatePolicies() {
		
		// The prototype element tells the decoder to read each item as a PolicyInformation.
		super(new PolicyInformation());
	}

	/**
	 * This method returns a single PolicyInformation object from 
	 * this CertificatePolicies object.
	 * 
	 * @param index index of the policy
	 * @return PolicyInformation, or null if the index is out of range
	 */
	public PolicyInformation getPolicy(int index) {

		PolicyInformation policyInfo = null;
		int size = size();

		// A negative index passes this check and is handed to getItem.
		if (size > index) {
			policyInfo = (PolicyInformation) getItem(index);
		}
		return policyInfo;
	}

}
