/*
 * Supplies the sect163r1 values, with the alias "ec163b02", in a static Properties map. It is an
 * "f2m" set carrying m with k1, k2 and k3, built once by the static block and returned by
 * getProperties.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 163-bit key based on the binary field.
 * Parameters of the curve sect163r1.

 * Also known as "ec163b02".
 */
final public class sect163r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    // This set, like the other "f2m" ones, has no "p" key, so getProperty("p") returns null.
    curveParams.put("type","f2m");
    curveParams.put("a","7b6882caaefa84f9554ff8428bd88e246d2782ae2");
    curveParams.put("b","713612dcddcb40aab946bda29ca91f73af958afd9");
    curveParams.put("seed","24b7b137c8a14d696e6768756151756fd0da2e5c");
    curveParams.put("baseAtX","369979697ab43897789566789567f787a7876a654");
    curveParams.put("baseAtY","435edb42efafb2989d51fefce3c80988f41ff883");
    curveParams.put("n","3ffffffffffffffffffff48aab689c29ca710279b");
    curveParams.put("h","2");
    curveParams.put("m","a3");
    curveParams.put("k1","7");
    curveParams.put("k2","6");
    curveParams.put("k3","3");
    curveParams.put("oid","1.3.132.0.2");
    curveParams.put("alias","ec163b02");
  }

  /**
   * Returns the live static map.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
