package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 163-bit koblitz key based on the binary field.
 * Parameters of the curve sect163k1.

 * Also known as "ec163a02 K-163".
 */
final public class sect163k1 implements CurveProps {

  /**
   * A single shared static table that getProperties returns directly.
   */
  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","f2m");
    // "a" and "b" are both "1", and there is no "seed" key, so getProperty("seed") returns null.
    curveParams.put("a","1");
    curveParams.put("b","1");
    curveParams.put("baseAtX","2fe13c0537bbc11acaa07d793de4e6d5e5c94eee8");
    curveParams.put("baseAtY","289070fb05d38ff58321f2e800536d538ccdaa3d9");
    curveParams.put("n","4000000000000000000020108a2e0cc0d99f8a5ef");
    curveParams.put("h","2");
    // "a3" is hex for 163.
    curveParams.put("m","a3");
    curveParams.put("k1","7");
    curveParams.put("k2","6");
    curveParams.put("k3","3");
    curveParams.put("oid","1.3.132.0.1");
    // This alias value contains a space; it is stored as one string, not as two names.
    curveParams.put("alias","ec163a02 K-163");
  }

  /**
   * Returns the live static table, not a copy.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
