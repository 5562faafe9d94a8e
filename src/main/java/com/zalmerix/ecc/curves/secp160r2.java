/*
 * Gives the secp160r2 values as ten text entries in one static Properties map. The map is filled
 * by the static block before first use and then returned as-is by getProperties.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 160-bit key based on the prime field.
 * Parameters of the curve secp160r2.
 */
final public class secp160r2 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {

    curveParams.put("type","fp");
    // This p text is identical to the one in secp160k1, but the curves differ in a, b and the base
    // point.
    curveParams.put("p","fffffffffffffffffffffffffffffffeffffac73");
    curveParams.put("a","fffffffffffffffffffffffffffffffeffffac70");
    curveParams.put("b","b4e134d3fb59eb8bab57274904664d5af50388ba");
    curveParams.put("seed","b99b99b099b323e02709a4d696e6768756151751");
    curveParams.put("baseAtX","52dcb034293a117e1f4ff11b30f7199d3144ce6d");
    curveParams.put("baseAtY","feaffef2e331f296e071fa0df9982cfea7d43f2e");
    curveParams.put("n","100000000000000000000351ee786a818f3a1a16b");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.30");
  }

  /**
   * Returns the same map on every call.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
