package com.zalmerix.security.keyparams;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

/**
 * This class is used to decode the domain parameters of a
 * DSA public key.
 * DSS Dss-Parms  ::=  SEQUENCE  {
 *       p             INTEGER,
 *       q             INTEGER,
 *       g             INTEGER  }
 */
public class DsaDomainParams extends Asn1Sequence {
    /**
     * Field order p, q, g is the Dss-Parms wire order; decodeFrom and encodeTo must keep it.
     */
    IntegerValue p;
    IntegerValue q;
    IntegerValue g;
    
    public DsaDomainParams() {
        p = new IntegerValue();
        q = new IntegerValue();
        g = new IntegerValue();
    }
    
    /**
     * Construct domain parameters object from already decoded values.
     */
    public DsaDomainParams(BigInteger p, BigInteger q, BigInteger g) {
        this.p = new IntegerValue(p);
        this.q = new IntegerValue(q);
        this.g = new IntegerValue(g);

    }
    
    /**
     * Construct domain parameters object using dsa params object.
     */
    public DsaDomainParams(DSAParams dsaParams) {
        // Only the three values are taken; the DSAParams object itself is not kept.
        this.p = new IntegerValue(dsaParams.getP());
        this.q = new IntegerValue(dsaParams.getQ());
        this.g = new IntegerValue(dsaParams.getG());

    }

        
	protected void decodeFrom(DERReader source) throws Asn1Exception {
        p.accept(source);
        q.accept(source);
        g.accept(source);
	}

	protected void encodeTo(Asn1Visitor dest) throws EncodeException {
        p.accept(dest);
        q.accept(dest);
        g.accept(dest);
			
	}
    
    public BigInteger getP() {
     return p.getValue();   
    }
    
    public BigInteger getQ() { 
        return q.getValue();
    }
    
    public BigInteger getG() { 
        return g.getValue();
    }
    
    /**
     * Builds a new DSAParameterSpec from the current values on every call, so after decoding it
     * reflects the decoded p, q and g.
     */
    public DSAParams getParams() {
         return new DSAParameterSpec(getP(),getQ(),getG());
    }
    
}
