package com.zalmerix.security.asn1;

/**
 * class ASN1EncodingException.
 * Thrown if an ASN.1 encoding error happened
 */
public class ASN1EncodingException extends Exception {

    public ASN1EncodingException() {
        super();
    }

    /**
     * 
     * @param msg String
     */
    public ASN1EncodingException(String msg) {
        super(msg);
    }


}
