/*
 * Wraps a library RSAPublicKey for the JCA RSAPublicKey interface, either building it from a
 * modulus and exponent or taking one ready-made.
 */
package com.zalmerix.tls.provider.keys;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkcs.pkcs1.RSAPublicKey;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;

import java.math.BigInteger;

/**
 * Read-only view of a zalmerix RSAPublicKey. Modulus and exponent are fetched from it on every
 * call.
 */
public final class RsaPublicKeyWrapper implements java.security.interfaces.RSAPublicKey {
  private com.zalmerix.ecc.rsa.RSAPublicKey rsaKey;
  
  public RsaPublicKeyWrapper(BigInteger modulus, BigInteger publicExponent) {
    rsaKey = new com.zalmerix.ecc.rsa.RSAPublicKey(modulus, publicExponent);
  }
  
  public RsaPublicKeyWrapper(com.zalmerix.ecc.rsa.RSAPublicKey publicKey) {
    rsaKey = publicKey;
  }
  
  public com.zalmerix.ecc.rsa.RSAPublicKey getRsaKey() {
    return rsaKey;
  }
  
  public BigInteger getModulus() {
    return rsaKey.n();
  }
  
  public BigInteger getPublicExponent() {
    return rsaKey.e();
  }
  
  /**
   * @see java.security.Key#getAlgorithm()
   */
  public String getAlgorithm() { return "RSA"; }
  
  /**
   * @see java.security.Key#getFormat()
   */  
  public String getFormat() { return "X.509"; }    
  
  /**
   * @see java.security.Key#getEncoded()
   */  
  public byte[] getEncoded() { 
    // The X.509 SubjectPublicKeyInfo is rebuilt from n and e on each call, with the PKCS#1
    // RSAPublicKey encoding placed under an algorithm identifier that has no parameters.
    RSAPublicKey keyValues;
    try {
      keyValues = new RSAPublicKey(rsaKey.n(), rsaKey.e());
      AlgorithmIdentifier ai = new AlgorithmIdentifier("1.2.840.113549.1.1.1", null);
      SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(ai,keyValues.encode());
      return info.encode();
    } catch (ASN1ParsingException asn1Exception) {
      // An ASN1ParsingException from either constructor makes the method return null instead of
      // throwing.
      return null;
    }
  }

}
