/*
 * Provides the secp256k1 values in a static Properties map built once. The set has no "seed" or
 * "alias" entry, so both keys give null from getProperty.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 256-bit prime key.
 * Parameters of the curve secp256k1.
 */
final public class secp256k1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");
    curveParams.put("p","fffffffffffffffffffffffffffffffffffffffffffffffffffffffefffffc2f");
    // a and b are single-character strings, not padded to the width of p.
    curveParams.put("a","0");
    curveParams.put("b","7");
    curveParams.put("baseAtX","79be667ef9dcbbac55a06295ce870b07029bfcdb2dce28d959f2815b16f81798");
    curveParams.put("baseAtY","483ada7726a3c4655da4fbfc0e1108a8fd17b448a68554199c47d08ffb10d4b8");
    curveParams.put("n","fffffffffffffffffffffffffffffffebaaedce6af48a03bbfd25e8cd0364141");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.10");
  }

  /**
   * Returns the shared map itself.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
