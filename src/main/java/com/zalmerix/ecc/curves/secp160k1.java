/*
 * Provides the secp160k1 values in a static Properties map. This set has no "seed" entry, so
 * getProperty("seed") yields null here.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 160-bit key based on the prime field.
 * Parameters of the curve secp160k1.
 */
final public class secp160k1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");
    curveParams.put("p","fffffffffffffffffffffffffffffffeffffac73");
    curveParams.put("a","0");
    curveParams.put("b","7");
    curveParams.put("baseAtX","3b4c382ce37aa192a4019e763036f4f5dd4d7ebb");
    curveParams.put("baseAtY","938cf935318fdced6bc28286531733c3f03c4fee");
    // n is written with 41 characters against 40 for p, so code reading these fields cannot assume
    // one width for all of them.
    curveParams.put("n","100000000000000000001b8fa16dfab9aca16b6b3");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.9");
  }

  public Properties getProperties() {
    return curveParams;
  }
}
