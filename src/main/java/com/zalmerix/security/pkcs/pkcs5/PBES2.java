/*
 * Encrypts or decrypts a message under PKCS #5 PBES2 through the JCE provider named "Zalmerix",
 * doing all the work in the constructors so the result can be read straight afterwards. The
 * encrypting constructor draws a random salt and IV, maps the digest and cipher names to OIDs with
 * setOIDs, and builds a PBES2Parameter from them. It then hands that parameter's DER encoding to
 * the provider's AlgorithmParameters before running the cipher. The decrypting constructor reads
 * salt, iteration count and key length back out of a supplied PBES2Parameter. Both build their
 * PBEKeySpec through generatePBEKeySpec and turn provider failures into InvalidKeyException.
 */
package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.util.SSLLog;

import java.lang.reflect.Constructor;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * Implement PKCS #5 based on v2.0.
 * The encryption and decryption scheme used is PBES2.
 */
public class PBES2 extends PBE {
    static {
        // the JCE provider "Zalmerix" that serves the PBES2 parameters, key factory and cipher
        com.zalmerix.ecc.jcae.ZalmerixProvider.install();
    }

    /**
     * JCE cipher name; set only by the encrypting constructor, so an instance built for decryption
     * returns null from getAlgorithm.
     */
    private String cphrAlg;
    private String keyAlg;
    /**
     * OIDs chosen by setOIDs for the pseudo-random function and the cipher; both go into the
     * encoded PBES2Parameter.
     */
    private String prfOID;
    private String cipherOID;
    private byte[] salt;


    /**
     * Constructor for creating a PBE.
     *
     * @param digestAlg    the algorithm for digesting
     * @param encryptAlg   the algorithm for encrypton
     * @param plainMessage   the message to encrypt
     * @param    password          user-supplied password for key generation
     * @param    random            a PRNG which is used to create a salt value
     * @param    iterationCount    the number of iterations to perform
     */
    public PBES2(String digestAlg, String encryptAlg, byte[] plainMessage,
            String password, Prng random, int iterationCount)
            throws NoSuchAlgorithmException, InvalidKeyException,
            ASN1ParsingException {
        byte[] iv = null;
        salt = new byte[8];
        random.nextBytes(salt);
        // Key length -1 means none is given.
        PBEKeySpec keySpec = generatePBEKeySpec(password.toCharArray(), salt,
                iterationCount, -1);
        // Must run before EDE3 is renamed, because setOIDs would match TDES by its DES test and
        // pick the single-DES OID. Unsupported names throw NoSuchAlgorithmException here, outside
        // the try block, so they are not wrapped.
        setOIDs(digestAlg, encryptAlg);
        if (encryptAlg.equals("EDE3"))
            encryptAlg = "TDES";
        // For example, SHA256 with EDE3 gives PBEWithHmacSHA256AndTDES and the key algorithm
        // PBEWithHmacSHA256.
        this.cphrAlg = "PBEWithHmac" + digestAlg.toUpperCase() + "And" +
                encryptAlg.toUpperCase();
        this.keyAlg = "PBEWithHmac" + digestAlg.toUpperCase();
        AlgorithmParameterSpec cipherSpec = null;
        // DES-family ciphers get an 8-byte IV, AES a 16-byte one and RC2 an 8-byte IV with 128
        // effective key bits; each message draws a fresh random IV.
        if ((encryptAlg.indexOf("DES") >= 0) ||
                (encryptAlg.indexOf("TDES") >= 0)) {
            iv = new byte[8];
            random.nextBytes(iv);
            cipherSpec = new IvParameterSpec(iv);
        } else {
            if (encryptAlg.indexOf("AES") >= 0) {
                iv = new byte[16];
                random.nextBytes(iv);
                cipherSpec = new IvParameterSpec(iv);
            } else {
                if (encryptAlg.indexOf("RC2") >= 0) {
                    iv = new byte[8];
                    random.nextBytes(iv);
                    cipherSpec = new RC2ParameterSpec(128, iv);
                } else {
                    // The remaining case, which names containing RC5 reach: version 16, 8 rounds,
                    // 32-bit words and an 8-byte IV.
                    iv = new byte[8];
                    random.nextBytes(iv);
                    cipherSpec = new RC5ParameterSpec(16, 8, 32, iv);
                }
            }
        }
        // Stored in the inherited pbeParams field, which getParameters returns so the caller can
        // keep the salt, count and IV with the ciphertext; an ASN1ParsingException from here also
        // escapes unwrapped.
        pbeParams = new PBES2Parameter(prfOID, cipherOID, salt, iterationCount,
                iv, -1, cipherSpec);

        try {
            AlgorithmParameters algorithmParameters =
                    AlgorithmParameters.getInstance("PBES2", "Zalmerix");
            // The cipher is initialised from the DER encoding of pbeParams, the same bytes the
            // caller stores.
            algorithmParameters.init(pbeParams.encode());
            SecretKeyFactory keyFactory =
                    SecretKeyFactory.getInstance(keyAlg, "Zalmerix");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher encrypt = Cipher.getInstance(cphrAlg, "Zalmerix");
            encrypt.init(Cipher.ENCRYPT_MODE,
                    key,
                    algorithmParameters,
                    random.getSecureRandom());
            encryptedMessage = encrypt.doFinal(plainMessage);
        } catch (Exception e) {
            // Any provider failure is logged and rethrown as InvalidKeyException that carries only
            // the message text.
            SSLLog.log(0, this, e);
            throw new InvalidKeyException(e.getMessage());
        }

    }

