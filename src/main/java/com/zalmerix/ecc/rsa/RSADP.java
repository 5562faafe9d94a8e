package com.zalmerix.ecc.rsa;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 *  <p>This class describes an object that performs the calculation of the RSA decryption primitive.
 *  It is computed either by exponentiation using the private exponent, or, when CRT components
 *  are present, by a blinded computation using the Chinese Remainder Theorem.</p>
 */
 
public final class RSADP extends RSAPrimitive {
    /**
     * All instances share one generator for their blinding factors.
     */
    private static final SecureRandom blindingRandom = new SecureRandom();
    RSAPrivateKey privateKey;

    public RSADP(final RSAPrivateKey privateKey) {
        super();
        this.privateKey = privateKey;
    }
    
        /**
         * <p>Computes the RSA decryption primitive in the RSA modulus group defined
         * by private key <code>privateKey</code>.</p>
         *
         * @param input The element to
         * calculate in the RSA modulus group. 
         * @return The output of the RSA decryption primitive.
         */
        public BigInteger calc(final BigInteger input) {
        	if (privateKey == null)
        		throw new IllegalStateException("no private key");
        	// Input is bounded by n when exponents are present, and by p * q otherwise.
        	if (privateKey.hasExponents()) {
                checkInput(input, privateKey.n());
        	} else {
                checkInput(input, privateKey.p().multiply(privateKey.q()));
        	}

            if (privateKey.hasCRT()) {
            	final BigInteger one = new BigInteger("1");
            	final BigInteger mp = input.mod(privateKey.p());
            	// random blinding factor, used for both primes
            	BigInteger candidate;
            	// This is a 160-bit factor, drawn again while it is zero or divisible by p or q,
            	// so it has an inverse modulo both primes.
            	do {
            		candidate = new BigInteger(160, blindingRandom);
            	} while ((candidate.signum() == 0) || (candidate.mod(privateKey.p()).signum() == 0)
            	        || (candidate.mod(privateKey.q()).signum() == 0));
            	final BigInteger blind = candidate;
            	final BigInteger bp = blind.modPow(privateKey.eP().subtract(one), privateKey.p()).multiply(mp).mod(privateKey.p());
            	final BigInteger r = bp.multiply(blind).mod(privateKey.p()).modPow(privateKey.dP().subtract(one), privateKey.p())
            	        .multiply(bp).mod(privateKey.p());
            	
            	final BigInteger mq = input.mod(privateKey.q());
            	final BigInteger bq = blind.modPow(privateKey.eQ().subtract(one), privateKey.q()).multiply(mq).mod(privateKey.q());
            	final BigInteger t = bq.multiply(blind).mod(privateKey.q()).modPow(privateKey.dQ().subtract(one), privateKey.q())
            	        .multiply(bq).mod(privateKey.q());

                // CRT recombination, with r the result mod p and t the result mod q.
                // BigInteger.mod stays non-negative when r - t < 0. Example: p=5, q=3, qInv=2,
                // r=4, t=2 gives 2 + 3*((2*2) mod 5) = 14.
                return t.add(privateKey.qInv().multiply(r.subtract(t)).mod(privateKey.p()).multiply(privateKey.q()));
            }

         	// Without CRT components, this computes input^d mod n directly.
         	return input.modPow(privateKey.d(), privateKey.n());
        }

/**
* Clears the private key.
*/
    public void reset() {
           // After reset, calc throws IllegalStateException until setKey supplies a key.
           privateKey = null;
    }
    public void setKey(final RSAKey key) {
           if (key instanceof RSAPrivateKey) {
                    privateKey = (RSAPrivateKey) key;
           } else {
                    throw new IllegalArgumentException("not private key.");
           }
    }
}
