package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1SequenceOf;

/**
 * PolicyInformation ::= SEQUENCE { policyIdentifier CertPolicyId,
 * policyQualifiers SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo
 * 
 */
public class PolicyInformation extends ASN1Sequence {
	/**
	 * The OID that stands for any policy; compare with it rather than building a new one.
	 */
	public static final ASN1OID ANY_POLICY = new ASN1OID("2.5.29.32.0");

    /**
     * Used to hold the certPolicyID as an ASN1OID. 
     */
	public ASN1OID certPolicyID;

	/**
	 * Used to hold the policyQualifierInfos as a sequence of
	 * PolicyQualifierInfo.
	 */
	private ASN1SequenceOf policyQualifierInfos;

	public PolicyInformation() {
		certPolicyID = null;
		policyQualifierInfos = null;

	}
	
	/**
	 * Used for creating a PolicyInformation.
	 */
	public PolicyInformation(String oidString) {
        certPolicyID = new ASN1OID(oidString);
		policyQualifierInfos = null;
	}


	public ASN1OID getCertificatePolicyID() {
		return certPolicyID;
	}

	/**
	 * Returns the PolicyQualifierInfo at the specified index.
	 * @param index the index of the PolicyQualifierInfo you are interested in.
	 * @return the PolicyQualifierInfo at the specified index.
	 */
	public PolicyQualifierInfo getPolicyQualifierInfo(int index) {
		PolicyQualifierInfo policyQualifierInfo = null;
		if (policyQualifierInfos != null) {
			int size = policyQualifierInfos.size();
			// An index past the end, or a missing qualifier list, gives null; a negative index is
			// not guarded.
			if (size > index) {
				policyQualifierInfo = (PolicyQualifierInfo) policyQualifierInfos
						.getItem(index);
			}
		}
		return policyQualifierInfo;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalmerix.security.asn1.ASN1Sequence#decodeContents
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {
		// A fresh OID is built on each decode.
		certPolicyID = new ASN1OID();
		certPolicyID.decode(istr);
		// 16 is the universal SEQUENCE tag of the optional qualifiers
		if (istr.peekTag() == 16) {
			policyQualifierInfos = new PolicyQualifierInfos();

			policyQualifierInfos.decode(istr);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalmerix.security.asn1.ASN1Sequence#encodeContents
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {
		certPolicyID.encode(ostr);
		if (policyQualifierInfos != null) {
			policyQualifierInfos.encode(ostr);
		}

	}

}
