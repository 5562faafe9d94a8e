package com.zalmerix.tls.provider.sig;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.SignatureSpiBase;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

/**
 * The service interface for a DSA algorithm.
 */
public final class DsaSignature
    extends SignatureSpiBase {
    
    CryptoTransform engine = null;
    private BigInteger prime;
    private BigInteger subprime;
    private BigInteger generator;
    private int mode = 0;
    private int savedHashType = 0;
    private SecureRandom random = null;
    
    public static int MODE_SHA1  = 1;
    public static int MODE_OTHER = 2;
    
    
    //
    // constructors
    //

    /**
     * Construct a DSA service provider for the specified mode. The DSA
     * transform reads the hash type when it is made: the current hash type
     * is set for that and restored right after.
     *
     * @param mode       MODE_SHA1 or MODE_OTHER.
     * @exception SignatureException if the mode is not supported.
     * @exception ClassNotFoundException if the DSA transform cannot be
     * loaded.
     */
    public DsaSignature (int mode) throws SignatureException, ClassNotFoundException {
        if (
           ( mode != MODE_SHA1 )
        && ( mode != MODE_OTHER )
        ) {
            throw new SignatureException(Resources.getMessage("193"));
        }
        
        this.mode = mode;
        savedHashType = SystemConfig.getConfig().getHashType();
        if (mode == MODE_SHA1) {
            SystemConfig.getConfig().setHashType(18);
        }
        else {
            SystemConfig.getConfig().setHashType(17);
        }
        try {
            engine = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE,"DSA");
        } finally {
            SystemConfig.getConfig().setHashType(savedHashType);
        }
    }

    /**
     * Initialise the DSA object for signing with the specified private
     * key.
     *
     * @param key        The private key to associate with the signature engine.
     * @param random     The random number generator to be used.
     * @exception InvalidKeyException in the event key is not a valid
     * DSA private key.
     */
    public void initSign (PrivateKey key, SecureRandom random)
        throws InvalidKeyException {
        if (!(key instanceof DSAPrivateKey)) {
            throw new InvalidKeyException (Resources.getMessage ("194"));
        }
        DSAPrivateKey k =
            (DSAPrivateKey)key;
        DSAParams s = k.getParams();
        prime = s.getP();
        subprime = s.getQ();
        generator = s.getG();
        this.random = random;
        engine.init(
            1,
            new Object[] {
                prime.toByteArray(),
                subprime.toByteArray(),
                generator.toByteArray(),
                k.getX().toByteArray()
            },
            random
        );
    }
    
    /**
     * Initialise the DSA object for verifying with the specified public
     * key.
     *
     * @param key       The public key to associate with the signature engine.
     * @exception InvalidKeyException in the event key is not a valid
     * DSA public key.
     */
    public void initVerify (PublicKey key)
        throws InvalidKeyException {
        if (!(key instanceof DSAPublicKey)) {
            throw new InvalidKeyException (Resources.getMessage ("94"));
        }
        DSAPublicKey k = (DSAPublicKey) key;
        DSAParams s = k.getParams();
        prime = s.getP();
        subprime = s.getQ();
        generator = s.getG();
        engine.init(
            2,
            new Object[] {
                prime.toByteArray(),
                subprime.toByteArray(),
                generator.toByteArray(),
                k.getY().toByteArray()
            },
            random
        );
    }
    
    /**
     * Sign the input data.
     *
     * @return A byte array that contains the DSA signature for the input data.
     * @exception SignatureException in the event signing fails.
     */
    public byte[] sign ()
        throws SignatureException {
        byte[] result = engine.transform(null, 0, 0, true);
        return result;
    }
    
    /**
     * Verify the signed data.
     *
     * @param signature  The array of bytes containing the signature to verify.
     * @return true if the signature is verified, false otherwise.
     * @exception SignatureException in the event verification fails.
     */
    public boolean verify (byte[] signature)
        throws SignatureException {
        int counter = 0;
        engine.transform(null, 0, 0, true);
        boolean retValue = engine.verify(signature,0,signature.length);
        return retValue;
    }
    
    /**
     * Adds the specified byte to the data to be signed or verified.
     *
     * @param data       The byte to add.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte data)
        throws SignatureException {
        update (new byte[] {data});
    }
    
    /**
     * Adds the specified input block to the internal working
     * buffers for later processing.
     *
     * @param buf    The array of bytes holding the input signature block.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte[] buf)
        throws SignatureException {
        update (buf, 0, buf.length);
    }
    
    /**
     * Adds the specified input block to the internal working
     * buffers for later processing.
     *
     * @param buf        The array of bytes holding the input signature block.
     * @param offset     The offset in the input signature data to start.
     * @param len        The length in bytes to be added to the working buffers.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte[] buf, int offset, int len)
        throws SignatureException {
        engine.transform(buf, offset, len,null,0,false);
    }
    
    public String toString () {
        return "";
    }
}
