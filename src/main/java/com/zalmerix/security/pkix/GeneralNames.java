/*
 * A SEQUENCE OF GeneralName; the GeneralName passed to the superclass serves as the element
 * prototype.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1SequenceOf;

/**
 * GeneralNames ::= SEQUENCEOF GeneralName
 * 
 *  
 */
public class GeneralNames extends ASN1SequenceOf {

    /**
     * GeneralNames constructor.
     */
    public GeneralNames() {
        super(new GeneralName());
    }
}
