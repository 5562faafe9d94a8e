/*
 * ECDSA signature variant whose only behaviour is passing selector 1 to ECCpresso_ECDSASignature.
 */
package com.zalmerix.tls.provider.sig;

public class ECCpresso_RawECDSASignature extends ECCpresso_ECDSASignature
{
  
    public ECCpresso_RawECDSASignature()
      throws ClassNotFoundException
    {
        super(1);
    }
    
}
