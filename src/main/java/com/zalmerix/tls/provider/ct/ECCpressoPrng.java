/*
 * Adapts the Random generator from the ECC utility package to the Prng interface, forwarding byte
 * requests and seeds to one held generator that setUnderlyingObject can replace.
 */
package com.zalmerix.tls.provider.ct;

import com.zalmerix.ecc.util.Random;
import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.SecureRandomWrapper;

import java.security.SecureRandom;

public class ECCpressoPrng implements Prng, CryptoWrapper
{
    private Random ctRand;

    public ECCpressoPrng()
    {
        ctRand = new Random();
    }

    public void nextBytes( byte[] bytes )
    {
        ctRand.nextBytes(bytes);
    }

    public void setSeed( byte[] seed )
    {
        ctRand.addSeed(seed);
    }

    public void setUnderlyingObject( Object obj )
    {
        this.ctRand = (Random) obj;
    }

    public SecureRandom getSecureRandom()
    {
        // Each call builds a new wrapper around this object.
        return new SecureRandomWrapper( this );
    }
}
