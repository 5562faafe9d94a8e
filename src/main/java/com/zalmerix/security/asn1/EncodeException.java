package com.zalmerix.security.asn1;

/**
 * This exception type is thrown when writing data as ASN.1 DER using an
 * <code>Asn1Visitor</code> instance fails.
 * @see Asn1Visitor
 **/
public class EncodeException extends Exception {
    /**
     * Constructs an EncodeException with no detail message.
     */
    public EncodeException() {
        super();
    }
    
    /**
     * Constructs an EncodeException with the specified error detail message.
     * @param message Informative detailed message of the error.
     */
    public EncodeException(String message) {
        // The message is the only detail carried; no cause is chained.
        super(message);
    }
}
