/*
 * Declares a key pair generator that is initialized either from Parameters or from a key size,
 * each time with a Prng, and then produces KeyPairs.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.tls.provider.spec.Parameters;

import java.security.InvalidParameterException;
import java.security.KeyPair;

/** 
 * @hide
 */

public interface KeyPairGenerator 
{
    public String getAlgorithm();
    public void initialize(Parameters params,Prng random) throws InvalidParameterException;
    public void initialize(int keySize,Prng random);
    public KeyPair genKeyPair();
}
