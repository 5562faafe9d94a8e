/*
 * Declares a SetOf constructed with an x509 AlgorithmIdentifier as its element argument.
 */
package com.zalmerix.security.pkcs7;

import com.zalmerix.security.asn1.SetOf;
import com.zalmerix.security.x509.AlgorithmIdentifier;

public class DigestAlgorithmSet extends SetOf {
	
	public DigestAlgorithmSet() {
		super(new AlgorithmIdentifier());
	}
	
	

}
