/*
 * Models an ASN.1 SEQUENCE holding an integer version, a DistinguishedName and a DsaPublicKeyInfo,
 * read and written in that fixed order through each member's accept call. The no-argument
 * constructor supplies empty members for decodeFrom to fill, while the other constructors set
 * members for encodeTo. Decoding requires a zero version and a reader with nothing left over.
 */
package com.zalmerix.security.keyinfo;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;
import com.zalmerix.security.x509.DistinguishedName;
import com.zalmerix.security.x509.DsaPublicKeyInfo;

/**
 * ASN.1 SEQUENCE of a version (must be 0), a distinguished name and
 * public key info. No trailing data is accepted.
 */
public class AlgorithmIdentifier extends Asn1Sequence {
	
	/**
	 * Starts at zero and is not touched by any constructor, so encodeTo writes version 0 unless
	 * decodeFrom replaced the value.
	 */
	private IntegerValue version = new IntegerValue(IntegerValue.ZERO);
	private DistinguishedName oid;
	private DsaPublicKeyInfo parameters;
	
	public AlgorithmIdentifier() {
		oid = new DistinguishedName();
		parameters = new DsaPublicKeyInfo();
	}
	
	public AlgorithmIdentifier(DistinguishedName oid, DsaPublicKeyInfo parameters) {
		this.oid = oid;
		this.parameters = parameters;
	}
	
	/**
	 * The key bytes and x509 algorithm go into a new DsaPublicKeyInfo, and the string is parsed by
	 * DistinguishedName.
	 */
	public AlgorithmIdentifier(String oid, com.zalmerix.security.x509.AlgorithmIdentifier algorithm, byte[] key) {
		this.oid = new DistinguishedName(oid);
		this.parameters = new DsaPublicKeyInfo(algorithm, key);
	}
	
	public DistinguishedName getOid() {
		return oid;
	}
	
	public DsaPublicKeyInfo getParameters() {
		return parameters;
	}
	
	public void decodeFrom(DERReader source) throws Asn1Exception {
		version.accept(source);
		oid.accept(source);
		parameters.accept(source);
		
		// The version is checked only after all three members are read, so a nonzero version still
		// consumes the whole sequence before failing. The end check that follows then rejects any
		// trailing element with an Asn1Exception.
		if(!version.getValue().equals(IntegerValue.ZERO)) {
			throw new Asn1Exception(Resources.getMessage("219"));
		}
		if(!source.atEnd()) {
			throw new Asn1Exception(Resources.getMessage("220"));
		}
	
	}
	
	public void encodeTo(Asn1Visitor dest) throws EncodeException {
		version.accept(dest);
		oid.accept(dest);
		parameters.accept(dest);
	}
	
	
}
