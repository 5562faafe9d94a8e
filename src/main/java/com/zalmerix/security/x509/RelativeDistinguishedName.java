/*
 * Holds one set of name attributes and prints them joined by " + ".
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.SetOf;

/**
 * @see RdnSequence
 * @see NameAttribute
 */
public class RelativeDistinguishedName extends SetOf {

    public RelativeDistinguishedName() {
        super(new NameAttribute());
    }

    public RelativeDistinguishedName(String descriptor, String value) {
        this();
        add(new NameAttribute(descriptor, value));
    }

    public String toString() {
        int length = size();
        StringBuffer result = new StringBuffer(20 * length);
        for (int i=0; i < length; ++i) {
            result.append(get(i).toString()).append(" + ");
        }
        // Cuts the trailing " + " separator; for attributes A and B the text is "A + B", and an
        // empty set gives an empty string.
        if (result.length() > 0) {
            result.setLength(result.length() - 3);
        }
        return result.toString();
    }

}
