/*
 * Stores the sect131r1 values, an "f2m" set with the alias "sect131rC", in a static Properties map
 * filled once. Unlike the sect113 sets, it carries all three of k1, k2 and k3, alongside m.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 131-bit key based on the binary field.
 * Parameters of the curve sect131r1.

 * Also known as "sect131rC".
 */
final public class sect131r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","f2m");
    curveParams.put("a","7a11b09a76b562144418ff3ff8c2570b8");
    curveParams.put("b","217c05610884b63b9c6c7291678f9d341");
    curveParams.put("seed","4d696e676875615175985bd3adbada21b43a97e2");
    curveParams.put("baseAtX","81baf91fdf9833c40f9c181343638399");
    curveParams.put("baseAtY","78c6e7ea38c001f73c8134b1b4ef9e150");
    curveParams.put("n","400000000000000023123953a9464b54d");
    curveParams.put("h","2");
    curveParams.put("m","83");
    // These three keys are present here. Code that also handles sets holding only k1 has to allow
    // getProperty("k2") to be null.
    curveParams.put("k1","8");
    curveParams.put("k2","3");
    curveParams.put("k3","2");
    curveParams.put("oid","1.3.132.0.22");
    curveParams.put("alias","sect131rC");
  }

  /**
   * Returns the shared map rather than a copy.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
