/*
 * Declares a SetOf constructed with a null element argument.
 */
package com.zalmerix.security.pkcs7;

import com.zalmerix.security.asn1.SetOf;

public class NullSet extends SetOf {
	
	public NullSet() {
		super(null);
	}
	
	

}
