/*
 * Holds PBES2 parameters as two AlgorithmIdentifiers: one for key derivation, wrapping a
 * PBKDF2Params with salt, iteration count, key length and PRF OID, and one for the cipher, with
 * its OID and cipher-specific parameters. The full constructor builds both from OIDs and a JCE
 * AlgorithmParameterSpec, turning RC2 and RC5 specs into their ASN.1 forms and other specs into an
 * IV OCTET STRING. encodeContents and decodeContents replace the inherited ones, so PBEParameter's
 * 8-byte salt check is not applied, and the salt and count accessors read from the PBKDF2Params
 * instead. getCipherParameterSpec runs the translation back and caches its result.
 */
package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * This class represents a PBE Parameters Object as defined by PBES #2
 * of PKCS #5 v2.0
 * The parameters are defined as:
 *
 * PBES2-params ::= SEQUENCE {
 * keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
 * encryptionScheme AlgorithmIdentifier {{PBES2-Encs}} }
 * PBES2-KDFs ALGORITHM-IDENTIFIER ::=
 * { {PBKDF2-params IDENTIFIED BY id-PBKDF2}, ... }
 * PBES2-Encs ALGORITHM-IDENTIFIER ::= { ... }
 * PBKDF2-params ::= SEQUENCE {
 * salt CHOICE {
 * specified OCTET STRING,
 * otherSource AlgorithmIdentifier {{PBKDF2-SaltSources}} },
 * iterationCount INTEGER (1..MAX),
 * keyLength INTEGER (1..MAX) OPTIONAL,
 * prf AlgorithmIdentifier {{PBKDF2-PRFs}} DEFAULT
 * algid-hmacWithSHA1 }
 *
 * PBKDF2-SaltSources ALGORITHM-IDENTIFIER ::= { ... }
 * PBKDF2-PRFs ALGORITHM-IDENTIFIER ::= {
 * {NULL IDENTIFIED BY id-hmacWithSHA1}, ... }
 */
public class PBES2Parameter extends PBEParameter {
    /**
     * Every salt, count and key-length accessor casts this identifier's parameters to
     * PBKDF2Params, so it must hold one.
     */
    private AlgorithmIdentifier keyDerivationFunc;
    private AlgorithmIdentifier encryptionScheme;
    /**
     * The spec given to the constructor, or the one rebuilt and cached by getCipherParameterSpec;
     * it is null after the default constructor.
     */
    private AlgorithmParameterSpec cipherAlgorithmParameterSpec;

    /**
     * Empty holder to be filled by decodeContents; the spec stays null until
     * getCipherParameterSpec builds it.
     */
    public PBES2Parameter() {
        super();
        keyDerivationFunc = new AlgorithmIdentifier();
        encryptionScheme = new AlgorithmIdentifier();
        cipherAlgorithmParameterSpec = null;
    }

    public PBES2Parameter(String prfOID, String cipherOID, byte[] salt,
            int iterationCount,
            byte[] iv, int keyLength,
            AlgorithmParameterSpec cipherAlgorithmParameterSpec) throws
            ASN1ParsingException {
        this.cipherAlgorithmParameterSpec = cipherAlgorithmParameterSpec;
        // The key-derivation OID is fixed, and keyLength is passed to PBKDF2Params as given,
        // including -1.
        keyDerivationFunc =
                new AlgorithmIdentifier("1.2.840.113549.1.5.12",
                new PBKDF2Params(salt, iterationCount, keyLength,
                new AlgorithmIdentifier(new ASN1OID(prfOID))));
        ASN1Type params = null;
        // The RC2 form is used only when both the OID and the spec type agree; an RC2 OID with an
        // IvParameterSpec falls through to the IV branch.
        if (cipherOID.equals("1.2.840.113549.3.2") &&
                cipherAlgorithmParameterSpec instanceof RC2ParameterSpec) {
            RC2ParameterSpec p =
                    (RC2ParameterSpec) cipherAlgorithmParameterSpec;
            int effectiveKeyBits = p.getEffectiveKeyBits();
            int encoding = -1;
            // Effective key bits map to the stored version number: 40 to 160, 64 to 120 and 128 to
            // 58, 256 or more stay unchanged, 32 gets no version, and any other value throws. The
            // 128 bits PBES2 uses, for example, are stored as 58.
            switch (effectiveKeyBits) {
                case 40:
                    encoding = 160;
                    break; //default value
                case 64:
                    encoding = 120;
                    break;
                case 128:
                    encoding = 58;
                    break;
                default:
                    if (effectiveKeyBits >= 256)
                        encoding = effectiveKeyBits;
                    else if (effectiveKeyBits == 32)
                        encoding = -1;
                    else throw new ASN1ParsingException(
                            "Could not get mode " + "for effective key bits.");
            }
            // Version -1 selects the IV-only constructor.
            params = (encoding == -1) ?
                    new RC2CBCParameter(p.getIV()) :
                    new RC2CBCParameter(encoding, p.getIV());
        } else if (cipherOID.equals("1.2.840.113549.3.9") &&
                cipherAlgorithmParameterSpec instanceof RC5ParameterSpec) {
            RC5ParameterSpec rc5 =
                    (RC5ParameterSpec) cipherAlgorithmParameterSpec;
            int version = rc5.getVersion();
            int rounds = rc5.getRounds();
            // The stored block size is twice the word size, so 32-bit words give 64;
            // getCipherParameterSpec halves it back.
            int blockSizeInBits = rc5.getWordSize() * 2;
            byte[] myIV = rc5.getIV();
            params = new RC5CBCParameter(version, rounds, blockSizeInBits,
                    myIV);
        } else if (cipherAlgorithmParameterSpec instanceof IvParameterSpec) {
            // The spec's IV replaces the iv argument.
            iv = ((IvParameterSpec) cipherAlgorithmParameterSpec).getIV();
            if (iv == null)
                throw new ASN1ParsingException("Could not encode IV==null");
            params = new ASN1OctetString(iv);
        } else if (iv == null)
            throw new ASN1ParsingException("Could not encode IV==null");
        else params = new ASN1OctetString(iv);
        // cipherOID is stored as given; only the parameters depend on the branch taken.
        this.encryptionScheme = new AlgorithmIdentifier(cipherOID, params);
    }

