/*
 * Turns encoded DSA keys into key specs. Public keys go through the base class's X509/SSL
 * handling. Private keys are tried as PKCS#8 first, and PEM decoding serves as the fallback. Every
 * parsing failure is logged and ends as a null result.
 */
package com.zalmerix.tls.provider.codec;

import com.zalmerix.security.openssl.PEMDSAPrivateKey;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.tls.util.SSLLog;

import java.security.cert.CertificateParsingException;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.KeySpec;

public class DSAKeyCodec extends KeyCodec {
	public DSAKeyCodec(String format, boolean isPublicKey) {
		super(format, isPublicKey);
	}

	public KeySpec decode(byte[] data) {
		try {
			if (isPublicKey)
				return decodePublic(data);
			else {
				KeySpec spec = null;
				if (format == null || format.equals("PKCS8")) {
					try {
						spec = decodePKCS8DSAPrivateKey(data);
					}
					catch (CertificateParsingException pe) {
						spec = null;
					}
				}
				// PEM decoding runs for format OPENSSL, after a failed PKCS#8 attempt, and also
				// for any other format, because spec is still null then; if it fails too, the
				// outer catch returns null.
				if ((format != null && format.equals("OPENSSL")) || spec == null)
					spec = decodePEMDSAPrivateKey(data);

				return spec;
			}
		}
		catch (CertificateParsingException cpe) {
			return null;
		}
	}

	private DSAPrivateKeySpec decodePKCS8DSAPrivateKey(byte[] pkcs8key)
		throws CertificateParsingException {
		try {
			PrivateKeyInfo keyInfo = new PrivateKeyInfo();
			keyInfo.decode(pkcs8key);

			return keyInfo.getDSAKeySpec();

		}
		catch (Exception e) {
			SSLLog.log(3,this,e);
			throw new CertificateParsingException(e.getMessage());
		}
	}
	
	private static DSAPrivateKeySpec decodePEMDSAPrivateKey(byte[] pemKey)
		throws CertificateParsingException {

		try {
			PEMDSAPrivateKey opensslKey = new PEMDSAPrivateKey();
			opensslKey.decode(pemKey);
			return opensslKey.getKeySpec();

		}
		catch (Exception e) {
			SSLLog.log(3,DSAKeyCodec.class,e);
			throw new CertificateParsingException(e.getMessage());
		}
	}	
}
