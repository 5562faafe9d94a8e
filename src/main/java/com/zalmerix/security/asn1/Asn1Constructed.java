package com.zalmerix.security.asn1;

/**
 * Base class for <b>SEQUENCE</b> and <b>SET</b> elements. Subclasses
 * decode and encode their contents.
 *
 */
public abstract class Asn1Constructed extends Asn1Object {

    /**
     * Subclasses must read fields in the same order that encodeContent writes them.
     */
    protected abstract void decodeContent(DERReader in) throws Asn1Exception;

    protected abstract void encodeContent(Asn1Visitor out) throws EncodeException;

}
