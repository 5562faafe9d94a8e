package com.zalmerix.tls.provider.keys;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * Diffie-Hellman private value with its group prime and generator. It has no encoded form:
 * getFormat reports NONE and getEncoded returns null, so the value is reachable only through
 * getPrivateValue.
 */
public final  class DhPrivateKeyImpl implements PrivateKey, javax.crypto.interfaces.DHPrivateKey {
    
  private BigInteger privateValue;
  
  private BigInteger prime;
  private BigInteger generator;
  
  /**
   * Constructor.
   * @param privateValue The Diffie Hellman private value key.
   * @param prime The Diffie Hellman prime. 
   * @param generator The Diffie Hellman generator.
   */
  public DhPrivateKeyImpl(BigInteger privateValue, BigInteger prime, BigInteger generator) {
    this.privateValue = privateValue;
    this.prime = prime;
    this.generator = generator;
  }  
  
  /**
   * @return The Diffie Hellman private value key.
   */
  public BigInteger getPrivateValue() {
    return privateValue;
  }

  /** The private value, as javax.crypto.interfaces.DHPrivateKey names it. */
  public BigInteger getX() {
    return privateValue;
  }

  /** The group, as javax.crypto.interfaces.DHKey names it. */
  public javax.crypto.spec.DHParameterSpec getParams() {
    return new javax.crypto.spec.DHParameterSpec(prime, generator);
  }
  
  /**
   * @return The Diffie Hellman prime.
   */
  public BigInteger getPrime() {
    return prime;
  }
  
  /**
   * @return The Diffie Hellman generator.
   */
  public BigInteger getGenerator() {
    return generator;
  }
  
  /**
   * @see java.security.Key#getAlgorithm()
   */  
  public String getAlgorithm() { return "DH"; }
  
  /**
   * @see java.security.Key#getFormat()
   */
  public String getFormat() { return "NONE"; }  
  
  /**
   * @see java.security.Key#getEncoded()
   */  
  public byte[] getEncoded() { return null; }
}
