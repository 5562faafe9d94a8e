/*
 * Adapts the base ECC key codec to java.security.spec EC key specs. Encode translates the given
 * spec into the older form before the base encoder runs, and decode translates the base decoder's
 * result back.
 */
package com.zalmerix.tls.provider.codec.jdk1_5;

import com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator;
import com.zalmerix.tls.provider.codec.ECCKeyCodec;

import java.security.spec.KeySpec;

public class ECCKeyCodecJDK15 extends ECCKeyCodec {

	/**
	 * Holds the constructor's key-kind flag so that encode can turn private keys away.
	 */
	private boolean isPubKey=true;
	
	public ECCKeyCodecJDK15(String format, boolean isPublicKey,
			boolean preferCompressed, String curve) {
		super(format, isPublicKey, preferCompressed, curve);
		isPubKey = isPublicKey;
	}
	
	public byte[] encode(KeySpec ks){
		// Codecs built for private keys return null instead of encoding anything.
		if(!isPubKey){
			return null;
		}
		JDK1_5Translator translator = JDK1_5Translator.getInstance();
		KeySpec zalmerixSpec = translator.translateECKeySpec_1_5_to_1_3(ks);
		return super.encode(zalmerixSpec);		
	}
	
	public KeySpec decode(byte[] data){
		KeySpec ks = super.decode(data);
		JDK1_5Translator translator = JDK1_5Translator.getInstance();
		KeySpec javaSpec = translator.translateECKeySpec_1_3_to_1_5(ks);
		return javaSpec;
	}
}
