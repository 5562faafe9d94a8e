/*
 * Models the RSA private key SEQUENCE with Chinese Remainder Theorem fields: a version followed by
 * eight INTEGERs, from modulus through coefficient. decodeFrom and encodeTo visit the nine members
 * in the same fixed order, which must match the ASN.1 layout above. decodeFrom reads no
 * otherPrimeInfos element and accepts only version 0. getKeySpec hands the values to the JCA
 * RSAPrivateCrtKeySpec.
 */
package com.zalmerix.security.keyparams;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;

import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

/** ASN.1 private RSA key with Chinese Remainder Theorem information
 * <PRE>
RSAPrivateKey ::= SEQUENCE {
    version           Version,
    modulus           INTEGER,  -- n
    publicExponent    INTEGER,  -- e
    privateExponent   INTEGER,  -- d
    prime1            INTEGER,  -- p
    prime2            INTEGER,  -- q
    exponent1         INTEGER,  -- d mod (p-1)
    exponent2         INTEGER,  -- d mod (q-1)
    coefficient       INTEGER,  -- (inverse of q) mod p
    otherPrimeInfos   OtherPrimeInfos OPTIONAL 
}

Version ::= INTEGER { two-prime(0), multi(1) }
    (CONSTRAINED BY
    {-- version must be multi if otherPrimeInfos present  --})}

OtherPrimeInfos ::= SEQUENCE SIZE(1..MAX) OF OtherPrimeInfo

OtherPrimeInfo ::= SEQUENCE {
    prime             INTEGER,  -- ri
    exponent          INTEGER,  -- di
    coefficient       INTEGER   -- ti
}
 * </PRE>
 */
public class RsaPrivateCrtKey extends Asn1Sequence {
    /**
     * Starts at zero and is not set by the BigInteger constructor, so encodeTo writes version 0
     * for a key built from values.
     */
    IntegerValue version = new IntegerValue(IntegerValue.ZERO);
    IntegerValue modulus;
    IntegerValue publicExponent;
    IntegerValue privateExponent;
    IntegerValue prime1;
    IntegerValue prime2;
    IntegerValue exponent1;
    IntegerValue exponent2;
    IntegerValue coefficient;
    
    /**
     * Builds empty holders for decodeFrom to fill before the getters are used.
     */
    public RsaPrivateCrtKey() {
        modulus = new IntegerValue();
        publicExponent = new IntegerValue();
        privateExponent = new IntegerValue();
        prime1 = new IntegerValue();
        prime2 = new IntegerValue();
        exponent1 = new IntegerValue();
        exponent2 = new IntegerValue();
        coefficient = new IntegerValue();
    }
    
    /**
     * Parameters map in order to n, e, d, p, q, d mod (p-1), d mod (q-1) and (inverse of q) mod p.
     * The values are stored without any check that they form a consistent key.
     */
    public RsaPrivateCrtKey(BigInteger modulus, BigInteger publicExpt, 
                            BigInteger privateExpt, BigInteger prime1,
                            BigInteger prime2, BigInteger exponent1, 
                            BigInteger exponent2, BigInteger coefficient) {
                                
        this.modulus = new IntegerValue(modulus);
        this.publicExponent = new IntegerValue(publicExpt);
        this.privateExponent = new IntegerValue(privateExpt);
        this.prime1 = new IntegerValue(prime1);
        this.prime2 = new IntegerValue(prime2);
        this.exponent1 = new IntegerValue(exponent1);
        this.exponent2 = new IntegerValue(exponent2);
        this.coefficient = new IntegerValue(coefficient);
    }

	/**
	 * Fields are read in declaration order. Since every member is an INTEGER, reordering these
	 * calls would put values in the wrong fields without raising any error.
	 */
	public void decodeFrom(DERReader source) throws Asn1Exception {
		version.accept(source);
		modulus.accept(source);
		publicExponent.accept(source);
        privateExponent.accept(source);
        prime1.accept(source);
        prime2.accept(source);
        exponent1.accept(source);
        exponent2.accept(source);
        coefficient.accept(source);
        
		// The version is checked only after all nine INTEGERs are read. A nonzero version, such as
		// 1 for a multi-prime key, therefore fails with an Asn1Exception once the CRT fields are
		// consumed.
		if(!version.getValue().equals(IntegerValue.ZERO)) {
			throw new Asn1Exception(Resources.getMessage("218"));
		}
    }

	public void encodeTo(Asn1Visitor dest) throws EncodeException {
        version.accept(dest);
        modulus.accept(dest);
        publicExponent.accept(dest);
        privateExponent.accept(dest);
        prime1.accept(dest);
        prime2.accept(dest);
        exponent1.accept(dest);
        exponent2.accept(dest);
        coefficient.accept(dest);
	}
    
    public BigInteger getModulus() {
        return modulus.getValue();
    }
    
    public BigInteger getPublicExponent() {
        return publicExponent.getValue();
    }
    
    public BigInteger getPrivateExponent() {
        return privateExponent.getValue();
    }
    
    public BigInteger getPrime1() {
        return prime1.getValue();
    }

    public BigInteger getPrime2() {
        return prime2.getValue();
    }
    
    public BigInteger getExponent1() {
        return exponent1.getValue();
    }
    
    public BigInteger getExponent2() {
        return exponent2.getValue();
    }
    
    public BigInteger getCoefficient() {
        return coefficient.getValue();
    }

	/**
	 * Builds a new spec from the current holder values on each call, and the getters are passed in
	 * the argument order RSAPrivateCrtKeySpec expects.
	 */
	public RSAPrivateCrtKeySpec getKeySpec() {   
		return new RSAPrivateCrtKeySpec(getModulus(), getPublicExponent(), getPrivateExponent(), getPrime1(),
			getPrime2(), getExponent1(), getExponent2(), getCoefficient());
	}
    
}
