package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 *  Curve sect283k1 (K-283)
 *  <pre>
 *  type: f2m
 *  a: 0
 *  b: 1
 *  baseAtX: 0503213f78ca44883f1a3b8162f188e553cd265f23c1567a16876913b0c2ac2458492836, coefficient bit-length: 283
 *  baseAtY: 01ccda380f1c9e318d90f95d07e5426fe87e45c0e8184698e45962364e34116177dd2259
 *  n: 01ffffffffffffffffffffffffffffffffffe9ae2ed07577265dff7f94451e061e163c61
 *  h: 4
 *  m: 11b
 *  k1: c
 *  k2: 7
 *  k3: 5
 *  oid: 1.3.132.0.16
 *  alias: K-283
 *  </pre>
 */
 
public final class sect283k1 implements com.zalmerix.ecc.curves.CurveProps {

    /**
     * Every caller gets this one shared instance from getProperties, so a change made through it
     * is seen by all users of this curve.
     */
    private static final Properties properties = new Properties();

    static {
        properties.put("type", "f2m");
        properties.put("a", "0");
        properties.put("b", "1");
        properties.put("baseAtX", "0503213f78ca44883f1a3b8162f188e553cd265f23c1567a16876913b0c2ac2458492836");
        properties.put("baseAtY", "01ccda380f1c9e318d90f95d07e5426fe87e45c0e8184698e45962364e34116177dd2259");
        properties.put("n", "01ffffffffffffffffffffffffffffffffffe9ae2ed07577265dff7f94451e061e163c61");
        properties.put("h", "4");
        // The values are hex strings: m is 0x11b = 283, matching the coefficient bit-length, and
        // k1, k2, k3 are 12, 7 and 5.
        properties.put("m", "11b");
        properties.put("k1", "c");
        properties.put("k2", "7");
        properties.put("k3", "5");
        properties.put("oid", "1.3.132.0.16");
        properties.put("alias", "K-283");
    }

    public Properties getProperties(){
        return properties;
    }

}
