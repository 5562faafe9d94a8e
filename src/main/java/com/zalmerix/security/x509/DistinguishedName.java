/*
 * Wraps an RDN sequence as a name, either parsed from a string or decoded, and caches the string
 * form that the sequence produces.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.ConstructedValue;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;

/**
 *
 * <pre>
 * Dname ::= RDNSequence
 * </pre>
 *
 * @see RdnSequence
 * @see RelativeDistinguishedName
 *
 */
public class DistinguishedName extends ConstructedValue {

    private RdnSequence rdnSequence;

    /**
     * Filled lazily by toString and cleared by decodeContent, so a decode never leaves behind a
     * string from earlier content.
     */
    private String cachedString;

    public DistinguishedName() {
        rdnSequence = new RdnSequence();
        cachedString = null;
    }

    public DistinguishedName(String rdnSequence) {
        this.rdnSequence = new RdnSequence(rdnSequence);
        this.cachedString = null;
    }

    /**
     * Takes its tag from the wrapped sequence rather than defining one of its own.
     */
    public byte defaultTag() {
        return rdnSequence.getTag();
    }

    public RdnSequence getRdnSequence() {
        return rdnSequence;
    }

    public String toString() {
        if (cachedString == null) {
            cachedString = rdnSequence.toString();
        }
        return cachedString;
    }

    protected void decodeContent(DERReader in) throws Asn1Exception {
        rdnSequence.decodeFrom(in);
        cachedString = null;
    }

    protected void encodeContent(Asn1Visitor out) throws EncodeException {
        rdnSequence.encodeTo(out);
    }

}
