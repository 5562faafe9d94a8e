package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1Tag;

import java.math.BigInteger;

/**
 * PolicyConstraints ::= SEQUENCE { requireExplicitPolicy [0] INTEGER,
 * inhibitPolicyMapping [1] INTEGER }
 * 
 */
public class PolicyConstraints extends ASN1Sequence {

	public static final byte REQUIRE_EXPLICIT_POLICY = ASN1Tag
			.getExplicitTag((byte) 0);

	public static final byte INHIBIT_POLICY_MAPPING = ASN1Tag
			.getExplicitTag((byte) 1);

	/**
	 * Zero is the value held for an absent field.
	 */
	public static final BigInteger NO_CERTS = BigInteger.ZERO;

	/**
	 * Record whether requireExplicitPolicy and inhibitPolicyMapping were present.
	 */
	private boolean requireExplicitPolicyPresent = false;
	private boolean inhibitPolicyMappingPresent = false;

	/**
	 * Used to hold the requireExplicitPolicy as an ASN1Integer.
	 */
	private ASN1Integer requireExplicitPolicy = new ASN1Integer(NO_CERTS);

	/**
	 * Used to hold the inhibitPolicyMapping as an ASN1Integer.
	 */
	private ASN1Integer inhibitPolicyMapping = new ASN1Integer(NO_CERTS);

	public int getRequireExplicitPolicy() {
		// intValue keeps only the low 32 bits of larger values.
		return requireExplicitPolicy.toBigInteger().intValue();
	}

	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping.toBigInteger().intValue();
	}
	
	/**
	 * Returns true if requireExplicitPolicy was present.
	 */
	public boolean hasRequireExplicitPolicy() {
		return requireExplicitPolicyPresent;
	}

	public boolean hasInhibitPolicyMapping() {
		return inhibitPolicyMappingPresent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalmerix.security.asn1.ASN1Sequence#decodeContents(com.zalmerix.security.asn1.ASN1InputStream)
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {
		byte tempTag;
		// Records whether the first field was present, since both fields may not be absent
		// together.
		boolean needOne = false;

		tempTag = (byte) istr.peekTag();
		if (tempTag == REQUIRE_EXPLICIT_POLICY) {
			requireExplicitPolicy.setExplicitTag(REQUIRE_EXPLICIT_POLICY);
			requireExplicitPolicy.decode(istr);
			needOne = true;
			requireExplicitPolicyPresent = true;
		} else {
			// A fresh object is built for an absent field, so a value from an earlier decode does
			// not remain.
			requireExplicitPolicy = new ASN1Integer(NO_CERTS);
			requireExplicitPolicyPresent = false;
		}
		tempTag = (byte) istr.peekTag();
		if (tempTag == INHIBIT_POLICY_MAPPING) {
			inhibitPolicyMapping.setExplicitTag(INHIBIT_POLICY_MAPPING);
			inhibitPolicyMapping.decode(istr);
			inhibitPolicyMappingPresent = true;
		} else {
			if (!needOne) {
				// Both fields absent makes an empty sequence, which is rejected.
				throw new ASN1ParsingException(
						"Policy Constraints cannot be empty.");
			} else {
				inhibitPolicyMapping = new ASN1Integer(NO_CERTS);
				inhibitPolicyMappingPresent = false;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zalmerix.security.asn1.ASN1Sequence#encodeContents(com.zalmerix.security.asn1.ASN1OutputStream)
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {
		// An absent field is left out, while a decoded explicit 0 is written back.
		if (requireExplicitPolicyPresent) {
			requireExplicitPolicy.setExplicitTag(REQUIRE_EXPLICIT_POLICY);
			requireExplicitPolicy.encode(ostr);
		}
		if (inhibitPolicyMappingPresent) {
			inhibitPolicyMapping.setExplicitTag(INHIBIT_POLICY_MAPPING);
			inhibitPolicyMapping.encode(ostr);
		}

	}

}
