package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1Choice;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;

/**
 * Name ::= CHOICE { rdnSequence RDNSequence }
 * 
 *  
 */
public class Name extends ASN1Choice {

    /**
     * Used to hold the underlying RDNSequence that makes up the Name for this
     * certificate.
     */
    private RDNSequence rdnSequence;

    /**
     * A cached string form; null means it must be rebuilt from rdnSequence.
     */
    private String name;

    /**
     * Name constructor.
     */
    public Name() {
        rdnSequence = new RDNSequence();
        name = null;
    }

    /**
     * Constructor using a string name
     * 
     * @param name
     *            the name of this object
     */
    public Name(String name) throws ASN1ParsingException {
        rdnSequence = new RDNSequence(name);
        // The cache starts empty, so toString builds it from the parsed sequence.
        this.name = null;
    }

    public byte typeTag() {
        // The choice reports the tag of its only alternative, the RDNSequence.
        return rdnSequence.tag();
    }

    /**
     * Returns the RDNSequence describing this Name.
     * 
     * @return the RDNSequence describing this Name.
     */
    public RDNSequence getRDNSequence() {
        return rdnSequence;
    }

    public String toString() {
        // The string is built once; decodeContents clears it so a new decode is reflected.
        if (name == null) {
            name = rdnSequence.toString();
        }
        return name;
    }

    protected void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        istr.beginComment("Reading Name");
        rdnSequence.decode(istr);
        // Clears the cache so toString reflects the newly decoded sequence.
        name = null;
        istr.endComment();
    }

    protected void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        rdnSequence.encode(ostr);
    }
}
