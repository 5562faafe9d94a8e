/*
 * Wraps a single Certificate2 as a constructed ASN.1 value, passing decoding and encoding straight
 * through to it.
 */
package com.zalmerix.security.pkcs7;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.ConstructedValue;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.x509.Certificate2;

public class CertificateEntry extends ConstructedValue {
	private Certificate2 certificate;
	
	public CertificateEntry() {
		certificate = new Certificate2();
	}

	/**
	 * Uses the wrapped certificate's tag as this value's default tag rather than a tag of its own.
	 */
	public byte defaultTag() {
		return certificate.getTag();
	}
	
	public Certificate2 getCertificate() {
		return certificate;
	}

	protected void decodeFrom(DERReader source) throws Asn1Exception {
		certificate.accept(source);
	}

	protected void encodeTo(Asn1Visitor dest) throws EncodeException {
		certificate.accept(dest);
	}
	
	

}
