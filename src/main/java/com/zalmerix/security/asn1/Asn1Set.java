package com.zalmerix.security.asn1;

/**
 * Base class for <b>SET</b> elements.
 *
 * <p>
 * Subclasses must be sure to set their expected/supported tag values.
 *
 */
public abstract class Asn1Set extends Asn1Constructed {

    /**
     * Return the tag normally used by Set elements.
     */
    public byte defaultTag() {
        // ASN.1 universal tag number for SET.
        return 0x11;
    }

    /**
     * Decode this element from a DERReader. Simply calls
     * {@link DERReader#visit(Asn1Set)}.
     * @see Asn1Set#encode(Asn1Visitor)
     * @param in encoded musasn1.
     * @throws Asn1Exception cannot decode object
     */
    public void decode(DERReader in) throws Asn1Exception {
        // Double dispatch to the reader's Asn1Set overload.
        in.visit(this);
    }

    /**
     * Encode this element to an Asn1Visitor. Simply calls
     * {@link Asn1Visitor#visit(Asn1Set)}.
     * @see Asn1Visitor
     * @see Asn1Set#decode(DERReader)
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    public void encode(Asn1Visitor out) throws EncodeException {
        out.visit(this);
    }
}
