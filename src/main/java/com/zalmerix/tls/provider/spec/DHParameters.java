/*
 * Holds Diffie-Hellman domain values: a prime p, a generator g and a secret exponent length l.
 * Instances come from one of two built-in sets or from caller-supplied p and g. Both built-in sets
 * use generator 2 and differ only in prime. The getters return the stored values unchanged.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;

/** DiffieHellman parameters.
  *
  */
public final class DHParameters
    implements Parameters
{

    /**
     * Generator shared by both built-in parameter sets.
     */
    private final static BigInteger G = BigInteger.valueOf(2);
    
    private final static BigInteger
    P = new BigInteger("179769313486231590770839156793787453197860296048756011706444423684197180216158519368947833795864925541502180565485980503646440548199239100050792877003355816639229553136239076508735759914822574862575007425302077447712589550957937778424442426617334727629299387668709205606050270810842907692932019128194467627007",10);
    
    private final static byte[] 
    P512Bytes = new byte[] {(byte) 0xf5, 0x2a, (byte) 0xff, 0x3c, (byte) 0xe1, (byte) 0xb1,
    	0x29, 0x40, 0x18, 0x11, (byte) 0x8d, 0x7c, (byte) 0x84, (byte) 0xa7, 0x0a, 0x72,
    	(byte) 0xd6, (byte) 0x86, (byte) 0xc4, 0x03, 0x19, (byte) 0xc8, 0x07, 0x29,
    	0x7a, (byte) 0xca, (byte) 0x95, 0x0c, (byte) 0xd9, (byte) 0x96, (byte) 0x9f, (byte) 0xab,
    	(byte) 0xd0, 0x0a, 0x50, (byte) 0x9b, 0x02, 0x46, (byte) 0xd3, 0x08,
    	0x3d, 0x66, (byte) 0xa4, 0x5d, 0x41, (byte) 0x9f, (byte) 0x9c, 0x7c,
    	(byte) 0xbd, (byte) 0x89, 0x4b, 0x22, 0x19, 0x26, (byte) 0xba, (byte) 0xab,
    	(byte) 0xa2, 0x5e, (byte) 0xc3, 0x55, (byte) 0xe9, 0x2a, 0x05, 0x5f
    };
    
    /**
     * BigInteger(1, bytes) reads the array as a positive big-endian magnitude, so the high first
     * byte cannot make the prime negative.
     */
    private final static BigInteger P512 = new BigInteger(1,P512Bytes);
    
    /** Prime.
      */
    private java.math.BigInteger p;


    /** Generator.
      */
    private java.math.BigInteger g;


    /** Number of bits in the secret exponent. */
    private int l;


    /** Constructor.
      * Creates the default 1024-bit DiffieHellman parameters.
      */
    public DHParameters()
    {
    	
        g = G;
        p = P;
        l = 1024;
    }


    /**
     * Accepts only 512 or 1024, choosing P512 or P with generator 2 and storing l; any other
     * value, e.g. 2048, throws IllegalArgumentException.
     */
    public DHParameters(int l)
    {
    	switch(l) {
    	case 512:
    		this.l = l;
    		g = G;
    		p = P512;
    		break;
    	case 1024:
    		g = G;
    		p = P;
    		this.l = 1024;
    		break;
    		default:
    			throw new IllegalArgumentException("illegal DH parameter length");
    	}
    }

    /** Constructor.
      *
      * @param p Prime
      * @param g Generator
      */
    public DHParameters(java.math.BigInteger p, java.math.BigInteger g)
    {

        // No exponent length is given here, so l is set to 0 and getL reports 0.
        this.p = p;
        this.g = g;
        this.l = 0;
    }


    /** Constructor.
      *
      * @param p Prime
      * @param g Generator
      * @param l Secret exponent length.
      */
    public DHParameters(java.math.BigInteger p,
                        java.math.BigInteger g,
                        int l)
    {

        // All three values are stored as given, with no checks on p, g or l.
        this.p = p;
        this.g = g;
        this.l = l;
    }



    /** Return Secret exponent length.
      *
      * @return Secret exponent length
      */
    public int getL()
    {

        return l;
    }


    /** Return Prime.
      *
      * @return Prime
      */
    public java.math.BigInteger getP()
    {

        return p;
    }


    /** Return Generator.
      *
      * @return Generator
      */
    public java.math.BigInteger getG()
    {

        return g;
    }

}
