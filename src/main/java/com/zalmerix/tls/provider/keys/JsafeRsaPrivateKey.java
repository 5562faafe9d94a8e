/*
 * Adapts a JSAFE RSA private key to the JCA RSAPrivateKey interface. A key can be imported from
 * encoded bytes, built from the eight CRT components, or wrapped from an existing JSAFE object.
 * The getters read values back out of the JSAFE key data on each call instead of caching them.
 */
package com.zalmerix.tls.provider.keys;

import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

public final class JsafeRsaPrivateKey implements RSAPrivateKey  {
  
  private JSAFE_PrivateKey jsafeKey;
  
  public JsafeRsaPrivateKey(byte[] jsafePrivateKey) {
    try {
      jsafeKey = JSAFE_PrivateKey.getInstance(jsafePrivateKey, 0,"Java");
    }
    catch (JSAFE_UnimplementedException unimplementedException) {
      // JSAFE's checked exceptions are rethrown as the unchecked IllegalStateException, so callers
      // of the constructors need not declare them.
      throw new IllegalStateException(unimplementedException.getMessage());
    }
  }
  
  public JsafeRsaPrivateKey(BigInteger modulus,
                            BigInteger publicExponent,
                            BigInteger privateExponent, 
                            BigInteger primeP,
                            BigInteger primeQ, 
                            BigInteger primeExponentP,
                            BigInteger primeExponentQ,
                            BigInteger crtCoefficient) {
    
    
    try {
      jsafeKey = JSAFE_PrivateKey.getInstance("RSA", "Java");
      // The components go in as signed toByteArray bytes, in this order: modulus, public exponent,
      // private exponent, p, q, the two CRT exponents and the coefficient.
      byte[][] data = {  modulus.toByteArray(),
                         publicExponent.toByteArray(),
                         privateExponent.toByteArray(),
                         primeP.toByteArray(),
                         primeQ.toByteArray(),
                         primeExponentP.toByteArray(),
                         primeExponentQ.toByteArray(),
                         crtCoefficient.toByteArray()
      };
      jsafeKey.setKeyData(data);
    }
    catch (JSAFE_UnimplementedException unimplementedException) {
      throw new IllegalStateException(unimplementedException.getMessage());
    }
    catch (JSAFE_InvalidKeyException invalidKeyException) {
      throw new IllegalStateException(invalidKeyException.getMessage());
    }
  }

  
  public JsafeRsaPrivateKey(JSAFE_PrivateKey privateKey) {
    this.jsafeKey = privateKey;
  }

  public BigInteger getModulus() {
    final int modulusLocation = 0;
    byte data[][] = jsafeKey.getKeyData();
    // Index 0 of the raw key data is read as a signed two's-complement value.
    return new BigInteger(data[modulusLocation]);
  }
  
  public BigInteger getPrivateExponent() {
    final int privateExpLocation = 1;
    byte data[][] = jsafeKey.getKeyData();
    return new BigInteger(data[privateExpLocation]);
  }
  
  public JSAFE_PrivateKey getJsafeKey() {
    return jsafeKey;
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
    try { 
      // JSAFE is asked for the RSAPrivateKeyBER form on every call, and the first array of its
      // result is returned.
      return jsafeKey.getKeyData("RSAPrivateKeyBER")[0];
    }
    catch (JSAFE_UnimplementedException unimplementedException) {
      throw new IllegalStateException();
    }
  }
  
  

}
