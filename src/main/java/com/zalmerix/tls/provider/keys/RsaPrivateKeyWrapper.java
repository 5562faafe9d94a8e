/*
 * Presents a library RSAPrivateKey through the JCA RSAPrivateKey interface, keeping the modulus
 * and both exponents beside it. getEncoded assembles a PKCS#8 PrivateKeyInfo from these fields and
 * the key's CRT values, and caches the bytes after the first success.
 */
package com.zalmerix.tls.provider.keys;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

import java.math.BigInteger;

public final class RsaPrivateKeyWrapper implements java.security.interfaces.RSAPrivateKey {
  private com.zalmerix.ecc.rsa.RSAPrivateKey rsaKey;
  private BigInteger modulus;
  private BigInteger publicExponent;
  private BigInteger privateExponent;
  private byte[] encodedKey = null;
  
  public RsaPrivateKeyWrapper(com.zalmerix.ecc.rsa.RSAPrivateKey rsaKey, BigInteger modulus, BigInteger publicExpoent) {
    this.rsaKey = rsaKey;
    this.modulus = modulus;
    this.publicExponent = publicExpoent;
    
    BigInteger u = BigInteger.valueOf(1);
    
    // y is (p - 1)(q - 1), taken from the wrapped key's primes.
    BigInteger y = rsaKey.q().subtract(u).multiply(rsaKey.p().subtract(u));
    
    // The private exponent is the inverse of e modulo y. For example, p = 5 and q = 11 give y =
    // 40, and e = 3 gives 27, since 3 × 27 = 81 = 2 × 40 + 1. BigInteger.modInverse throws
    // ArithmeticException when e shares a factor with y.
    privateExponent = publicExpoent.modInverse(y);
  }
  
  public RsaPrivateKeyWrapper(BigInteger n,
                       BigInteger e,
                       BigInteger d,
                       BigInteger p,
                       BigInteger q,
                       BigInteger ePrimeP,
                       BigInteger ePrimeQ,
                       BigInteger c) {
    rsaKey = new com.zalmerix.ecc.rsa.RSAPrivateKey(n,e,d,p,q,ePrimeP,ePrimeQ,c);
    modulus = n;
    publicExponent = e;
    privateExponent = d;
  }
  
  public BigInteger getModulus() {
    return modulus;
  }
  
  public BigInteger getPrivateExponent() {
    return privateExponent;
  }
  
  public BigInteger getPrivateExponentRaw() {
    return privateExponent;
  }
  
  public com.zalmerix.ecc.rsa.RSAPrivateKey getRsaKey() {
    return rsaKey;
  }
  
  
  /**
   * @see java.security.Key#getAlgorithm()
   */
  public String getAlgorithm() { return "RSA"; }

  /**
   * @see java.security.Key#getFormat()
   */
  public String getFormat() { return "PKCS#8"; }

  /**
   * @see java.security.Key#getEncoded()
   */
  public byte[] getEncoded() {
    if(encodedKey == null) {
      AlgorithmIdentifier id = null;
      try {
        // If building the identifier fails, null is returned and nothing is cached, so a later
        // call tries again.
        id = new AlgorithmIdentifier("1.2.840.113549.1.1.1", null);
      } catch (ASN1ParsingException asn1Exception) {
        return null;
      }
      RSAPrivateKey pk = new RSAPrivateKey(modulus,
                                                 publicExponent,
                                                 privateExponent,
                                                 rsaKey.p(),
                                                 rsaKey.q(),
                                                 rsaKey.dP(),
                                                 rsaKey.dQ(),
                                                 rsaKey.qInv());
      // The cached array itself is returned on later calls, so any change a caller makes to it is
      // seen by every later caller.
      encodedKey = new PrivateKeyInfo(id, pk.encode()).encode();          
    }
    return encodedKey;
  }
  

}
