package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.util.Random;

/**
 * Builds RSA key objects from their DER encodings.
 */
public final class RSAKeyFactory  extends CryptoTransform {
    // true when decoding a public key
    private boolean isPublic;
    /**
     * readLength and readInteger report their encoded size here. Callers must read it before the
     * next call overwrites it.
     */
    private int headerLength;
    private final byte[] rsaOidBytes;
    
    public RSAKeyFactory() {
        super("RSAKEYFAC");
		// All 15 bytes are compared exactly, including the NULL parameters, so an identifier
		// encoded without the NULL is rejected.
		rsaOidBytes = new byte[] {          // AlgorithmIdentifier of rsaEncryption
			0x30,  //  SEQUENCE
			0x0d,  //  length 13
			0x06,  //  OBJECT IDENTIFIER
			0x09,  //  length 9
			0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x01, 0x01, 0x01,  // 1.2.840.113549.1.1.1
			0x05,  //  NULL
			0x00,  //  length 0
        };
	}
	
    public void init(final int mode, final Object[] params, final Random rand) throws IllegalArgumentException {
        reset();
        super.init(mode, params, rand);
        boolean k = false;
        if ((mode == 5) && (params != null)) {
            k = true;
            // params must have at least one element, and params[0] must be the key's Class object.
            // A null first element throws NullPointerException.
            if (params[0].equals(RSAPublicKey.class)) {
                isPublic = true;
            } else
            if (params[0].equals(RSAPrivateKey.class)) {
                isPublic = false;
            } else {
                k = false;
            }
        }
        if (!k) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }
    
	public boolean isIncremental() {
		return false;
	}
/** Reads an ASN.1 length field starting at offset.
*  It stores the size of the length field in <code>headerLength</code>
*  and returns the length value.
*
*  @param p encoded data
*  @param offset offset to the length field
*/
	private int readLength(final byte[] p, int offset) {
		// Short form is one byte holding 0..127. Long form gives the count of following big-endian
		// bytes in its low 7 bits. For 0x82 0x01 0x0f the value is 271 and headerLength is 3.
		if ((p[offset] & 0x80) == 0) {
			headerLength = 1;
			return (p[offset] & 0xff);
		} else {
			final int ll = p[offset++] & 0x7f;
			int r = 0;
			for (int i=0; i < ll; i++) {
				// get the value of the length field
				r = (r << 8) ^ (p[offset++] & 0xff);
			}
			headerLength = ll + 1;
			return r;
		}
	}
/// reads an ASN.1 integer at p[offset]; headerLength is set to its total encoded size
	private BigInteger readInteger(final byte[] p, int offset) {
		if (p[offset++] != 0x2)
			throw new IllegalArgumentException("not ASN.1 integer");
		final int ll = readLength(p, offset);
		final int hl = headerLength;
		offset += headerLength;
		final byte[] tmp = new byte[ll];
		System.arraycopy(p, offset, tmp, 0, ll);
		// This is the total size: tag byte, length field and content. For 02 81 81 followed by 129
		// bytes, headerLength becomes 132.
		headerLength = hl + ll + 1;
		return Conversion.OS2IP(tmp);
	}
    public int outputSize(final int inLen, final boolean flush) throws IllegalStateException {
        return 0;
    }
    public void reset() {
        super.reset();
        isPublic = false;
    }
    public int transform(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    /**
    * Parses a DER-encoded RSA public key (SubjectPublicKeyInfo) or private key
    * (PKCS#8 wrapping a PKCS#1 RSAPrivateKey) and returns an
    * <code>RSAPublicKey</code> or <code>RSAPrivateKey</code>.
    * @exception IllegalStateException If the operation mode of
    * this object is not 5.
    * @exception IllegalArgumentException If the encoding is not an RSA key.
    */
    public Object transformToObject(final byte[] input, final int inputOffset, final int inputLen, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        if (mode != 5)
            throw new IllegalStateException("wrong mode");
    	final IllegalArgumentException e = new IllegalArgumentException("wrong value.");
    	int i, j = inputOffset;
    	if (input[j++] != 0x30)
    		throw e;
    	// The outer length is only skipped, so parsing is driven by the nested tags.
    	i = readLength(input, j);
    	j += headerLength;
        if (!isPublic) {
        	// A private key must start with version INTEGER 0 (02 01 00) before the algorithm
        	// identifier.
        	if ((input[j] != 0x2) || (input[j+1] != 0x1) || (input[j+2] != 0x0))
        		throw e;
        	j += 3;
        }
		// i reaches the array length only when every byte matches.
		for (i = 0; i < rsaOidBytes.length; i++, j++) {
			if (rsaOidBytes[i] != input[j]) {			
				break;
			}
		}
		if (i != rsaOidBytes.length)
			throw new IllegalArgumentException("not RSA key.");
        if (isPublic) {
        	// The public key sits in a BIT STRING whose unused-bits byte must be 0. Inside it is a
        	// SEQUENCE of the modulus and then the exponent.
        	if (input[j++] != 0x3)
        		throw e;
        	i = readLength(input, j);
        	j += headerLength;
			if (input[j++] != 0x0) {
				throw e;
			}
			if (input[j++] != 0x30) {
				throw e;
			}
			i = readLength(input, j);
			j += headerLength;
			final BigInteger m = readInteger(input, j);
			j += headerLength;
			final BigInteger pe = readInteger(input, j);
			j += headerLength;
			return new RSAPublicKey(m, pe);
        } else {
    		// An OCTET STRING wraps the inner private key SEQUENCE, whose own version must also be
    		// 0.
    		if (input[j++] != 0x4)
    			throw e;
    		i = readLength(input, j);
    		j += headerLength;
    		if (input[j++] != 0x30)
    			throw e;
        	i = readLength(input, j);
        	j += headerLength;
	    	if ((input[j] != 0x2) || (input[j+1] != 0x1) || (input[j+2] != 0x0))
        		throw e;
        	j += 3;
			// The fields are read in fixed order n, e, d, p, q, dP, dQ, qInv. Changing the order
			// would swap key components.
			BigInteger modulus = readInteger(input, j);
			j += headerLength;
			BigInteger publicExponent = readInteger(input, j);
			j += headerLength;
			BigInteger privateExponent = readInteger(input, j);
			j += headerLength;
			BigInteger primeP = readInteger(input, j);
			j += headerLength;
			BigInteger primeQ = readInteger(input, j);
			j += headerLength;
			BigInteger primeExponentP = readInteger(input, j);
			j += headerLength;
			BigInteger primeExponentQ = readInteger(input, j);
			j += headerLength;
			BigInteger inverseQ = readInteger(input, j);
			j += headerLength;
            return new RSAPrivateKey(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, inverseQ);
        }
    }
}
