/*
 * Supplies the sect239k1 values, alias "ec239a03", in a static Properties map. It is an "f2m" set
 * with m and k1 and has no seed entry.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 239-bit Koblitz key.
 * Parameters of the curve sect239k1.

 * Also known as "ec239a03".
 */
final public class sect239k1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {

    curveParams.put("type","f2m");
    // a is "0" and b is "1": short texts with no padding.
    curveParams.put("a","0");
    curveParams.put("b","1");
    curveParams.put("baseAtX","29a0b6a887a983e9730988a68727a8b2d126c44cc2cc7b2a6555193035dc");
    curveParams.put("baseAtY","76310804f12e549bdb011c103089e73510acb275fc312a5dc6b76553f0ca");
    curveParams.put("n","2000000000000000000000000000005a79fec67cb6e91f1c1da800e478a5");
    curveParams.put("h","4");
    curveParams.put("m","ef");
    curveParams.put("k1","9e");
    curveParams.put("oid","1.3.132.0.3");
    curveParams.put("alias","ec239a03");
  }

  /**
   * Returns the same live instance to every caller.
   */
  public Properties getProperties() {
    return curveParams;
  }
}
