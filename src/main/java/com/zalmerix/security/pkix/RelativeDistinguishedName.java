/*
 * Holds one relative distinguished name as an ASN.1 SET OF attribute type-and-value pairs, which
 * can be built from a single key and value string, and prints the set as pairs joined by plus
 * signs.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1SetOf;

public class RelativeDistinguishedName extends ASN1SetOf {
    
    public RelativeDistinguishedName() {
        super(new AttributeTypeAndValue());
    }
    
    public RelativeDistinguishedName(String key, String value) throws ASN1ParsingException {
        this();
        addItem(new AttributeTypeAndValue(key, value));
    }
    
    public String toString() {
        int length = size();
        StringBuffer buffer = new StringBuffer(length * 20);
        for (int i=0; i<length; i++) {
            buffer.append(getItem(i).toString()).append(" + ");
        }
        if (buffer.length() > 0) {
            // Cuts the trailing " + " separator, three characters, so two pairs print as "a + b";
            // with no items the buffer stays empty and nothing is cut.
            buffer.setLength(buffer.length() - 3);
        }
        
        return buffer.toString();
    }

}
