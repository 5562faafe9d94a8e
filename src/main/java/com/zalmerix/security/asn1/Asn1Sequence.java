package com.zalmerix.security.asn1;

/**
 * Base class for <b>SEQUENCE</b> elements.
 */
public abstract class Asn1Sequence extends Asn1Constructed {

    /**
     * Return the tag normally used by Sequence elements.
     * @return tag used for Sequence elements
     */
    public byte defaultTag() {
        // ASN.1 universal tag number for SEQUENCE.
        return 16;
    }

    /**
     * Decode this element from a DERReader. Simply calls
     * {@link DERReader#visit(Asn1Sequence)}.
     * @see Asn1Sequence#encode(Asn1Visitor)
     * @param in music.asn.1 reader
     * @exception Asn1Exception cannot decode object
     */
    public void decode(DERReader in) throws Asn1Exception {
        // Double dispatch: the reader picks its Asn1Sequence overload, which then drives the
        // subclass content methods.
        in.visit(this);
    }

    /**
     * Encode this element to an Asn1Visitor. Simply calls
     * {@link Asn1Visitor#visit(Asn1Sequence)}.
     * @see Asn1Visitor
     * @see Asn1Sequence#decode(DERReader)
     * @param out music.asn.1 writer
     * @exception EncodeException cannot encode musasn1
     */
    public void encode(Asn1Visitor out) throws EncodeException {
        out.visit(this);
    }
}
