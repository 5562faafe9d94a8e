/*
 * Adapts a javax.crypto.KeyAgreement, supplied through setUnderlyingObject before use, to the
 * library's KeyAgreement interface. Diffie-Hellman keys are rebuilt through the default "DH"
 * KeyFactory before they reach the agreement: private keys only when the agreement comes from the
 * Zalmerix provider, public keys always. generateSecret runs the agreement under a fresh default
 * SystemConfig for the current thread and then restores the previous one. It returns EC secrets
 * unchanged and passes DH secrets through KeyCodec.stripZeros.
 */
package com.zalmerix.tls.provider.jce;

import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.util.SSLLog;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Class that creates a wrapper around the JCE KeyAgreement API
 */
public class JceKa implements CryptoWrapper, KeyAgreement
{
    /**
     * Null until setUnderlyingObject or the private constructor sets it; every method dereferences
     * it.
     */
    private javax.crypto.KeyAgreement jceKA;

    public JceKa(){}

    public void setUnderlyingObject( Object obj )
    {
        jceKA = (javax.crypto.KeyAgreement) obj;
    }

    private JceKa( javax.crypto.KeyAgreement jceKA )
    {
        this.jceKA = jceKA;
    }

    public void init( Key key,
            Prng random )
        throws InvalidKeyException
    {
        // Private DH keys held by the Zalmerix KeyAgreement are rebuilt through the default DH
        // KeyFactory before init; any other key is passed through unchanged.
        if(key instanceof DHPrivateKey)
        {
            PrivateKey pkey = (DHPrivateKey)key;
            DHPrivateKeySpec newkey = null;
            
            // For other providers newkey stays null, and the same provider test below skips the
            // KeyFactory, so pkey remains the original key.
            if("Zalmerix".equals(jceKA.getProvider().getName()))
            {
                /*
                * Re-create the key through the default DH KeyFactory
                */
                DHPrivateKey oldkey = (DHPrivateKey)key;
                // The private value x and the group parameters p and g are copied into a spec that
                // any DH KeyFactory can read.
                newkey = new DHPrivateKeySpec(oldkey.getX(),
                oldkey.getParams().getP(), oldkey.getParams().getG());
            }
        
            try
            {
                if("Zalmerix".equals(jceKA.getProvider().getName()))
                {
                    // KeyFactory.getInstance("DH") takes the first installed provider offering DH,
                    // which need not be the provider of the passed key.
                    KeyFactory kf = KeyFactory.getInstance("DH");
                    pkey = kf.generatePrivate(newkey);
                }
            
                jceKA.init(pkey, (random == null) ? null : random.getSecureRandom());
            }
            catch (NoSuchAlgorithmException e)
            {
                SSLLog.log( 3, this, e);
                // Lookup failures and conversion failures are both logged and reported as
                // InvalidKeyException with the same localized message.
                throw new InvalidKeyException(Resources.getMessage("92"));
            }
            catch (InvalidKeySpecException e)
            {
                SSLLog.log( 3, this, e);
                throw new InvalidKeyException(Resources.getMessage("92"));
            }
        }
        else
        {
            // Non-DH keys, such as EC private keys, reach the agreement unchanged; a null Prng
            // becomes a null SecureRandom.
            jceKA.init(key, (random == null) ? null : random.getSecureRandom());
        }
    }

    public Key doPhase( Key key, boolean lastPhase )
            throws InvalidKeyException, IllegalStateException
    {
        // Every DH public key is rebuilt from y, p and g, whatever provider the agreement comes
        // from, so the agreement receives a key made by the default DH factory.
        if(key instanceof DHPublicKey)
        {
            DHPublicKey oldkey = (DHPublicKey)key;
            DHPublicKeySpec newkey = new DHPublicKeySpec(oldkey.getY(),
                oldkey.getParams().getP(), oldkey.getParams().getG());
            try
            {
                KeyFactory kf = KeyFactory.getInstance("DH");
                PublicKey pkey = kf.generatePublic(newkey);
                return jceKA.doPhase(pkey, lastPhase);
            }
            catch (NoSuchAlgorithmException e)
            {
                SSLLog.log( 3, this, e);
                throw new InvalidKeyException(Resources.getMessage("92"));
            }
            catch (InvalidKeySpecException e)
            {
                SSLLog.log( 3, this, e);
                throw new InvalidKeyException(Resources.getMessage("92"));
            }
        }
        else
        {
            return jceKA.doPhase(key, lastPhase);
        }
    }

    public byte[] generateSecret()
        throws IllegalStateException
    {
        // The caller's per-thread config is saved first, so the finally block can put it back even
        // when generateSecret throws.
        SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();

        try
        {
            // temporarily set current system config to a new default instance
            SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());

            byte[] result = jceKA.generateSecret();

            String myAlg = jceKA.getAlgorithm();

            // Any algorithm name containing "EC", such as "ECDH", keeps the full secret.
            if( myAlg.indexOf("EC") >= 0 )
            {
                return result;
            }
            else
            {
                //DH requires that initial zeros in the pre_master_secret
                //to be stripped off
                return KeyCodec.stripZeros(result);
            }
        }
        finally
        {
            SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
        }
    }

    public String getAlgorithm()
    {
        return jceKA.getAlgorithm();
    }
}
