/*
 * Generates Diffie-Hellman key pairs through a CryptoTransform looked up by name. initialize
 * stores the group's prime and generator and hands their bytes to the transform. generateKeyPair
 * then runs the transform once and wraps the two returned values, together with the stored group,
 * in the DH key classes. initialize must run before generateKeyPair, because the key objects read
 * prime and generator from the fields it sets.
 */
package com.zalmerix.tls.provider.keygen;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.tls.provider.TLSKeyPairGenerator;
import com.zalmerix.tls.provider.keys.DhParams;
import com.zalmerix.tls.provider.keys.DhPrivateKeyImpl;
import com.zalmerix.tls.provider.keys.DhPublicKeyImpl;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;

public final class DhKeyPairGenerator extends TLSKeyPairGenerator {
  
  BigInteger prime;
  BigInteger generator;
  
  CryptoTransform transform;
  public DhKeyPairGenerator() throws ClassNotFoundException {
    transform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "DHKEYGEN");
  }
  
   
  public void initialize(DhParams params, SecureRandom random) {
    generator = params.getGenerator();
    prime = params.getPrime();
    byte[] g   = generator.toByteArray();
    byte[] p   = prime.toByteArray();
    // The init array is the prime twice and then the generator, each as signed two's-complement
    // bytes from toByteArray.
    transform.init(5, new Object[]{p,p,g}, random);    
  }
   
  public KeyPair generateKeyPair() {
    Object objects[] = (Object[])transform.transformToObject(null, 0,0, true);
    // The transform returns the private value at index 0 and the public value at index 1, and both
    // are read as unsigned magnitudes.
    BigInteger privateValue = new BigInteger(1, (byte[]) objects[0]);
    BigInteger publicValue = new BigInteger(1, (byte[]) objects[1]);
    DhPrivateKeyImpl privateKey = new DhPrivateKeyImpl(privateValue, prime, generator);    
    DhPublicKeyImpl publicKey = new DhPublicKeyImpl(publicValue, prime, generator);    
    return new KeyPair(publicKey, privateKey);        
  }

}
