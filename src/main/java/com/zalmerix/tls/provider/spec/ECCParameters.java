/*
 * Holds an elliptic curve identifier as a string. The one-argument constructor turns recognised
 * curve OIDs into curve names and stores anything else, including names, as given. setCurve stores
 * its argument without that mapping.
 */
package com.zalmerix.tls.provider.spec;

/** ECC parameters.
  *
  */
public final class ECCParameters
    implements Parameters {

    /** Curve name or OID.
      */
    private String curve;


    /** Constructor.
      * Creates empty ECC parameters.
      */
    public ECCParameters()
    {
    	// Leaves curve null; getCurve returns null until setCurve assigns a value.
    	curve = null;
    }


    /** Constructor. Known curve OIDs are mapped to curve names.
      *
      * @param curve String
      */
    public ECCParameters(String curve)
    {
    	// Each OID is compared by exact string equality, e.g. "1.2.840.10045.3.1.7" becomes
    	// "SECP256R1" and "1.3.132.0.34" becomes "SECP384R1". Unmatched strings, such as
    	// "secp256r1" or an unknown OID, are kept unchanged. A null argument throws
    	// NullPointerException at the first equals call.
    	if (curve.equals("1.3.132.0.1"))
    		this.curve = "SECT163K1";
    	else if (curve.equals("1.3.132.0.2"))
    		this.curve = "SECT163R1";
    	else if (curve.equals("1.3.132.0.15"))
    		this.curve = "SECT163R2";
    	else if (curve.equals("1.3.132.0.24"))
    		this.curve = "SECT193R1";
    	else if (curve.equals("1.3.132.0.25"))
    		this.curve = "SECT193R2";
    	else if (curve.equals("1.3.132.0.26"))
    		this.curve = "SECT233K1";
    	else if (curve.equals("1.3.132.0.27"))
    		this.curve = "SECT233R1";
    	else if (curve.equals("1.3.132.0.3"))
    		this.curve = "SECT239K1";
    	else if (curve.equals("1.3.132.0.16"))
    		this.curve = "SECT283K1";
    	else if (curve.equals("1.3.132.0.17"))
    		this.curve = "SECT283R1";
    	else if (curve.equals("1.3.132.0.36"))
    		this.curve = "SECT409K1";
    	else if (curve.equals("1.3.132.0.37"))
    		this.curve = "SECT409R1";
    	else if (curve.equals("1.3.132.0.38"))
    		this.curve = "SECT571K1";
    	else if (curve.equals("1.3.132.0.39"))
    		this.curve = "SECT571R1";
    	else if (curve.equals("1.3.132.0.9"))
    		this.curve = "SECP160K1";
    	else if (curve.equals("1.3.132.0.8"))
    		this.curve = "SECP160R1";
    	else if (curve.equals("1.3.132.0.30"))
    		this.curve = "SECP160R2";
    	else if (curve.equals("1.3.132.0.31"))
    		this.curve = "SECP192K1";
    	else if (curve.equals("1.2.840.10045.3.1.1"))
    		this.curve = "SECP192R1";	
    	else if (curve.equals("1.3.132.0.32"))
    		this.curve = "SECP224K1";
    	else if (curve.equals("1.3.132.0.33"))
    		this.curve = "SECP224R1";
    	else if (curve.equals("1.3.132.0.10"))
    		this.curve = "SECP256K1";
    	else if (curve.equals("1.2.840.10045.3.1.7"))
    		this.curve = "SECP256R1";	
    	else if (curve.equals("1.3.132.0.34"))
    		this.curve = "SECP384R1";
    	else if (curve.equals("1.3.132.0.35"))
    		this.curve = "SECP521R1";
    	else
    		this.curve = curve;
    }


    /** Set Curve.
      *
      * @param curve String
      */
    public void setCurve(String curve) {

        // Stores the argument as is; unlike the constructor, it does not map OIDs to names.
        this.curve = curve;
    }


    /** Return Curve.
      *
      * @return String
      */
    public String getCurve() {

        return curve;
    }

}
