/*
 * Stores the sect233r1 values, alias "B-233", as an "f2m" set in a static Properties map. The set
 * holds m, k1 and a seed, and the static block fills it once before getProperties returns it.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 233-bit key based on the binary field.
 * Parameters of the curve sect233r1.

 * Also known as "B-233".
 */
final public class sect233r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {

	curveParams.put("type","f2m");
    // Here seed is put before a and b. The placement has no effect on lookups, since Hashtable
    // keeps no order.
    curveParams.put("seed","74d59ff07f6b413d0ea14b344b20a2db049b50c3");
    curveParams.put("a","1");
    curveParams.put("b","066647ede6c332c7f8c0923bb58213b333b20e9ce4281fe115f7d8f90ad");
    curveParams.put("baseAtX","0fac9dfcbac8313bb2139f1bb755fef65bc391f8b36f8f8eb7371fd558b");
    curveParams.put("baseAtY","1006a08a41903350678e58528bebf8a0beff867a7ca36716f7e01f81052");
    curveParams.put("n","1000000000000000000000000000013e974e72f8a6922031d2603cfe0d7");
    curveParams.put("m","e9");
    curveParams.put("k1","4a");
    curveParams.put("h","2");
    curveParams.put("oid","1.3.132.0.27");
    curveParams.put("alias","B-233");
  }

  /**
   * Returns the shared map, not a copy, so edits persist for all later callers.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
