package com.zalmerix.ecc;

/**
 * Thrown when an elliptic curve or field operation cannot be done: unknown field type, point
 * not on the curve, bad point encoding.
 */
public class ECException extends Exception {

    public ECException(String message) {
        super(message);
    }
}
