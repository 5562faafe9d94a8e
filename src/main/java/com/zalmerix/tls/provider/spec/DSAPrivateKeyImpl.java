/*
 * DSA private key holding domain parameters and the secret value x, and producing a PKCS#8 DER
 * encoding on request.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

import java.math.BigInteger;
import java.security.interfaces.DSAPrivateKey;

public final class DSAPrivateKeyImpl extends DSAKeyImpl implements DSAPrivateKey {
    private BigInteger x;
    
    /**
     * Wraps p, q and g into a DsaParams object, exposed through the base class getParams.
     */
    public  DSAPrivateKeyImpl(BigInteger p,BigInteger q, BigInteger g, BigInteger x)
    {
        this.params = new com.zalmerix.tls.provider.keys.DsaParams(p,q,g);
        this.x = x;
    }
    
    public BigInteger getX()
    {
        return x;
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
    	try {
	    	// Wraps the encoded x in a PrivateKeyInfo under the DSA algorithm OID; any Throwable
	    	// during encoding makes the method return null.
	    	AlgorithmIdentifier algId = new AlgorithmIdentifier("1.2.840.10040.4.1",null);
	    	PrivateKeyInfo info = new PrivateKeyInfo(algId,
	    			new com.zalmerix.security.sslplus.DSAPrivateKey(this.params,x).encode());
	    
	        return info.encode();
    	} catch (Throwable t)
    	{
    		
    	}
    	return null;
    }



}
