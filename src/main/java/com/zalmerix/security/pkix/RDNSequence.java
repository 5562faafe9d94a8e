package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1SequenceOf;

public class RDNSequence extends ASN1SequenceOf {
  
    public RDNSequence() {
        super(new RelativeDistinguishedName());
    }
    
    /*--------------------------------------------------------------------*
     * Constructs an RDN name component sequence from a string            *
     *                                                                    *
     * Format is as follows:                                              *
     * - sequence of name components separated by a comma or semicolon.   *
     *   Example: name_comp1,name_comp2;name_comp3                        *
     * - a name component is a sequence of attributes separated by +.     *
     *   Example: attr1=val1+attr2=val2                                   *
     * - an attribute is of the form key=value                            *
     *   Example: country=CA                                              *
     * - spaces immediately before or after a key or value are ignored    *
     *   only if quotes are not used                                      *
     *                                                                    *
     * Quoting:                                                           *
     * - if an attribute value should contain significant white space,    *
     *   put it in a double-quoted string                                 *
     * - inside a quoted string, a character preceded by \ is taken       *
     *   literally                                                        *
     *                                                                    *
     * Escaping                                                           *
     * - space following an unquoted value is ignored unless it is        *
     *   escaped with \                                                   *
     *                                                                    *
     *--------------------------------------------------------------------*/
    public RDNSequence(String nameString) throws ASN1ParsingException {
        this();
        
        // The array is parsed in place; parseValue shifts characters left to drop escapes and
        // shrinks end_ptr to match.
        char[] chars = nameString.toCharArray();
        int[] pos_ptr = {0};
        int[] end_ptr = {chars.length};
        RelativeDistinguishedName component;
        // Each pass consumes one name component; the increment skips the ',' or ';' separator that
        // ended it. An empty or all-whitespace string yields an empty sequence.
        while ((component = parseNameComp(chars, pos_ptr, end_ptr)) != null) {
            addItem(component);
            ++pos_ptr[0];
        }
    }
    
    public RDNSequence(String[] keys, String[] values) throws ASN1ParsingException {
        this();
        
        // Pairs whose value is null or empty are skipped; keys must be at least as long as values.
        for (int i=0; i<values.length; i++) {
            if (values[i] != null  &&  values[i].length() > 0) {
                addItem(new RelativeDistinguishedName(keys[i], values[i]));
            }
        }
    }

    public String toString() {
        int length = size();
        StringBuffer buffer = new StringBuffer(length * 20);
        for (int i=0; i<length; i++) {
            buffer.append(getItem(i).toString()).append(", ");
        }
        // Drops the trailing ", " added after the last item; an empty sequence gives an empty
        // string.
        if (buffer.length() > 0) {
            buffer.setLength(buffer.length() - 2);
        }
        
        return buffer.toString();
    }

    /*--------------------------------------------------------------------*
     * Attempts to parse a sequence of attribute-value pairs associated   *
     * with one name component (pairs of form key=value).  Attribute-     *
     * value pairs within a name component are separated by the +        *
     * character.                                                         *
     *                                                                    *
     * Uses pos_ptr and end_ptr as "passed by reference" parameters.      *
     * These are indices to the first character to be parsed in chars     *
     * and to the end of the text respectively.                           *
     *--------------------------------------------------------------------*/
    private static final RelativeDistinguishedName parseNameComp(char[] chars, int[] pos_ptr, int[] end_ptr) throws ASN1ParsingException {
        RelativeDistinguishedName attrs = new RelativeDistinguishedName();
        
        AttributeTypeAndValue attr;
        while ((attr = parseAttribute(chars, pos_ptr, end_ptr)) != null) {
            attrs.addItem(attr);
            
            // Only a '+' continues the component; any other terminator is left at pos_ptr for the
            // caller to step over.
            if (pos_ptr[0] < end_ptr[0] && chars[pos_ptr[0]] == '+') {
                ++pos_ptr[0];
            } else {
                break;
            }
        }
        
        // Null signals the end of input to the constructor loop.
        return (attrs.size() > 0 ? attrs : null);
    }

    /*--------------------------------------------------------------------*
     * Attempts to parse an attribute-value pair (of form key=value)      *
     *                                                                    *
     * Uses pos_ptr as a "passed by reference" parameter pointing to the  *
     * index of the first character to be parsed in chars                 *
     *--------------------------------------------------------------------*/
    private static final AttributeTypeAndValue parseAttribute(char[] chars, int[] pos_ptr, int[] end_ptr) throws ASN1ParsingException {
        String key = parseKey(chars, pos_ptr, end_ptr);
        if (key == null) {
            return null;
        }
        
        // parseKey leaves pos_ptr on the '='.
        ++pos_ptr[0];   // move past the =
        String value = parseValue(chars, pos_ptr, end_ptr);
        
        // The value may be null if nothing follows the '=', for example "cn=".
        return new AttributeTypeAndValue(key, value);
    }

