package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
 * Implements the PolicyQualifierInfo element of the x509 certificate 
 * extensions
 *
 * PolicyQualifierInfo ::= SEQUENCE {
 *      policyQualifierId  PolicyQualifierId,
 *      qualifier          ANY DEFINED BY policyQualifierId }
 *
 * id-qt          OBJECT IDENTIFIER ::=  {  id-pkix  2 }
 * id-qt-cps          OBJECT IDENTIFIER ::=  { id-qt 1 }
 * id-qt-unotice          OBJECT IDENTIFIER ::=  { id-qt 2 }
 */
public class PolicyQualifierInfo extends ASN1Sequence {

    // statics
    public static final ASN1OID ID_QT_CPS = new ASN1OID("1.3.6.1.5.5.7.2.1");
    public static final ASN1OID ID_QT_UNOTICE =
			new ASN1OID("1.3.6.1.5.5.7.2.2");

    // instance vars
    private ASN1OID policyQualifierID;
    private PolicyQualifier qualifier = null;

    /**
     * constructor.
     */
    public PolicyQualifierInfo(){
	super();
	this.policyQualifierID = null;
	this.qualifier = null;
    }

    /** 
     * returns the policyQualifierID.
     */
    public ASN1OID getPolicyQualifierID() {
	return this.policyQualifierID;
    }

    /**
     * return the policy qualifier
     */
    public PolicyQualifier getPolicyQualifier(){
	return this.qualifier;
    }

    /**
     * decode the policy qualifier id and the qualifier
     */
    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
	// The identifier is decoded first because it is the first element of the SEQUENCE; the
	// qualifier follows it in the stream.
	this.policyQualifierID = new ASN1OID();
	this.policyQualifierID.decode(istr);
	// The qualifier is always decoded as a PolicyQualifier, whatever the identifier says; a fresh
	// instance replaces any value from an earlier decode.
	this.qualifier = new PolicyQualifier();
	this.qualifier.decode(istr);
    }

    /**
     * Both fields must be set by a prior decode; on a default-constructed object they are null and
     * encoding fails.
     */
    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
	this.policyQualifierID.encode(ostr);
	this.qualifier.encode(ostr);
    }
}
