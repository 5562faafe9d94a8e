package com.zalmerix.security.asn1;

/**
 * Signals an error in the writing or parsing of a Asn1 encoding.
 *
 */
public class Asn1Exception extends Exception {

    /**
     * Constructs a Asn1Exception.
     */
    public Asn1Exception() {
        // Neither constructor accepts a cause, so an underlying exception is not chained.
        super();
    }

    /**
     * Constructs a Asn1Exception with the specified detail message.
     * @param s the detail message
     */
    public Asn1Exception(String s) {
        super(s);
    }

}
