package com.zalmerix.security.asn1;

/**
 * class ASN1ParsingException.
 * Thrown if an ASN.1 parsing error happened
 */
public class ASN1ParsingException extends Exception {

    public ASN1ParsingException() {
        super();
    }

    /**
     *
     * @param msg String
     */
    public ASN1ParsingException(String msg) {
        super(msg);
    }


}
