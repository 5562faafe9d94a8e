package com.zalmerix.security.asn1;

/**
 * Represents an ASN.1 type whose content octets are constructed 
 * (Sequence, Set, Context) objects.
 */
public abstract class ConstructedValue extends ConstructedObject {
    /**
     * Accepts a reader to use for reading this object.
     * @param source The source of this object's data.
     */
    public void accept(DerInput source) throws DecodeException {
        // This calls readContent directly and dispatches to no accept or visit overload on the
        // source.
        readContent(source);
    }
    /**
     * Accepts a writer to use for writing this object to an external 
     * source.
     * @param destination The destination for this object's data.
     */
    public void accept (Asn1Visitor destination) throws EncodeException
    {
        // This writes only the content through writeContent and dispatches to no visit overload.
        writeContent(destination);
    }
}
