/*
 * Adapts a java.security.KeyPairGenerator, set through setUnderlyingObject, to the library's
 * generator interface. initialize turns the library's DH, RSA and EC parameter objects into the
 * matching JCA initialisation call and draws randomness from the given Prng. genKeyPair then
 * returns a pair from the configured generator.
 */
package com.zalmerix.tls.provider.jce;

import com.zalmerix.ecc.jcae.CurveList;
import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.ECCParameters;
import com.zalmerix.tls.provider.spec.Parameters;
import com.zalmerix.tls.provider.spec.RSAParameters;
import com.zalmerix.tls.util.SSLLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;

import javax.crypto.spec.DHParameterSpec;

public class JceKpg implements CryptoWrapper, KeyPairGenerator
{
    /**
     * Package-visible, and null until setUnderlyingObject or the private constructor sets it.
     */
    java.security.KeyPairGenerator jcaKPG;

    public JceKpg(){}

    public void setUnderlyingObject( Object obj )
    {
        jcaKPG = (java.security.KeyPairGenerator) obj;
    }

    private JceKpg( java.security.KeyPairGenerator jcaKPG )
    {
        this.jcaKPG = jcaKPG;
    }

    public String getAlgorithm()
    {
        return jcaKPG.getAlgorithm();
    }

    public void initialize( Parameters params, Prng random )
            throws InvalidParameterException
    {
        // Dispatch is on the parameter subtype. Any other Parameters type, or null, matches none
        // of the three branches, so this call does not initialise the generator.
        if( params instanceof DHParameters )
        {
            try
            {
                DHParameters dhparams = (DHParameters)params;
                DHParameterSpec dhparamspec = new DHParameterSpec(dhparams.getP(), dhparams.getG());
                // random must be non-null in every branch, because getSecureRandom is called on it
                // without a check.
                jcaKPG.initialize(dhparamspec, random.getSecureRandom());
            }
            catch( InvalidAlgorithmParameterException e )
            {
                SSLLog.log( 3, this, e );
                // The checked parameter exception becomes the unchecked InvalidParameterException,
                // keeping its message.
                throw new InvalidParameterException(e.getMessage());
            }
        }

        else if( params instanceof RSAParameters )
        {
            RSAParameters rsaparams = (RSAParameters)params;
            // RSA takes only the modulus size in bits; the public exponent is not set here.
            jcaKPG.initialize( rsaparams.getModulusBits(), random.getSecureRandom() );
        }
        else if( params instanceof ECCParameters )
        {
            try
            {
                ECCParameters eccparams = (ECCParameters)params;
                String curve = eccparams.getCurve();
                // The curve name is lowercased before lookup, so names differing only in case
                // resolve the same way.
                jcaKPG.initialize( CurveList.byName( curve.toLowerCase() ), random.getSecureRandom() );
            }
            catch( InvalidAlgorithmParameterException e )
            {
                SSLLog.log( 3, this, e );
                throw new InvalidParameterException(e.getMessage());
            }
        }
    }

    public void initialize( int strength, Prng random )
    {
        jcaKPG.initialize( strength, random.getSecureRandom() );
    }

    public KeyPair genKeyPair()
    {
        // If initialize was never called or matched no branch, the generator's provider defaults
        // apply.
        return jcaKPG.genKeyPair();
    }
}
