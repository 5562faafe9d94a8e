/*
 * Holds the fixed parameter set for curve sect283r1 as text key/value pairs in one static
 * Properties table, filled once when the class is initialized and handed out through
 * getProperties. Every instance and every call returns that same table object, so an entry put by
 * any caller is seen by all others.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 *  Curve sect283r1 (B-283)
 *  <pre>
 *  type: f2m
 *  a: 1
 *  b: 027b680ac8b8596da5a4af8a19a0303fca97fd7645309fa2a581485af6263e313b79a2f5
 *  seed: 77e2b07370eb0f832a6dd5b62dfc88cd06bb84be
 *  baseAtX: 05f939258db7dd90e1934f8c70b0dfec2eed25b8557eac9c80e2e198f8cdbecd86b12053, coefficient bit-length: 283
 *  baseAtY: 03676854fe24141cb98fe6d4b20d02b4516ff702350eddb0826779c813f0df45be8112f4
 *  n: 03ffffffffffffffffffffffffffffffffffef90399660fc938a90165b042a7cefadb307
 *  h: 2
 *  m: 11b
 *  k1: c
 *  k2: 7
 *  k3: 5
 *  oid: 1.3.132.0.17
 *  alias: B-283
 *  </pre>
 */
 
public final class sect283r1 implements com.zalmerix.ecc.curves.CurveProps {

    /**
     * Declared before the static block, because static initializers run in textual order and the
     * block needs this object to exist.
     */
    private static final Properties properties = new Properties();

    static {
        properties.put("type", "f2m");
        properties.put("a", "1");
        properties.put("b", "027b680ac8b8596da5a4af8a19a0303fca97fd7645309fa2a581485af6263e313b79a2f5");
        properties.put("seed", "77e2b07370eb0f832a6dd5b62dfc88cd06bb84be");
        properties.put("baseAtX", "05f939258db7dd90e1934f8c70b0dfec2eed25b8557eac9c80e2e198f8cdbecd86b12053");
        properties.put("baseAtY", "03676854fe24141cb98fe6d4b20d02b4516ff702350eddb0826779c813f0df45be8112f4");
        properties.put("n", "03ffffffffffffffffffffffffffffffffffef90399660fc938a90165b042a7cefadb307");
        properties.put("h", "2");
        properties.put("m", "11b");
        properties.put("k1", "c");
        properties.put("k2", "7");
        properties.put("k3", "5");
        properties.put("oid", "1.3.132.0.17");
        properties.put("alias", "B-283");
    }

    public Properties getProperties(){
        // Returns the shared table itself rather than a copy.
        return properties;
    }

}
