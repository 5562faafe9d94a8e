package com.zalmerix.security.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ConstructedValue2;

/**
 * Sequence of relative distinguished names.
 *
 * <pre>
 *  RDNSequence  ::=  SEQUENCE OF RelativeDistinguishedName
 *  RelativeDistinguishedName  ::=
 *     SET OF AttributeTypeAndValue
 *
 *  AttributeTypeAndValue ::= SEQUENCE {
 *      type     AttributeType,
 *      value    AttributeValue }
 *
 *  AttributeType ::= ObjectIdentifier
 *
 *  AttributeValue ::= ANY DEFINED BY AttributeType
 * </pre>
 *
 */
public class RdnSequence extends ConstructedValue2 {

    public RdnSequence() {
        super(new RelativeDistinguishedName());
    }

    /**
     * Parses text such as CN=a+O=b, C=x into RDNs. ',' or ';' ends an RDN and '+' joins attributes
     * within one. A type without '=' or an unclosed quote throws IllegalArgumentException.
     */
    public RdnSequence(String rdnSequence) {
        this();
        char[] rdnString = rdnSequence.toCharArray();
        // Escape handling shrinks the char array's used length, and limit carries that shorter end
        // between the helpers.
        int[] offset = new int[] { 0 };

        // parse each rdn
        int[] limit = new int[] { rdnString.length };
        RelativeDistinguishedName rdn;
        while((rdn = parseRdn(rdnString, offset, limit)) != null) {
            addElement(rdn);
            ++offset[0]; // skip a comma
        }
    }

    /**
     * descriptors must be at least as long as values. Pairs whose value is null or empty are left
     * out.
     */
    public RdnSequence(String[] descriptors, String[] values) {
        this();
        for (int i = 0; i < values.length; ++i) {
            if (values[i] != null && values[i].length() > 0) {
                addElement(new RelativeDistinguishedName(descriptors[i], values[i]));
            }
        }
    }

    /**
     * Drops the trailing ", " separator; an empty sequence gives an empty string.
     */
    public String toString() {
        int length = size();
        StringBuffer result = new StringBuffer(20 * length);
        for (int i=0; i < length; ++i) {
            result.append(elementAt(i).toString()).append(", ");
        }
        if (result.length() > 0) {
            result.setLength(result.length() - 2);
        }
        return result.toString();
    }

    /*
      * The following methods are used for parsing a RDN Sequence string.
      * The current offset and the limit are passed as one-element arrays
      * so that the methods can update them.
      */

    // rdn
    private final static RelativeDistinguishedName parseRdn(char[] rdnString, int[] offset, int[] limit) {
        RelativeDistinguishedName rdn = new RelativeDistinguishedName();
        NameAttribute attribute;
        while ((attribute = parseAttribute(rdnString, offset, limit)) != null) {
            rdn.add(attribute);

            if (offset[0] < limit[0] && rdnString[offset[0]] == '+') {
                ++offset[0];
            } else {
                // expected ','
                break;
            }
        }
        // An RDN with no attribute means only whitespace remained, which ends the loop in the
        // constructor.
        return rdn.size() > 0 ? rdn : null;
    }

    // attribute
    private final static NameAttribute parseAttribute(char[] rdnString, int[] offset, int[] limit) {
        String descriptor = parseAttributeType(rdnString, offset, limit);
        if (descriptor == null) {
            // no attribute type
            return null;
        } else {
            // skip the '=' ;
            ++offset[0];
            String value = parseAttributeValue(rdnString, offset, limit);
            return new NameAttribute(descriptor, value);
        }
    }

    /**
     * Returns the trimmed text before '=' and leaves offset on the '='. It returns null only when
     * nothing but whitespace remains; a separator before any '=' is an error.
     */
    private final static String parseAttributeType(char[] rdnString, int[] offset, int[] limit) {
        int pos = offset[0];
        int end = limit[0];

        // left trim
        while (pos < end && Character.isWhitespace(rdnString[pos])) {
            ++pos;
        }
        if (pos >= end) {
            // no attribute type
            return null;
        } else {
            int beginType = pos;
            // find '=' or any separator
            while (pos < end && rdnString[pos] != '=' && rdnString[pos] != ';'
                    && rdnString[pos] != ',' && rdnString[pos] != '+') {
                ++pos;
            }
            if (pos < end && rdnString[pos] == '=') {
                offset[0] = pos;
                --pos; // go before the '=' char
                // right trim
                while (pos > beginType && Character.isWhitespace(rdnString[pos])) {
                    --pos;
                }
                return new String(rdnString, beginType, pos - beginType + 1);
            } else {
                throw new IllegalArgumentException(Resources.getMessage("231"));
            }
        }
    }

    /**
     * Each backslash is removed by shifting the rest of the array one place left and lowering end.
     * The escaped character is kept and stepped over, so it never acts as a delimiter or closing
     * quote. Example: CN=a\,b yields the value a,b. An empty value returns null.
     */
    private final static String parseAttributeValue(char[] rdnString, int[] offset, int[] limit) {
        int pos = offset[0];
        int end = limit[0];
        // left trim
        while (pos < end && Character.isWhitespace(rdnString[pos])) {
            ++pos;
        }

        if (pos >= end) {
            // empty value
            offset[0] = pos;
            return null;
        }

        int beginValue;
        int endValue;

        boolean quoted = rdnString[pos] == '"';
        if (quoted) {
            // if first char is a quote, grammar requires a closing quote
            ++pos;
            beginValue = pos;
            // read until the end of the buffer or a quote
            while (pos < end && rdnString[pos] != '"') {
                if (rdnString[pos] == '\\') {
                    --end;
                    System.arraycopy(rdnString, pos + 1, rdnString, pos, end - pos);
                }
                ++pos;
            }
            if (pos < end) {
                // we are on the closing quote
                endValue = pos;
                ++pos; // skip quote
                // skip blanks
                while (pos < end && Character.isWhitespace(rdnString[pos])) {
                    ++pos;
                }
            } else {
                // Quote has no match.
                throw new IllegalArgumentException(Resources.getMessage("232"));
            }
        } else {
            // attribute value until an unescaped comma, semicolon or plus
            beginValue = pos;
            // Position of the last escaped space. The right trim stops there, so CN=x\ followed by
            // nothing yields x with one trailing space.
            int endSpace = -1;
            while (pos < end && rdnString[pos] != ',' && rdnString[pos] != ';'
                    && rdnString[pos] != '+') {
                if (rdnString[pos] == '\\') {
                    --end;
                    System.arraycopy(rdnString, pos + 1, rdnString, pos, end - pos);
                    if (rdnString[pos] == ' ') {
                        endSpace = pos;
                    }
                }
                ++pos;
            }
            // right trim unquoted value
            endValue = pos - 1;
            while (endValue > endSpace && Character.isWhitespace(rdnString[endValue])) {
                --endValue;
            }
            ++endValue; // last char is the char after the last
        }
        offset[0] = pos;
        // The shortened end must reach the caller, or later parsing would read the stale tail left
        // by the shifts.
        limit[0] = end;
        return endValue <= beginValue ? null :
                new String(rdnString, beginValue, endValue - beginValue);
    }

    public String formatString(int maxLength) {
        StringBuffer result = new StringBuffer(maxLength + 20 * size());
        for (int i=0; i < this.size(); ++i) {
            result.append(elementAt(i).toString()).append(", ");
        }
        if (result.length() > maxLength) {
            result.setLength(result.length() - 2);
        }
        return result.toString();
    }
}
