package com.zalmerix.tls.provider.codec;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.spec.FFParameterSpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKeySpec;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKeySpec;

import java.security.spec.KeySpec;

import javax.security.spec.ECParameterSpec;
import javax.security.spec.ECPrivateKeySpec;
import javax.security.spec.ECPublicKeySpec;
import javax.security.spec.F2mParameterSpec;
import javax.security.spec.FpParameterSpec;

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
			com.zalmerix.ecc.spec.ECPublicKeySpec ecPublicKeySpec = new com.zalmerix.ecc.spec.ECPublicKeySpec( 10,2,new PointSpec(pubks.getX(),pubks.getY(),sp),sp);
			return super.encode(new ECCpresso_ECPublicKeySpec(ecPublicKeySpec));
		}
	}

	public KeySpec decode(byte[] data) {
		if (!isPublicKey) {
			ECCpresso_ECPrivateKeySpec priks = (ECCpresso_ECPrivateKeySpec)super.decode(data);
			return new ECPrivateKeySpec(priks.getZalmerixKeySpec().getExp(), getECParameterSpecFromECParams(priks.getZalmerixKeySpec().getECParams()));
		}
		else {
			ECCpresso_ECPublicKeySpec pubks = (ECCpresso_ECPublicKeySpec)super.decode(data);
			return new ECPublicKeySpec(pubks.getZalmerixKeySpec().getX(), pubks.getZalmerixKeySpec().getY(), getECParameterSpecFromECParams(pubks.getZalmerixKeySpec().getECParams()));
		}
	}

private static FFParameterSpec getECParamsFromECParameterSpec(ECParameterSpec params)
{
	Object o = null;

	if(params instanceof F2mParameterSpec){
		 o =  new com.zalmerix.ecc.spec.F2mParameterSpec(params.getA(),params.getB(),params.getSeed()
			,params.getGx(),params.getGy(),params.getPointOrder(),params.getCofactor()
			,params.getSize(),((F2mParameterSpec)params).getBasis(),params.getOID(),params.getOID());
	}
	if(params instanceof FpParameterSpec){
		 o = new com.zalmerix.ecc.spec.FpParameterSpec(params.getA(),params.getB(),params.getSeed()
			,params.getGx(),params.getGy(),params.getPointOrder(),params.getCofactor()
			,((FpParameterSpec)params).getPrime(),params.getOID(),params.getOID());
	}	
		
return (FFParameterSpec)o;

}

private static ECParameterSpec getECParameterSpecFromECParams(ECParams params){
	Object o = null;

	if(params instanceof F2mParams){
		 o =  new F2mParameterSpec(params.getA(),params.getB(),params.getSeed()
			,params.getPoint().getX(),params.getPoint().getY(),params.getPointOrder(),params.getCofactor()
			,params.getSize(),((F2mParams)params).getBasis(),params.getOID());

	
	}
	if(params instanceof FpParams){
		o = new FpParameterSpec(params.getA(),params.getB(),params.getSeed()
			,params.getPoint().getX(),params.getPoint().getY(),params.getPointOrder(),params.getCofactor()
			,((FpParams)params).getPrime(),params.getOID());
	
	}

	return (ECParameterSpec)o;
	}

}
