/*
 * DSA public key holding domain parameters and the public value y; getEncoded returns null, so no
 * encoded form is produced.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;
import java.security.interfaces.DSAPublicKey;

public final class DSAPublicKeyImpl extends DSAKeyImpl implements DSAPublicKey {
    private BigInteger y;
    
    /**
     * p, q and g become a DsaParams object, readable through getParams inherited from DSAKeyImpl.
     */
    public  DSAPublicKeyImpl(BigInteger p,BigInteger q, BigInteger g, BigInteger y)
    {
        this.params = new com.zalmerix.tls.provider.keys.DsaParams(p,q,g);
        this.y = y;
    }
    
    public BigInteger getY()
    {
        return y;
    }
    
    public String getAlgorithm()
    {
         return new String("DSA");
    }

    public String getFormat()
    {
         return new String("DER");
    }

    public byte[] getEncoded()
    {
         return null;
    }
    

}