    /*--------------------------------------------------------------------*
     * Attempts to parse as an attribute key string.  Skips initial       *
     * whitespace, then parses to end of text or termination character    *
     * (= terminates a key), ignoring terminal whitespace.                *
     *                                                                    *
     * Uses pos_ptr as a "passed by reference" parameter pointing to the  *
     * index of the first character to be parsed in chars                 *
     *--------------------------------------------------------------------*/
    private static final String parseKey(char[] chars, int[] pos_ptr, int[] end_ptr) {
        int pos = pos_ptr[0];
        int end = end_ptr[0];
        
        while (pos < end && Character.isWhitespace(chars[pos])) {
            ++pos;
        }
        if (pos >= end) {
            return null;
        }
        int start = pos;
        
        // Stopping at ',', ';' or '+' as well as '=' lets a key with no '=' be detected and
        // rejected below.
        while (pos < end && chars[pos] != '=' && chars[pos] != ';' && chars[pos] != ',' && chars[pos] != '+') {
            ++pos;
        }
        if (pos < end && chars[pos] == '=') {
            pos_ptr[0] = pos;
            // move back to last non-whitespace character
            --pos;
            // Trims trailing whitespace; "  cn  =x" yields "cn".
            while (pos > start && Character.isWhitespace(chars[pos])) {
                --pos;
            }
            
            return new String(chars, start, pos-start+1);
        } else {
            // Reached when text has no '=' before a separator or the end, for example "cn,o=x".
            throw new IllegalArgumentException(Resources.getMessage("231"));
        }
    }

    /*--------------------------------------------------------------------*
     * Parses as an attribute value string.  If the first character is a  *
     * double-quote ("), parse to the matching closing quote.  Whitespace *
     * inside the quotes is kept; a \ makes the next character literal.   *
     *                                                                    *
     * If the first character is not a double-quote ("), parse to the     *
     * first terminating character (, ; or +) ignoring terminal           *
     * whitespace that is not escaped.  A \ is removed and the following  *
     * character is kept.                                                 *
     *                                                                    *
     * Uses pos_ptr as a "passed by reference" parameter pointing to the  *
     * index of the first character to be parsed in chars; end_ptr is    *
     * updated as escape characters are removed                           *
     *--------------------------------------------------------------------*/
    private static final String parseValue(char[] chars, int[] pos_ptr, int[] end_ptr) {
        int pos = pos_ptr[0];
        int end = end_ptr[0];
        
        while (pos < end && Character.isWhitespace(chars[pos])) {
            ++pos;
        }
        if (pos >= end) {
            pos_ptr[0] = pos;
			return null;
        }
        
        int start;
        int stop;
        final boolean quoted_string = (chars[pos] == '"'); 
        if (quoted_string) {
            ++pos;
            start = pos;
            while (pos < end && chars[pos] != '"') {
                if (chars[pos] == '\\') {
                    // Removes the backslash by shifting the rest of the array left one place and
                    // shrinking end; the escaped character then sits at pos and is stepped over,
                    // so an escaped quote does not end the string.
                    System.arraycopy(chars, pos+1, chars, pos, --end - pos);
                }
                ++pos;
           }
           if (pos >= end) {
                // we never found a closing quote character
                throw new IllegalArgumentException(Resources.getMessage("232"));
           } else {
                stop = pos;
           }
           
           // get past the ending quote and any whitespace after it
           ++pos;
           while (pos < end && Character.isWhitespace(chars[pos])) {
                ++pos;
           }
        } else {
            start = pos;
            // Trailing-space trimming stops at this index so an escaped final space survives; "a\
            // " keeps "a ".
            int last_qs = -1;       // last quoted space (\ before space)
            while (pos < end && chars[pos] != ',' && chars[pos] != ';' && chars[pos] != '+') {
                if (chars[pos] == '\\') {
                    // Same in-place removal as the quoted case; end_ptr is written back below so
                    // later parsing sees the shorter text.
                    System.arraycopy(chars, pos+1, chars, pos, --end - pos);
                    if (chars[pos] == ' ') {
                        last_qs = pos;
                    }
                }
                ++pos;
            }
            
            // If the terminator is the first character, stop falls before start and the value is
            // null.
            stop = pos-1;           // move back one from value terminator
            
            // strip trailing whitespace
            while (stop > last_qs && Character.isWhitespace(chars[stop])) {
                --stop;
            }
            
            stop++;     // stop one past trailing character
        }
        
        pos_ptr[0] = pos;
        end_ptr[0] = end;
        
        // A quoted empty string "" also yields null, since stop equals start.
        return (stop <= start) ? null : new String(chars, start, stop-start);
    }

	public String toString(int indentLevel) {
		StringBuffer buffer = new StringBuffer(indentLevel + (this.size()*20));
		
		for (int i=0; i<this.size(); i++) {
		    buffer.append(getItem(i).toString()).append(", ");
		}
		// indentLevel is only used for buffer sizing and this check; with a positive indentLevel,
		// a single short item may keep its trailing ", ".
		if (buffer.length() > indentLevel) {
			buffer.setLength(buffer.length() - 2);
		}
		
		return buffer.toString();
	}
}
