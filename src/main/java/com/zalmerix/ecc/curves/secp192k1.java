package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 192-bit key based on the prime field.
 * Parameters of the curve secp192k1.

 * Also known as "secp192kA".
 */
final public class secp192k1 implements CurveProps {

  /**
   * A single shared static table that getProperties returns directly.
   */
  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");
    curveParams.put("p","fffffffffffffffffffffffffffffffffffffffeffffee37");
    // "a" is "0" and there is no "seed" key, so getProperty("seed") returns null.
    curveParams.put("a","0");
    curveParams.put("b","3");
    curveParams.put("baseAtX","db4ff10ec057e9ae26b07d0280b7f4341da5d1b1eae06c7d");
    curveParams.put("baseAtY","9b2f2f6d9c5628a7844163d015be86344082aa88d95e2f9d");
    curveParams.put("n","fffffffffffffffffffffffe26f2fc170f69466a74defd8d");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.31");
    // An optional key that only some curves define.
    curveParams.put("alias","secp192kA");
  }

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
