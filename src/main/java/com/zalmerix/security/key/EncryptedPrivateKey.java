package com.zalmerix.security.key;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1OctetString;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.pbe.PbeCipher;
import com.zalmerix.security.pbe.PbeParams;
import com.zalmerix.security.x509.AlgorithmIdentifier;

import java.util.Random;

/**
 * AsnObject representing an encrypted private key.
 *
 */
public class EncryptedPrivateKey extends Asn1Sequence {

    /** number of rounds for PBE encryption */
    public static final int DEFAULT_ITERATIONS = 1000;

    /** algorithm identifier object */
    private AlgorithmIdentifier algorithm;

    /** data encrypted */
    private Asn1OctetString encryptedData;

    /**
     * Default constructor.
     */
    public EncryptedPrivateKey() {
        algorithm = new AlgorithmIdentifier();
        encryptedData = new Asn1OctetString();
    }

    /**
     * Constructor.
     * @param plainData bytes to encrypt
     * @param password encryption password
     * @param rand source of the salt
     */
    public EncryptedPrivateKey(byte[] plainData, String password, Random rand) {
        this(plainData, password, rand, DEFAULT_ITERATIONS);
    }

    /**
     * Constructor.
     * @param plainData bytes to encrypt
     * @param password encryption password
     * @param rand source of the salt
     * @param iterations number of round to hash the encryption password
     */
    public EncryptedPrivateKey(byte[] plainData, String password, Random rand, int iterations) {
        PbeCipher cipher = new PbeCipher("MD5/DES-CBC", plainData, password, rand, iterations);
        try {
            PbeParams params = cipher.getParams();
            this.algorithm = new AlgorithmIdentifier(
                                     "1.2.840.113549.1.5.3", params);
        } catch (Asn1Exception e) {}
        this.encryptedData = new Asn1OctetString(cipher.getCipherText());
    }

    /**
     * Decrypt the EncryptedPrivateKey.
     */
    public byte[] decrypt(String password) {
        byte[] cipherText = encryptedData.getContent();
        PbeParams params = (PbeParams) algorithm.getParameters();
        return (new PbeCipher("MD5/DES-CBC", cipherText, password, params)).getPlainText();
    }

    /**
     * Read encrypted key record.
     * @param in encoded musasn1.
     * @throws Asn1Exception cannot decode object
     */
    public void decodeContent(DERReader in) throws Asn1Exception {
        algorithm.decode(in);
        encryptedData.decode(in);
    }

    /**
     * Write encrypted key record.
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    public void encodeContent(Asn1Visitor out) throws EncodeException {
        algorithm.encode(out);
        encryptedData.encode(out);
    }
}
