package com.zalmerix.tls.provider.keys;

import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * Diffie-Hellman public value carried together with its group prime and generator.
 */
public class DhPublicKeyImpl implements PublicKey, javax.crypto.interfaces.DHPublicKey {
  private BigInteger publicValue;
  
  private BigInteger prime;
  private BigInteger generator;
  
  /**
   * Constructor.
   * @param publicValue The Diffie Hellman public value key.
   * @param prime The Diffie Hellman prime. 
   * @param generator The Diffie Hellman generator.
   */
  public DhPublicKeyImpl(BigInteger publicValue, BigInteger prime, BigInteger generator) {
    this.publicValue = publicValue;
    this.prime = prime;
    this.generator = generator;
  }  
  
  /**
   * @return The Diffie Hellman public value key.
   */
  public BigInteger getPublicValue() {
    return publicValue;
  }

  /** The public value, as javax.crypto.interfaces.DHPublicKey names it. */
  public BigInteger getY() {
    return publicValue;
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
  public String getFormat() { return "TLS"; }
  
  /**
   * @see java.security.Key#getEncoded() .
   */
  public byte[] getEncoded() {  
    // Writes the prime, the generator and then the public value, each as an unsigned vector with a
    // 16-bit length. Changing the order changes the bytes a reader expects. Returns null if
    // writing fails.
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      EncodingUtil.writeVector16(EncodingUtil.toUnsignedBytes(prime), out);
      EncodingUtil.writeVector16(EncodingUtil.toUnsignedBytes(generator), out);
      EncodingUtil.writeVector16(EncodingUtil.toUnsignedBytes(publicValue), out);
      return out.toByteArray();
    }
    catch (IOException ioException) {}    
    return null;
  }    

}
