package com.zalmerix.tls.provider.keys;

import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.tls.provider.keyinterfaces.ProviderPrivateKey;

/**
 * Elliptic curve private key wrapper provides the JCA PrivateKey interface to a ECPrivateKeySpec
 * interface object. 
 */
public final class EcPrivateKeyWrapper implements ProviderPrivateKey {
  
  /**
   * Holds the given spec itself, not a copy. Every Key method delegates to it, so a null spec
   * fails on first use.
   */
  private ECPrivateKeySpec spec;
  
  /**
   * Constructor.
   * @param spec The key specification.
   */
  public EcPrivateKeyWrapper(ECPrivateKeySpec spec) {
    this.spec = spec;
  }
  
  /**
   * @return The key specification.
   */
  public ECPrivateKeySpec getSpec() {
    return spec;
  }        
  
  /**
   * @see java.security.Key#getFormat()
   */
  public String getFormat() {
    return spec.getFormat();
  }
  
  /**
   * @see java.security.Key#getEncoded()
   */
  public byte[] getEncoded() { 
    return spec.getEncoded();
  }
  
  /**
   * @see java.security.Key#getAlgorithm()
   */
  public String getAlgorithm() {
    return spec.getAlgorithm();
  }
        
}
