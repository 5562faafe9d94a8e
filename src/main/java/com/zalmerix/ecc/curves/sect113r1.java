/*
 * Supplies the sect113r1 values in a static Properties map. The type is "f2m", and instead of a
 * "p" entry the set carries "m" and "k1", with no "k2" or "k3".
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 113-bit key based on the binary field.
 * Parameters of the curve sect113r1.
 */
final public class sect113r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","f2m");
    curveParams.put("a","3088250ca6e7c7fe649ce85820f7");
    curveParams.put("b","e8bee4d3e2260744188be0e9c723");
    curveParams.put("seed","10e723ab14d696e6768756151756febf8fcb49a9");
    curveParams.put("baseAtX","9d73616f35f4ab1407d73562c10f");
    curveParams.put("baseAtY","a52830277958ee84d1315ed31886");
    curveParams.put("n","100000000000000d9ccec8a39e56f");
    curveParams.put("h","2");
    // m and k1 are text like the others. With no k2 or k3 put here, getProperty returns null for
    // those keys.
    curveParams.put("m","71");
    curveParams.put("k1","9");

    curveParams.put("oid","1.3.132.0.4");
  }

  /**
   * Returns the live shared map.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
