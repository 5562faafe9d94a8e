/*
 * Chooses the spec class used to read a key through the JCA key factory. When the
 * JDK_1_3_Compatibility system property is YES, in any letter case, it uses the base behaviour
 * instead.
 */
package com.zalmerix.tls.provider.jce.jdk1_5;

import com.zalmerix.tls.provider.jce.JceKf;

import java.security.Key;
import java.security.PublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class JceKfJDK15 extends JceKf{
	
	public KeySpec getKeySpec(Key key){
		try {
			String compatiblity = System.getProperty("JDK_1_3_Compatibility");
			if(compatiblity != null && compatiblity.equalsIgnoreCase("YES")){
				
				return super.getKeySpec(key);
			}else{	
	            // Public keys yield ECPublicKeySpec, and every other key yields ECPrivateKeySpec.
	            if (key instanceof PublicKey) {
	                return super.jcaKF.getKeySpec(key, ECPublicKeySpec.class);
	            } else {
	                return super.jcaKF.getKeySpec(key, ECPrivateKeySpec.class);
	            }
			}
		} catch (InvalidKeySpecException e) {
			// A key that cannot be converted gives null rather than an exception.
			return null;
		}
	}
}
