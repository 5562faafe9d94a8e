/*
 * Generates an RSA key pair. init accepts only mode 5 with a non-null random source, params[0] as
 * an Integer modulus bit length and an optional params[1] holding the public exponent.
 * transformToObject then draws prime pairs until every check passes and returns the private key
 * followed by the public key. reset restores 512 bits, certainty 80 and no exponent, and the
 * constructor calls it so these defaults hold before init.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.math.BigInteger;
import java.util.Random;

/**
* KeyPair generator for <code>RSA</code>.
*/
 
public final class RSAKeyGen extends CryptoTransform {
    private int modulusBits;
    private BigInteger publicExponent;
    /**
     * Passed to the BigInteger prime constructor, so each prime is composite with probability at
     * most 2^-80.
     */
    private int certainty = 80;

    public RSAKeyGen() {
        super("RSA");
        reset();
    }
    
    public void init(final int mode, final Object[] params, final Random rand) throws IllegalArgumentException {
        reset();
        super.init(mode, params, rand);
        if ((mode == 5) && (rand != null) && (params != null)) {
			modulusBits = ((Integer) params[0]).intValue();
			if (params.length >= 2) {
				publicExponent = new BigInteger(1, (byte[])params[1]);			
			}
        } else {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    
      }
    
    public int outputSize(final int inLen, final boolean flush) {
        return 0;
    }
    public void reset() {
        super.reset();
        modulusBits = 512;
        certainty = 80;
        publicExponent = null;
    }

    public int transform(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    public Object transformToObject(final byte[] input, final int inputOffset, final int inputLen, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        if (mode != 5)
            throw new IllegalStateException("not init");
        BigInteger one = BigInteger.valueOf(1);
        if (publicExponent == null) {
			// Stays set after this call, so later keys generated under the same init reuse it.
			publicExponent = new BigInteger(new byte[] {0x1, 0x0, 0x1});	/// default 65537
        }
		while (true) {
	    	// p gets the larger half: for 1025 bits, p has 513 bits and q has 512.
	    	final BigInteger primeP = new BigInteger((modulusBits+1)/2, certainty, rnd);
	    	final BigInteger phiP = primeP.subtract(one);
			final BigInteger primeQ = new BigInteger(modulusBits - (modulusBits + 1)/2, certainty, rnd);
	    	final BigInteger phiQ = primeQ.subtract(one);
		/*  reject if gcd(p - 1, e) != 1 or gcd(q - 1, e) != 1 */
			if (!(publicExponent.gcd(phiP).equals(one)) || !(publicExponent.gcd(phiQ).equals(one))) {
		    	continue;
			}
			final BigInteger modulus = primeP.multiply(primeQ);
            // Two 256-bit primes can multiply to 511 bits, so the pair is redrawn until the
            // modulus has exactly modulusBits bits.
            if (modulus.bitLength() != modulusBits || primeP.equals(primeQ))
                continue;
			final BigInteger primeExponentP = publicExponent.modInverse(phiP);
			final BigInteger primeExponentQ = publicExponent.modInverse(phiQ);
			final BigInteger inverseQ = primeQ.modInverse(primeP);
		/* (p - 1)*(q - 1): clearing the low bit of an odd prime subtracts one */
			final BigInteger phi = primeP.clearBit(0).multiply(primeQ.clearBit(0));
			// Invertible because the gcd checks above ensure e is coprime to both p-1 and q-1.
			final BigInteger privateExponent = publicExponent.modInverse(phi);
			return new Object[] {new RSAPrivateKey(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, inverseQ), new RSAPublicKey(modulus, publicExponent)} ;
		}
	}
}
