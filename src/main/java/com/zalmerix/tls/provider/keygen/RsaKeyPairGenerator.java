/*
 * Generates RSA key pairs with the library's RSAKeyGen transform. initialize passes only the key
 * size from RsaKeyParams to the transform, and generateKeyPair runs the transform and wraps the
 * results.
 */
package com.zalmerix.tls.provider.keygen;

import com.zalmerix.ecc.rsa.RSAKeyGen;
import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.tls.provider.TLSKeyPairGenerator;
import com.zalmerix.tls.provider.keys.RsaKeyParams;
import com.zalmerix.tls.provider.keys.RsaPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.RsaPublicKeyWrapper;

import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;

public final class RsaKeyPairGenerator extends TLSKeyPairGenerator {
  
  CryptoTransform transform;
  
  public RsaKeyPairGenerator() {
    transform = new RSAKeyGen();  
  }
  
  public void initialize(RsaKeyParams params, SecureRandom random) throws InvalidParameterException {    
    transform.init(5, new Object[]{new Integer(params.getKeySize())}, random);    
  }  
  
  public KeyPair generateKeyPair() {
     // Index 0 holds the private key and index 1 the public key.
     Object keys[] = (Object[]) transform.transformToObject(null, 0, 0, true);
     RsaPublicKeyWrapper pub = new RsaPublicKeyWrapper( (RSAPublicKey) keys[1]);
     // The private wrapper takes the modulus and public exponent from the public key, then derives
     // the private exponent from them and the key's primes.
     RsaPrivateKeyWrapper priv = new RsaPrivateKeyWrapper((RSAPrivateKey) keys[0], pub.getModulus(), pub.getPublicExponent());
     return new KeyPair(pub,priv);
  }

}
