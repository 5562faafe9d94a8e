/*
 * Encodes Diffie-Hellman public key specs in the SSL format, as p, then g, then Y, each written
 * with a 16-bit length prefix. Decoding is inherited and yields null.
 */
package com.zalmerix.tls.provider.codec;

import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.KeySpec;

import javax.crypto.spec.DHPublicKeySpec;

public class DHKeyCodec extends KeyCodec {
	public DHKeyCodec(String format, boolean isPublicKey) {
		super(format, isPublicKey);
	}

	public byte[] encode(KeySpec ks) {
		// Only a public key with format SSL is encoded; any other combination, or an IOException
		// from the stream writes, returns null.
		if (isPublicKey && format.equals("SSL")) {
			DHPublicKeySpec dhks = (DHPublicKeySpec)ks;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			BigInteger P = dhks.getP();
			BigInteger G = dhks.getG();
			BigInteger Y = dhks.getY();
			
			try {
				Util.writeBytesLength16(Util.toUnsignedInteger(P), out);
				Util.writeBytesLength16(Util.toUnsignedInteger(G), out);
				Util.writeBytesLength16(Util.toUnsignedInteger(Y), out);
			}
			catch (IOException ioe) {
				return null;
			}
			
			return out.toByteArray();
		}
		return null;
	}


}
