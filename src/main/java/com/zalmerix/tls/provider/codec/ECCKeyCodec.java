/*
 * Adapts the parent EC codec to the java.security.spec EC classes. encode converts a JDK public
 * key spec into the toolkit spec before delegating. decode converts the toolkit spec the parent
 * returns back into JDK specs, with JDK1_5Translator mapping curve parameters in each direction.
 */
package com.zalmerix.tls.provider.codec;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator;
import com.zalmerix.ecc.spec.FFParameterSpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKeySpec;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKeySpec;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;

public class ECCKeyCodec extends ECCpresso_KeyCodec {
	public ECCKeyCodec(String format,boolean isPublicKey,boolean preferCompressed, String curve) {
		super(format, isPublicKey,preferCompressed,curve);		
	}

	public byte[] encode(KeySpec ks) {
		if (!isPublicKey)
			return null;
		else {
			ECPublicKeySpec pubks = (ECPublicKeySpec)ks;		
			FFParameterSpec sp = getECParamsFromECParameterSpec(pubks.getParams());
			// The coordinates come from BigInteger.toByteArray, which is two's-complement, so a
			// coordinate whose top bit is set carries an extra leading zero byte. The same sp
			// serves as both the point's and the key's parameters.
			com.zalmerix.ecc.spec.ECPublicKeySpec ecPublicKeySpec = new com.zalmerix.ecc.spec.ECPublicKeySpec( 10,2,new PointSpec(pubks.getW().getAffineX().toByteArray(),pubks.getW().getAffineY().toByteArray(),sp),sp);
			return super.encode(new ECCpresso_ECPublicKeySpec(ecPublicKeySpec));
		}
	}

	public KeySpec decode(byte[] data) {
		if (!isPublicKey) {
			ECCpresso_ECPrivateKeySpec priks = (ECCpresso_ECPrivateKeySpec)super.decode(data);
			// The toolkit byte arrays are read as unsigned magnitudes through the signum 1, so a
			// set high bit never yields a negative value.
			return new ECPrivateKeySpec(new BigInteger(1, priks.getZalmerixKeySpec().getExp()), getECParameterSpecFromECParams(priks.getZalmerixKeySpec().getECParams()));
		}
		else {
			ECCpresso_ECPublicKeySpec pubks = (ECCpresso_ECPublicKeySpec)super.decode(data);
			return new ECPublicKeySpec(new ECPoint(new BigInteger(1, pubks.getZalmerixKeySpec().getX()), new BigInteger(1, pubks.getZalmerixKeySpec().getY())), getECParameterSpecFromECParams(pubks.getZalmerixKeySpec().getECParams()));
		}
	}

/**
 * Curve parameter conversion in both directions is delegated entirely to JDK1_5Translator.
 */
private static FFParameterSpec getECParamsFromECParameterSpec(ECParameterSpec params)
{
	return JDK1_5Translator.toToolkit(params);
}

private static ECParameterSpec getECParameterSpecFromECParams(ECParams params){
	return JDK1_5Translator.toJava(params);
	}

}