    /**
     * Constructor for creating a PBE.
     *
     * @param digestAlg          the algorithm for digesting
     * @param encryptAlg         the algorithm for encrypton
     * @param    encryptedMessage   the message to decrypt
     * @param    password           user-supplied password for key generation
     * @param    pbeParams          the PBEParameter object
     */
    public PBES2(String digestAlg, String encryptAlg, byte[] encryptedMessage,
            String password, PBEParameter pbeParams)
            throws NoSuchAlgorithmException, InvalidKeyException  {
        try {
            // Because this check sits inside the try, the rejection is logged and rethrown like
            // any other failure.
            if (!(pbeParams instanceof PBES2Parameter))
                throw new InvalidKeyException("it's not PBES2");
            PBES2Parameter pbes2Params = (PBES2Parameter) pbeParams;
            AlgorithmParameters algorithmParameters =
                    AlgorithmParameters.getInstance("PBES2", "Zalmerix");
            algorithmParameters.init(pbeParams.encode());
            // Salt, count and key length come from the PBKDF2 parameters inside pbeParams, not
            // from the arguments.
            byte[] salt = pbes2Params.getSaltSpecified();
            int iterationCount = pbes2Params.getIterationCount();
            int keyLength = pbes2Params.getKeyLength();
            PBEKeySpec keySpec = generatePBEKeySpec(password.toCharArray(),
                    salt, iterationCount, keyLength);
            // The generic PBE key factory and PBES2 cipher are requested here, not names built
            // from digestAlg and encryptAlg.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBE",
                    "Zalmerix");
            SecretKey key = keyFactory.generateSecret(keySpec);

            Cipher decrypt = Cipher.getInstance("PBES2", "Zalmerix");

            decrypt.init(Cipher.DECRYPT_MODE, key, algorithmParameters);
            plainMessage = decrypt.doFinal(encryptedMessage);

        } catch (Exception e) {
            SSLLog.log(0, this, e);
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Digest names must match exactly, while cipher names match by substring and in order, so EDE3
     * is tested before DES, and 256 before 192 within AES.
     */
    private void setOIDs(String digestAlg, String encryptAlg)
            throws NoSuchAlgorithmException {
        if (digestAlg.equals("SHA1")) {
            this.prfOID = "1.2.840.113549.2.7";

        } else if (digestAlg.equals("SHA224")) {
            this.prfOID = "1.2.840.113549.2.8";
        } else if (digestAlg.equals("SHA256")) {
            this.prfOID = "1.2.840.113549.2.9";
        } else if (digestAlg.equals("SHA384")) {
            this.prfOID = "1.2.840.113549.2.10";
        } else if (digestAlg.equals("SHA512")) {
            this.prfOID = "1.2.840.113549.2.11";
        } else
            throw new NoSuchAlgorithmException("digest alg " + digestAlg +
                    " is not supported");
        if (encryptAlg.indexOf("EDE3") >= 0)
            this.cipherOID = "1.2.840.113549.3.7";
        else if (encryptAlg.indexOf("DES") >= 0)
            this.cipherOID = "1.3.14.3.2.7";
        else if (encryptAlg.indexOf("RC2") >= 0)
            this.cipherOID = "1.2.840.113549.3.2";
        else if (encryptAlg.indexOf("RC5") >= 0)
            this.cipherOID = "1.2.840.113549.3.9";
        else if (encryptAlg.indexOf("AES") >= 0)
            if (encryptAlg.indexOf("256") >= 0)
                this.cipherOID = "2.16.840.1.101.3.4.1.42";
            else if (encryptAlg.indexOf("192") >= 0)
                this.cipherOID = "2.16.840.1.101.3.4.1.22";
            else
                this.cipherOID = "2.16.840.1.101.3.4.1.2";
        else
            throw new NoSuchAlgorithmException("encryption alg " + encryptAlg +
                    " is not supported");
    }

    private PBEKeySpec generatePBEKeySpec(char[] password, byte[] salt,
            int iterationCount,
            int keyLength) {
        PBEKeySpec keySpec = null;
        try {
            if (keyLength == -1)
                keyLength = 0;
            // A key length of -1 becomes 0 first. Any failure, including arguments PBEKeySpec
            // rejects, falls back to a spec holding only the password, with no salt or iteration
            // count.
            Constructor c =
                    PBEKeySpec.class.getConstructor(Class.forName("[C"),
                    Class.forName("[B"),
                    int.class,
                    int.class);
            keySpec = (PBEKeySpec) c.newInstance(password, salt,
                    new Integer(iterationCount),
                     new Integer(keyLength));
        } catch (Exception e) {
            keySpec = new PBEKeySpec(password);
        }
        return keySpec;
    }

    /**
     * Returns the name of the cipher algorithm used.
     *
     */
    public String getAlgorithm() {
        return this.cphrAlg;
    }
}
