/*
 * Picks a KeyCodec subclass from the algorithm name. RSA, DSA and DH map straight to their codecs.
 * Any name starting with EC, ECMQV included, goes through a choice that depends on the installed
 * ECDSA key factory, the Java version and a compatibility property. Unknown algorithms end in
 * InvalidParameterException.
 */
package com.zalmerix.tls.provider.codec;

import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.kf.ECCpresso_ECKeyFactory;
import com.zalmerix.tls.util.SSLLog;

import java.lang.reflect.Constructor;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;

public class KeyCodecManager {
	public static final int ENCODE = 0;
	public static final int DECODE = 1;
	
	public static final boolean PUBLIC_KEY = true;
	public static final boolean PRIVATE_KEY = false;			
	
	public static final String X509 = "X509";
	public static final String PKCS8 = "PKCS8";
	public static final String PKCS1 = "PKCS1";
	public static final String SSL = "SSL";
	public static final String OPENSSL = "OPENSSL";

	public static final String RSA = "RSA";
	public static final String DSA = "DSA";
	public static final String DH = "DH";
	public static final String ECC = "EC";
	public static final String ECMQV = "ECMQV";

	
	public static KeyCodec getCodec(
					Class keySpecClass, 
					boolean isPublicKey,
					String alg,
					int op,
					String format, 
					boolean preferCompressed) {
		
		// Null is returned only when both are null; a class with a null alg falls through to the
		// final exception.
		if (keySpecClass == null && alg == null)
			return null;

		if (alg!= null && alg.equals(RSA))
			return new RSAKeyCodec(format, isPublicKey);			

		if (alg!= null && alg.equals(DSA))
			return new DSAKeyCodec(format, isPublicKey);	

		// The startsWith test means names such as ECDH or "EC;curve" all take this branch.
		if (alg!= null &&
			alg.startsWith(ECC)) {
			try{
				// an optional curve name follows the algorithm after ';'
				String curve = null;
				// Example: "EC;secp256r1" yields curve "secp256r1". Without a ';', curve stays
				// null and the codec falls back to its default curve.
				if(alg.indexOf(";") > 0){
					curve = alg.substring(alg.indexOf(";")+1);
				}
				KeyFactory kf = (KeyFactory)TLSSystem.getProviderManager().createObject ("TLS", "KF", "ECDSA", 0);			
				
				
				// The full alg must equal ECMQV ignoring case, so "ECMQV;curve" is steered only by
				// the key factory type.
				if(alg.equalsIgnoreCase(ECMQV) || kf instanceof ECCpresso_ECKeyFactory){
					return new  ECCpresso_KeyCodec(format, isPublicKey,preferCompressed,curve);
				}
				else{
					String compatiblity = System.getProperty("JDK_1_3_Compatibility", "NO");			
					
					String jdk = System.getProperty("java.version");
					// java.version is compared as a string: "1.4.2".compareTo("1.5") is negative,
					// so such a JVM, or the property set to YES, gets ECCKeyCodec.
					if( (jdk != null && jdk.compareTo("1.5") < 0) || compatiblity.equalsIgnoreCase("YES") ) {
						return new  ECCKeyCodec(format, isPublicKey,preferCompressed,curve);
					}
					
					try {
						
						// The JDK 1.5 codec is loaded by name and built through its (String,
						// boolean, boolean, String) constructor; any reflection failure is logged
						// and becomes InvalidParameterException.
						Class jdk15KeyCodec = Class.forName("com.zalmerix.tls.provider.codec.jdk1_5.ECCKeyCodecJDK15");
						
						Class[] keyCodecArgsClass = new Class[] { String.class , boolean.class , boolean.class , String.class };
						Object[] keyCodecArgs     = new Object[] { format , new Boolean( isPublicKey ), new Boolean(preferCompressed) ,curve };			
					
						Constructor constructor = jdk15KeyCodec.getConstructor(keyCodecArgsClass);
						return (KeyCodec) constructor.newInstance(keyCodecArgs);

					}
					catch(Exception e ) {
						SSLLog.log(3,KeyCodecManager.class,e);
						throw new InvalidParameterException("-- Can not find corresponding ECC key codec.");
					}						

				}

			}
			catch(NoSuchAlgorithmException ns){
				// Thrown when the provider manager cannot create the ECDSA key factory.
				SSLLog.log(3,KeyCodecManager.class,ns);
				throw new InvalidParameterException("-- Can not find corresponding ECC key codec.");
			}

		}
		if (alg!= null && alg.equals(DH))
			return new DHKeyCodec(format, isPublicKey);	
		
		throw new InvalidParameterException("-- Can not find corresponding key codec. Format:"+format+" Algorithm:"+alg);
	}
}
