/*
 * Carries an RSA key size and public exponent for key generators, defaulting to 1024 bits and
 * 65537 when built with no arguments.
 */
package com.zalmerix.tls.provider.keys;

public final class RsaKeyParams {
  
  public static final int DEFAULT_PUBLIC_EXPONENT = 0x10001;
  
  private int keySize = 1024;
  private int publicExponent =  0x10001;
  
  public RsaKeyParams() {
    
  }
  
  public RsaKeyParams(int keySize, int publicExponent) {
    this.keySize = keySize;
    this.publicExponent = publicExponent;
    
  } 
  public int getKeySize() {
    return keySize;
  }
  
  public int getPublicExponent() {
    return publicExponent;
  }

}
