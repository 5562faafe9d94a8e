/*
 * Gives the sect113r2 values as an "f2m" set in a static Properties map. It has "m" and "k1" but
 * no "p", and no "k2" or "k3".
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 113-bit key based on the binary field.
 * Parameters of the curve sect113r2.
 */
final public class sect113r2 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","f2m");
    curveParams.put("a","689918dbec7e5a0dd6dfc0aa55c7");
    curveParams.put("b","95e9a9ec9b297bd4bf36e059184f");
    curveParams.put("seed","10c0fb15760860def1eef4d696e676875615175d");
    // baseAtX is 29 characters while a and b are 28, so the widths are not uniform.
    curveParams.put("baseAtX","1a57a6a7b26ca5ef52fcdb8164797");
    curveParams.put("baseAtY","b3adc94ed1fe674c06e695baba1d");
    curveParams.put("n","10000000000000108789b2496af93");
    curveParams.put("h","2");
    curveParams.put("m","71");
    curveParams.put("k1","9");
    curveParams.put("oid","1.3.132.0.5");
  }

  /**
   * Returns the one shared instance.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
