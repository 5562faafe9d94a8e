/*
 * Holds a DSA private value x with its domain parameters and presents them through the JCA
 * DSAPrivateKey interface.
 */
package com.zalmerix.tls.provider.keys;


import java.math.BigInteger;
import java.security.interfaces.DSAPrivateKey;

public final class DsaPrivateKeyImpl extends DsaKeyBase implements DSAPrivateKey {
  
  private BigInteger privateX;
  
  public DsaPrivateKeyImpl(BigInteger p, BigInteger q, BigInteger g, BigInteger x) {
    // p, q and g are wrapped into a DsaParams stored in the inherited params field.
    params = new DsaParams(p,q,g);
    this.privateX = x;
  }  

  /**
   * @see java.security.interfaces.DSAPrivateKey#getX()
   */
  public BigInteger getX() {
    return privateX;
  }
  
  /**
   * @see java.security.Key#getAlgorithm()
   */
  public String getAlgorithm() {
    return new String("DSA");
  }
  
  /**
   * @see java.security.Key#getFormat()
   */  
  public String getFormat() {
    return new String("DER");
  }
  
  /**
   * @see java.security.Key#getEncoded()
   */  
  public byte[] getEncoded() {
    // The DER form is produced afresh on each call by the sslplus DSAPrivateKey encoder from the
    // stored parameters and x.
    com.zalmerix.security.sslplus.DSAPrivateKey derEncoded =
        new com.zalmerix.security.sslplus.DSAPrivateKey(params, privateX);
    return derEncoded.encode();    
  }      


}
