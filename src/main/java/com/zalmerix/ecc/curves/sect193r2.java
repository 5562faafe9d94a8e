/*
 * Holds the sect193r2 values, alias "sect193rB", in a static Properties map. It is an "f2m" set
 * with m and k1 only, returned unchanged by getProperties.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 193-bit key based on the binary field.
 * Parameters of the curve sect193r2.

 * Also known as "sect193rB".
 */
final public class sect193r2 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","f2m");
    // Several values keep a leading "00" or "01" prefix, making them longer texts than the
    // matching sect193r1 entries.
    curveParams.put("a","0163f35a5137c2ce3ea6ed8667190b0bc43ecd69977702709b");
    curveParams.put("b","00c9bb9e8927d4d64c377e2ab2856a5b16e3efb7f61d4316ae");
    curveParams.put("seed","10b7b4d696e676875615175137c8a16fd0da2211");
    curveParams.put("baseAtX","00d9b67d192e0367c803f39e1a7e82ca14a651350aae617e8f");
    curveParams.put("baseAtY","01ce94335607c304ac29e7defbd9ca01f596f927224cdecf6c");
    curveParams.put("n","010000000000000000000000015aab561b005413ccd4ee99d5");
    curveParams.put("m","c1");
    curveParams.put("k1","f");
    // h is put after m and k1 here. That order does not matter, because Hashtable lookups ignore
    // insertion order.
    curveParams.put("h","2");
    curveParams.put("oid","1.3.132.0.25");
    curveParams.put("alias","sect193rB");
  }

  /**
   * Returns the live shared instance.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
