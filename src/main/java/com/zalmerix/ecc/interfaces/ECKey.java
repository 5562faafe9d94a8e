package com.zalmerix.ecc.interfaces;

/**
 * An elliptic curve key: it knows the domain parameters of its curve.
 */
public interface ECKey {

    ECParams getECParams();
}
