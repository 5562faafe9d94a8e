/*
 * Carries an RSA modulus size in bits and a public exponent. The no-argument form gives 1024 bits
 * and F4.
 */
package com.zalmerix.tls.provider.spec;

public final class RSAParameters
    implements com.zalmerix.tls.provider.spec.Parameters
{
	
    /**
     * Default value for the public exponent.
     */   
    public static final int F4 = 65537;
    
    private int modulusBits = 1024;
    private int publicExponent = F4;

    public RSAParameters() {}

    /**
     * Both values are stored as given, with no range check.
     */
    public RSAParameters(int modulusBits, int publicExponent)
    {
        this.modulusBits = modulusBits;
        this.publicExponent = publicExponent;
    }
    
    public int getModulusBits()
    {
        return modulusBits;
    }
    
    public int getPublicExponent()
    {
        return publicExponent;
    }
}
