/*
 * Declares a SetOf constructed with a CertificateEntry as its element argument.
 */
package com.zalmerix.security.pkcs7;

import com.zalmerix.security.asn1.SetOf;

public class SignedDataSet extends SetOf {
	
	public SignedDataSet() {
		super(new CertificateEntry());
	}

}
