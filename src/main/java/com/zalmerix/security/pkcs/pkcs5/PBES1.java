package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.spec.GenericKey;
import com.zalmerix.tls.util.SSLLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Implementation of PKCS 5 is based on v2.0.
 * The encryption and decryption scheme used is PBES1.
 * <p>
 * The input message to be encrypted is padded to the next multiple of
 * 8 bytes, each pad byte holding the number of pad bytes, and then
 * encrypted with the specified algorithm.
 * <p>
 * The key material is derived from a password, salt and a digesting function:
 * <p><pre>
 *    D1 = digest(password||salt)
 *    Di = digest(Di-1)                  for i = 2 .. iterationCount
 * </pre>
 * <p>
 * The first 8 bytes of the last digest form the key (for DES with its parity bits
 * adjusted) and the next 8 bytes form the IV.
 * <p>
 * When decrypting, the padding is removed from the end of plaintext block as well.
 */
public class PBES1 extends PBE {
    
    private PBEParameter pbeParams = null;
    
    private String digestAlg = null;
    
    private String encryptAlg = null;
    
    /**
     * Constructor for creating a PBE.
     *
     * @param digestAlg          the algorithm for digesting
     * @param encryptAlg   the algorithm for encrypton
     * @param    plainMessage      the message to encrypt
     * @param    password          user-supplied password for key generation
     * @param    random            a PRNG which is used to create a salt value
     * @param    iterationCount    the number of iterations to perform
     */
    public PBES1(String digestAlg, String encryptAlg, byte[] plainMessage, 
            String password, Prng random, int iterationCount)
            throws NoSuchAlgorithmException, InvalidKeyException {
        this.plainMessage = plainMessage;
        this.digestAlg = digestAlg;
        this.encryptAlg = encryptAlg;
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        pbeParams = new PBEParameter(salt, iterationCount);
        byte[] keyMaterial  = null;
        keyMaterial = doIterations(digestAlg, password, salt, iterationCount);
        encryptedMessage = doEncrypt(encryptAlg, plainMessage, keyMaterial);
    }
    
    /**
         * Constructor for creating a PBE.
         *
         * @param    digestAlg          the algorithm for digesting
         * @param    encryptAlg         the algorithm for encrypton
         * @param    encryptedMessage   the message to decrypt
         * @param    password           user-supplied password for key generation
         * @param    pbeParams          the PBEParameter object for reading salt value
     */
    public PBES1(String digestAlg, String encryptAlg, byte[] encryptedMessage, 
            String password, PBEParameter pbeParams)
            throws NoSuchAlgorithmException, InvalidKeyException {
        this.digestAlg = digestAlg;
        this.encryptAlg = encryptAlg;
        this.encryptedMessage = encryptedMessage;
        this.pbeParams = pbeParams;
        byte[] salt = pbeParams.getSalt();
        int iterationCount = pbeParams.getIterationCount();        
        byte[] keyMaterial  = null;
        keyMaterial = doIterations(digestAlg, password, salt, iterationCount);
        this.plainMessage = doDecrypt(encryptAlg, encryptedMessage, keyMaterial);
    }
    
    /**
     * Returns the name of the algorithm used.
     *
     */
    public String getAlgorithm() {
        return new String("pbeWith" + digestAlg.toUpperCase() + "and" + 
                encryptAlg.toUpperCase() + "-CBC");
    }
    
    /**
     * Returns the PBEParameter object which contains the salt value.
     *
     */
    public PBEParameter getParameters() {
        return pbeParams;
    }
    
    /**
     * Performs the required number of iterations.
     */
    private static byte [] doIterations(String algorithm, String password,
            byte[] salt, int iterationCount) throws NoSuchAlgorithmException {
        byte[] passBytes = password.getBytes();
        byte[] key = null;
        MessageDigest digest = null;
        try {
            digest = (MessageDigest) TLSSystem.getProviderManager()
                    .createObject("TLS", "MD", algorithm, 0);          
        } catch (Exception e) {
            SSLLog.log(3, PBES1.class, e);
            throw new NoSuchAlgorithmException("Message digest algorithm "
                    + algorithm + " unsupported");
        }          
        for (int i = 0; i < iterationCount; i++) {
            digest.reset();
            if (i == 0) {
                digest.update(passBytes);
                digest.update(salt);
            } else {
                digest.update(key);
            }
            key = digest.digest();
        }
        return key;
    }
    
    /**
     * Performs the decryption and removes the padding.
     */
    private byte [] doDecrypt(String algorithm, byte[] data, byte[] keyMaterial)
            throws NoSuchAlgorithmException, InvalidKeyException {
        if (data.length < 8) {
            throw new NullPointerException(Resources.getMessage("222"));
        }
        if ((data.length % 8) != 0) {
            throw new NullPointerException(Resources.getMessage("223")); 
        }

        byte[] iv = new byte[8];       
        byte[] secret = new byte[8];
        
        System.arraycopy(keyMaterial, 0, secret, 0, 8);
        System.arraycopy(keyMaterial, 8, iv, 0, 8);

        if (algorithm.equals("DES")) {
            convertDESKey(secret);
        }
        GenericKey key = new GenericKey(secret, algorithm);    
        Cipher decryptor = (Cipher) TLSSystem.getProviderManager()
                .createObject("TLS", "Cipher", algorithm, 0);
        decryptor.init(2, key, iv);            
        data = decryptor.update(data);         
        int paddingLength = data[data.length - 1] & 0xff;
        boolean badPadding = paddingLength < 1 || paddingLength > 8
                || paddingLength > data.length;
        if (!badPadding) {
            for (int i = data.length - paddingLength; i < data.length; i++) {
                if ((data[i] & 0xff) != paddingLength) {
                    badPadding = true;
                }
            }
        }
        if (badPadding) {
            throw new InvalidKeyException("Invalid padding");
        }
        byte[] result = new byte[data.length - paddingLength];       
        System.arraycopy(data, 0, result, 0, result.length);
        return result;
    }
        
    /**
     * Performs the encryption.
     */
    private static byte[] doEncrypt(String algorithm, byte[] data,
            byte[] keyMaterial) throws NoSuchAlgorithmException, InvalidKeyException {
        byte padByte = (byte) ((data.length % 8) == 0 ? 8 : 8 -
                (data.length % 8));
        byte[] secret = new byte[8];
        byte[] iv = new byte[8];    
        byte[] pad = new byte[8];
        byte[] result = new byte[data.length + padByte];
        for (int i = 0; i < 8; i++) {
            pad[i] = padByte;
        }
        System.arraycopy(keyMaterial, 0, secret, 0, 8);
        System.arraycopy(keyMaterial, 8, iv, 0, 8);
        if (algorithm.equals("DES")) {
            convertDESKey(secret);
        }
        GenericKey key = new GenericKey(secret, algorithm);        
        Cipher encryptor = (Cipher) TLSSystem.getProviderManager()
                .createObject("TLS", "Cipher", algorithm, 0);
        encryptor.init(1, key, iv);              
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(pad, 0, result, data.length, padByte);            
        return encryptor.update(result);
    }

    /**
     * Converts the input key (if required) such that it has an odd number
     * of bits of each byte of parity.
     */
    private static void convertDESKey(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            int parity = 0;
            for (int j = 0; j < 7; j++) {
                if (((key[i] >> j + 1) & 1) != 0) {
                    parity++;
                }
            }
            if ((parity & 1) == 0) {
                key[i] |= 1;
            } else {
                key[i] &= 0xfe;
            }
        }
    }
}
