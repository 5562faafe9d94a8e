/*
 * Provides the sect233k1 values, alias "K-233", as an "f2m" set in one static Properties map. It
 * has m and k1 but no seed, so getProperty("seed") gives null.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 233-bit Koblitz key.
 * Parameters of the curve sect233k1.

 * Also known as "K-233".
 */
final public class sect233k1 implements CurveProps {
    private static final Properties curveParams = new Properties();

    static {
    curveParams.put("type","f2m");
    // a is the one-character text "0", not zero-padded.
    curveParams.put("a","0");
    curveParams.put("b","1");
    curveParams.put("baseAtX","017232ba853a7e731af129f22ff4149563a419c26bf50a4c9d6eefad6126");
    curveParams.put("baseAtY","01db537dece819b7f70f555a67c427a8cd9bf18aeb9b56e0c11056fae6a3");
    curveParams.put("n","8000000000000000000000000000069d5bb915bcd46efb1ad5f173abdf");
    curveParams.put("h","4");
    curveParams.put("m","e9");
    curveParams.put("k1","4a");
    curveParams.put("oid","1.3.132.0.26");
    curveParams.put("alias","K-233");
  }

  /**
   * Callers share this single map.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
