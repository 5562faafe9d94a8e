package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.tls.provider.Prng;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * The abstract class for all PBE encryption and decryption.
 */
public abstract class PBE {
    
    /**
     * All state starts null, and the getters below return it as stored, null included.
     */
    protected byte[] plainMessage = null;
    
    protected byte[] encryptedMessage = null;
    
    protected String digestAlg = null;
    
    protected String encryptAlg = null;
    
    protected PBEParameter pbeParams = null;
    
    /**
     * Factory method for creating a PBE.
     *
     * @param digestAlg          the algorithm for digesting
     * @param encryptAlg   the algorithm for encrypton
     * @param    plainMessage      the message to encrypt
     * @param    password          user-supplied password for key generation
     * @param    random            a PRNG which is used to create a salt value
     * @param    iterationCount    the number of iterations to perform
     */
    public static PBE getInstance(String digestAlg, String encryptAlg,
            byte[] plainMessage, String password, Prng random,
            int iterationCount) throws NoSuchAlgorithmException,
            InvalidKeyException, ASN1ParsingException {
        PBE pbe = null;
        // Only these six digest and cipher pairs use PBES1. Every other pair, including
        // unrecognised names, goes to PBES2. digestAlg must not be null, or equals throws
        // NullPointerException.
        if ((digestAlg.equals("MD2") && encryptAlg.equals("DES")) || 
                (digestAlg.equals("MD2") && encryptAlg.equals("RC2")) ||
                (digestAlg.equals("MD5") && encryptAlg.equals("DES")) ||
                (digestAlg.equals("MD5") && encryptAlg.equals("RC2")) ||
                (digestAlg.equals("SHA1") && encryptAlg.equals("DES")) ||
                (digestAlg.equals("SHA1") && encryptAlg.equals("RC2")))
            {
            pbe = new PBES1(digestAlg, encryptAlg, plainMessage, password, 
                    random, iterationCount);
        } else {
            pbe = new PBES2(digestAlg, encryptAlg, plainMessage, password, 
                    random, iterationCount);
        }
        return pbe;
    }
    
    /**
     * Factory method for creating a PBE.
     *
     * @param    digestAlg          the algorithm for digesting
     * @param    encryptAlg         the algorithm for encrypton
     * @param    encryptedMessage   the message to decrypt
     * @param    password           user-supplied password for key generation
     * @param    pbeParams          the PBEParameter object for reading salt value
     */
    public static PBE getInstance(String digestAlg, String encryptAlg, 
            byte[] encryptedMessage, String password, PBEParameter pbeParams)
            throws NoSuchAlgorithmException, InvalidKeyException, ASN1ParsingException {
        PBE pbe = null;
        // Decryption picks the scheme from the parameter type, not from the algorithm names. Any
        // parameter that is not a PBES2Parameter, null included, goes to PBES1.
        if (pbeParams instanceof PBES2Parameter) {
            pbe = new PBES2(digestAlg, encryptAlg, encryptedMessage, password, pbeParams);
        } else {
            pbe = new PBES1(digestAlg, encryptAlg, encryptedMessage, password, pbeParams);
        }
        return pbe;
    }
    
    /**
     * Returns the encrypted message.
     *
     */
    public byte[] getEncryptedMessage() {
        // This returns the stored array itself, so changes made by the caller alter this object's
        // state.
        return encryptedMessage;
    }
    
    /**
     * Returns the plaintext message.
     *
     */
    public byte[] getPlainMessage() {
        // As with getEncryptedMessage, the stored array is returned without copying.
        return plainMessage;
    }
    
    /**
     * Returns the name of the algorithm used.
     *
     */
    public abstract String getAlgorithm();
    
    /**
     * Returns PBEParameter object which contains salt value.
     *
     */
    public PBEParameter getParameters() {
        return pbeParams;
    }
    
    
    
}
