package com.zalmerix.security.pkcs.pkcs5;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * This class specifies the set of parameters used with password-based 
 * encryption (as defined in PKCS#5 v.2.0).
 *
 * @see java.security.AlgorithmParameters
 * @see java.security.spec.AlgorithmParameterSpec
 * @see javax.crypto.spec.PBEParameterSpec
 */
public class PBES2ParameterSpec extends PBEParameterSpec {

    private byte [] iv;
    private int keyLength;
	private String algorithm;
	
    private AlgorithmParameterSpec cipherParameterSpec;

    /**
     * Constructs a parameter set for password-based encryption as defined in 
     * the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param iv the initialization vector for the cipher algorithm.
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              byte [] iv) {
        // A key length of -1 marks the length as not specified; getKeyLength returns it unchanged.
        this(salt, iterationCount, -1, iv);
    }

    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param keyLength the length (in bits) of the generated encryption key.
     * @param cipherAlgorithmParameterSpec - the algorithm parameters for the 
     * underlying cipher algorithm.
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              int keyLength,
							  AlgorithmParameterSpec cipherAlgorithmParameterSpec) {
		// Chains to the five-argument form with a null derivation algorithm, which then passes a
		// null IV, so getIV can only come from an RC2ParameterSpec here.
		this(salt,iterationCount,keyLength,cipherAlgorithmParameterSpec,null);						  
    }
	
    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param cipherAlgorithmParameterSpec - the algorithm parameters for the 
     * underlying cipher algorithm.
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              AlgorithmParameterSpec cipherAlgorithmParameterSpec) {
        // Uses -1 so the key length stays unspecified.
        this(salt, iterationCount, -1, cipherAlgorithmParameterSpec);
    }

    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param cipherAlgorithmParameterSpec - the algorithm parameters for the 
     * underlying cipher algorithm.
     * @param algorithm the algorithm for key derivation (e.g., "HMACSHA-1")
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              AlgorithmParameterSpec cipherAlgorithmParameterSpec,
							  String algorithm) {
        this(salt, iterationCount, -1, cipherAlgorithmParameterSpec, algorithm);
    }

    /**
     * Constructs a parameter set for password-based encryption as defined 
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param keyLength the length (in bits) of the generated encryption key.
     * @param iv the initialization vector for the cipher algorithm.
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              int keyLength,
                              byte [] iv) {
        // Routes to the form taking an IV and an algorithm, with the algorithm left null.
        this(salt, iterationCount, keyLength, iv, null);
	}


    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount) {
        // Passes -1 for the key length, which means not specified.
        this(salt, iterationCount, -1);
    }

    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param keyLength the length (in bits) of the generated encryption key.
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              int keyLength) {
        // The cast picks the IV overload; a bare null would match both the byte[] and
        // AlgorithmParameterSpec constructors and fail to compile.
        this(salt, iterationCount, keyLength, (byte [])null);
	}


    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param iv the initialization vector for the cipher algorithm.
     * @param algorithm the algorithm for key derivation (e.g., "HMACSHA-1")
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              byte [] iv,
							  String algorithm) {
        this(salt, iterationCount, -1, iv, algorithm);
	}

    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param keyLength the length (in bits) of the generated encryption key.
     * @param iv the initialization vector for the cipher algorithm.
     * @param algorithm the algorithm for key derivation (e.g., "HMACSHA-1")
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              int keyLength,
                              byte [] iv,
							  String algorithm) {
        // The cast chooses the six-argument constructor over the five-argument one; with no cipher
        // spec, getIV returns only this IV.
        this(salt, iterationCount, keyLength, iv, (AlgorithmParameterSpec)null, algorithm);
	}

    /**
     * Constructs a parameter set for password-based encryption as defined
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param keyLength the length (in bits) of the generated encryption key.
     * @param cipherAlgorithmParameterSpec - the algorithm parameters for the 
     * underlying cipher algorithm.
     * @param algorithm the algorithm for key derivation (e.g., "HMACSHA-1")
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              int keyLength,
							  AlgorithmParameterSpec cipherAlgorithmParameterSpec,
							  String algorithm) {
        // The cast is needed because null alone is ambiguous between the IV and spec positions.
        this(salt, iterationCount, keyLength, (byte [])null, cipherAlgorithmParameterSpec, algorithm);
	}

    /**
     * Constructs a parameter set for password-based encryption as defined 
     * in the PKCS #5 v.2.0 standard.
     *
     * @param salt the salt. 
     * @param iterationCount the iteration count. 
     * @param keyLength the length (in bits) of the generated encryption key.
     * @param iv the initialization vector for the cipher algorithm.
     * @param cipherAlgorithmParameterSpec - the algorithm parameters for the 
     * underlying cipher algorithm.
     * @param algorithm the algorithm for key derivation (e.g., "HMACSHA-1")
     */
    public PBES2ParameterSpec(byte [] salt, 
                              int iterationCount, 
                              int keyLength,
                              byte [] iv,
							  AlgorithmParameterSpec cipherAlgorithmParameterSpec,
							  String algorithm) {
		// The salt and iteration count are held by PBEParameterSpec; this class adds only the
		// PBES2 extras.
		super(salt, iterationCount);
        this.keyLength = keyLength; // when == -1 then not specifed
		// Keeps a private copy so later changes to the caller's array do not alter this spec; null
		// stays null.
		this.iv = (iv==null)?null:iv.clone();
		
        // The spec is stored by reference, not copied.
        cipherParameterSpec = cipherAlgorithmParameterSpec;
		this.algorithm = algorithm;
    }

    /**
     * Returns the initialization vector for the underlying cipher algorithm.
     *
     * @return the initialization vector for the cipher algorithm.
     */
    public byte [] getIV() {
		// An explicit IV wins over one carried in the cipher spec, and a copy is returned so
		// callers cannot change the stored array.
		if (this.iv != null)
			return iv.clone();
		
		// Only an RC2ParameterSpec is searched for an IV; any other spec type yields null.
		if (cipherParameterSpec instanceof RC2ParameterSpec)
			return ((RC2ParameterSpec)cipherParameterSpec).getIV();
        
		return null;
    }

    /**
     * Returns the length (in bits) of the generated encryption key.
     *
     * @return the length (in bits)of the generated encryption key.
     */
    public int getKeyLength() {
        // Returns -1 when no key length was given.
        return this.keyLength;
    }

    /**
     * Returns the algorithm for key derivation.
	 *
	 * @return the algorithm for key derivation.
     */
	public String getAlgorithm() {
		// May be null when no derivation algorithm was supplied.
		return this.algorithm;
	}
	
    /**
     * Returns the AlgorithmParameterSpec.
     *
     * @return the AlgorithmParameterSpec.
     */
    public AlgorithmParameterSpec getCipherAlgorithmParameterSpec() {
        return this.cipherParameterSpec;
    }

}
