/*
 * DSA signature variant that passes the superclass constant RAW to the ECCpresso_DSA constructor.
 */
package com.zalmerix.tls.provider.sig;

import java.security.SignatureException;

public class ECCpresso_RawDSA extends ECCpresso_DSA
{
  
    public ECCpresso_RawDSA()
        throws SignatureException, ClassNotFoundException
    {
        super(RAW);
    }
    
}
