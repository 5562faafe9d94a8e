/*
 * Holds the secp112r1 values as text in one static Properties map, filled once when the class
 * initializes and handed out by getProperties, so the map is full before any caller can reach it.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 112-bit key based on the prime field.
 * Parameters of the curve secp112r1.
 */
final public class secp112r1 implements CurveProps {
  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");
    curveParams.put("p","db7c2abf62e35e668076bead208b");
    curveParams.put("a","db7c2abf62e35e668076bead2088");
    curveParams.put("b","659ef8ba043916eede8911702b22");
    curveParams.put("seed","f50b028e4d696e676875615175290472783fb1");
    curveParams.put("baseAtX","9487239995a5ee76b55f9c2f098");
    curveParams.put("baseAtY","a89ce5af8724c0a23e0e0ff77500");
    curveParams.put("n","db7c2abf62e35e7628dfac6561c5");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.6");
  }

  /**
   * Returns the shared static map itself rather than a copy, so a change one caller makes is seen
   * by every later caller.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
