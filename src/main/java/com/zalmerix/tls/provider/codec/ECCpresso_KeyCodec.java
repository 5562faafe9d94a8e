/*
 * Encodes and decodes toolkit EC keys for TLS. Public keys are written in the SSL form, with an
 * 8-bit length prefix and compressed or uncompressed points chosen through system properties.
 * Decoding wraps SSL-format input into PKCS#8 or SubjectPublicKeyInfo structures, then builds the
 * key with the toolkit key factory for the configured curve. The current thread's SystemConfig is
 * swapped for a fresh default instance during that build and then restored.
 */
package com.zalmerix.tls.provider.codec;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKeySpec;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKeySpec;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.spec.KeySpec;

public class ECCpresso_KeyCodec extends KeyCodec {
	boolean preferCompressed=false;
	/**
	 * Used whenever the constructor receives a null curve name; decode looks the name up in
	 * lowercase.
	 */
	String curve="sect163k1";
	public ECCpresso_KeyCodec(String format, boolean isPublicKey,boolean preferCompressed, String cur) {
		super(format, isPublicKey);
		this.preferCompressed=preferCompressed;
		if(cur != null) this.curve=cur;
	}

	public byte[] encode(KeySpec ks) {
		if (!isPublicKey)
			return null;
		else {
			ECCpresso_ECPublicKeySpec ctKeySpec = (ECCpresso_ECPublicKeySpec)ks;
			ECCpresso_ECPublicKey publicKey = new ECCpresso_ECPublicKey(ctKeySpec.getZalmerixKeySpec());
			
			// GuessPointCompression=yes takes precedence and defers to preferCompressed. Otherwise
			// UsePointCompression=yes forces compressed points. Anything else, including unset,
			// gives uncompressed points.
			String defMode = System.getProperty("UsePointCompression");
			String guessMode = System.getProperty("GuessPointCompression");
			int ct;
			
			// 2 = compressed point encoding, 4 = uncompressed
			if(guessMode != null && guessMode.equalsIgnoreCase("yes")){
				if(preferCompressed){
					ct = 2;
				}
				else{
					ct = 4;
				}
			}
			else if(defMode != null && defMode.equalsIgnoreCase("yes")){
				ct = 2;
			}
			else{
				ct = 4;
			}
			
			byte[] encoded = publicKey.getEncoded(ct);
			return getSSLFormateKey(encoded, publicKey.getFormat().equals("X.509"));
		}
	}
	
	/**
	 * For an X.509-formatted key, only the raw key bits inside the SubjectPublicKeyInfo are
	 * written; otherwise the whole encoding is written. Either way it gets an 8-bit length prefix.
	 * An IOException returns null.
	 */
	protected byte[] getSSLFormateKey(byte[] encoded, boolean isX509Fmt){
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
				if(isX509Fmt){
					Util.writeBytesLength8(getRawKey(encoded), out);
				}
				else{
					Util.writeBytesLength8(encoded, out);
				}
			return out.toByteArray();
		}
		catch (IOException ioe) {
			return null;
		}
	}

	public KeySpec decode(byte[] data) {
		ECParams params = CurveList.byName(curve.toLowerCase());
		if (!isPublicKey) {
			byte[] pkcs8_enc=data;
			byte[] sec1_enc=data;
			SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
			try {
				// A null format is rewritten into the field itself, so this codec treats later
				// calls as PKCS8 as well.
				if (format == null || format.equals("PKCS8")) 
					 format = "PKCS8";

				
				if (!format.equals("SSL") && !format.equals("PKCS8"))
					throw new IllegalArgumentException("Unsupported Encoding - " + format);	
					
				// A raw SSL private key is wrapped in a PrivateKeyInfo under the algorithm OID
				// shown, with the curve OID as parameter, so that the key factory always receives
				// PKCS#8 input.
				if (format.equals("SSL")) {

				// wrap the raw SSL private key into a PKCS#8 structure
				AlgorithmIdentifier algid = new AlgorithmIdentifier("1.3.132.2.0", new ASN1OID(params.getOID()));
				PrivateKeyInfo key_info=new PrivateKeyInfo(algid,sec1_enc);
				pkcs8_enc=key_info.encode();
				}
				// The fresh default config applies only while the key factory runs; the finally
				// block restores the caller's config even when parsing fails.
				SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());

				CryptoTransform keyFactory = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
				keyFactory.init(5, new Object[]{ECPrivateKey.class, params}, null);
				ECKey privatekey = (ECKey)keyFactory.transformToObject(pkcs8_enc, 0, pkcs8_enc.length, true);

				return new ECCpresso_ECPrivateKeySpec((ECPrivateKeySpec) privatekey);
			}
			catch (ASN1ParsingException ape) {
				return null;
			}
			finally{
				SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
			}
		}
		else {
			byte[] key_data = null;

			// X509 input is used as it is. SSL input has its first byte dropped, matching the
			// length prefix that getSSLFormateKey writes, and the remaining point is wrapped in a
			// SubjectPublicKeyInfo with the curve OID.
			if (format.equals("X509"))			
				key_data = data;
			else if (format.equals("SSL")) {
			    key_data = null;

			    byte[] raw_data = new byte[data.length - 1];

			    System.arraycopy(data, 1, raw_data, 0, raw_data.length);

			    key_data = raw_data;

			    try {
				AlgorithmIdentifier alg_id = new AlgorithmIdentifier("1.2.840.10045.2.1",new ASN1OID(params.getOID()));
				SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo(alg_id, raw_data);
				key_data = keyInfo.encode();
			    }
			    catch (ASN1ParsingException ape) {
				return null;
			    }
			}
			// The same config swap as on the private path; the saved config is put back after the
			// key is built.
			SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();			
			SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
			CryptoTransform keyFactory = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
			keyFactory.init(5, new Object[]{ECPublicKey.class, params}, null);
			ECKey publickey = (ECKey)keyFactory.transformToObject(key_data, 0, key_data.length, true);
			SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
			return new ECCpresso_ECPublicKeySpec((ECPublicKeySpec) publickey);
		}
	}

}