    /**
     * Decode for the members of this sequences.
     *
     * @param    istr    input stream to be decoded from.
     */
    public void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        // Reads the two identifiers in order and leaves the inherited salt and count fields
        // untouched.
        keyDerivationFunc.decode(istr);
        encryptionScheme.decode(istr);
    }

    /**
     * Encode for the members of this sequences.
     *
     * @param    ostr    output stream to encode to.
     */
    public void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        keyDerivationFunc.encode(ostr);
        encryptionScheme.encode(ostr);
    }

    /**
     * Reads from the PBKDF2Params inside the key-derivation identifier rather than the inherited
     * field.
     */
    public int getIterationCount() {
        return ((PBKDF2Params) keyDerivationFunc.getParameters()).
                getIterationCount();
    }


    public byte[] getSaltSpecified() {
        return ((PBKDF2Params) keyDerivationFunc.getParameters()).
                getSaltSpecified();
    }

    /**
     * Overrides PBEParameter.getSalt so callers holding the base type get the specified salt.
     */
    public byte[] getSalt() {
        return getSaltSpecified();
    }

    public AlgorithmIdentifier getSaltOthersource() {
        return ((PBKDF2Params) keyDerivationFunc.getParameters()).
                getSaltOthersource();
    }


    public int getKeyLength() {
        return ((PBKDF2Params) keyDerivationFunc.getParameters()).
                getKeyLength();
    }


    /**
     * Returns the cached spec when the constructor or an earlier call set one; otherwise it builds
     * a spec from the decoded cipher parameters and stores it.
     */
    public AlgorithmParameterSpec getCipherParameterSpec() {
        if (this.cipherAlgorithmParameterSpec != null) {
            return this.cipherAlgorithmParameterSpec;
        }
        byte[] iv = null;
        ASN1Type params = this.encryptionScheme.getParameters();
        if (params instanceof RC2CBCParameter) {
            iv = ((RC2CBCParameter) params).getIV();
            int effKeyBits = 40;
            int encoding = ((RC2CBCParameter) params).getVersion();
            // Reverses the constructor's mapping: 160 to 40, 120 to 64, 58 to 128, 256 or more
            // unchanged and -1 to 32; any other version keeps the default of 40.
            switch (encoding) {
                case 160:
                    effKeyBits = 40;
                    break; //default
                case 120:
                    effKeyBits = 64;
                    break;
                case 58:
                    effKeyBits = 128;
                    break;
                default:
                    if (encoding >= 256) {
                        effKeyBits = encoding;
                    } else {
                        if (encoding == -1)
                            effKeyBits = 32;
                    }
            }
            this.cipherAlgorithmParameterSpec =
                    new RC2ParameterSpec(effKeyBits, iv);
        } else if (params instanceof RC5CBCParameter) {
            iv = ((RC5CBCParameter) params).getIV();
            int rounds = ((RC5CBCParameter) params).getRounds();
            int ver = ((RC5CBCParameter) params).getVersion();
            // A block size of 64 gives word size 32, undoing the doubling done when encoding.
            int wordsize = ((RC5CBCParameter) params).getBlockSize() / 2;
            this.cipherAlgorithmParameterSpec =
                    new RC5ParameterSpec(ver, rounds, wordsize, iv);
        } else if (params instanceof ASN1OctetString) {
            // IV-only parameters become an IvParameterSpec; any other parameter type leaves the
            // spec null, and null is returned.
            iv = ((ASN1OctetString) params).toByteArray();
            this.cipherAlgorithmParameterSpec = new IvParameterSpec(iv);
        }
        return cipherAlgorithmParameterSpec;
    }

    public AlgorithmIdentifier getKDF() {
        return keyDerivationFunc;
    }

    public AlgorithmIdentifier getEcnryptionScheme() {
        return encryptionScheme;
    }

    /**
     * Takes the IV from whichever parameter form the cipher uses without touching the cached spec;
     * any other form yields null.
     */
    public byte[] getIV() {
        byte[] iv = null;
        ASN1Type params = this.encryptionScheme.getParameters();
        if (params instanceof ASN1OctetString) {
            iv = ((ASN1OctetString) params).toByteArray();
        } else if (params instanceof RC5CBCParameter) {
            iv = ((RC5CBCParameter) params).getIV();
        } else if (params instanceof RC2CBCParameter) {
            iv = ((RC2CBCParameter) params).getIV();
        }
        return iv;
    }
}
