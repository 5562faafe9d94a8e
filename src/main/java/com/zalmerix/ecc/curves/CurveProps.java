package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A named curve: its domain parameters as properties, numbers in hex. Keys: "type" ("fp" or
 * "f2m"), "a", "b", "seed" (optional), "baseAtX", "baseAtY", "n", "h", "oid"; "p" for a prime
 * field; "m", "k1" and, for a pentanomial, "k2", "k3" for a binary field.
 */
public interface CurveProps {

    Properties getProperties();
}
