package com.zalmerix.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an ASN.1 object identifier as defined in "X.690".  Object 
 * identifiers are represented internally using dotted-decimal notation 
 * (i.e. "1.2.840.113549.1.1.4").  Constants for various ASN.1 object 
 * identifiers can be found in the ObjectIds interface.
 *
 * @see ObjectIds
 */
public class ObjectIdentifier extends PrimitiveValue {
    // The ogject identifier value.
    String oid = null;
    
    /**
     * Constructs an uninitialized object identifier.
     */ 
    public ObjectIdentifier () {
    }
    
    /**
     * Constructs an object identifier from a dotted-decimal string.
     */
    public ObjectIdentifier (String dotted)
    {
        if (encodeDotted(dotted) != null)
            oid = dotted;
    }
    
    /**
     * Constructs an object identifier from its encoded byte-array representation.
     */
    public ObjectIdentifier (byte[] encoded) throws DecodeException
    {
       oid = decode(encoded);
    }    
    
    /**
     * Returns the ASN.1 tag (UNIVERSAL, Tag 6) for an object identifier.
     * @return The ASN.1 tag.
     */
    public byte getTag () 
    {
        return Asn1Tags.OID_TAG;
    }
    
    /**
     * Returns the object identifier as a string in "dotted" numeric notation.
     * @return The object identifier in dotted-decimal representation.
     */
    public String toString () 
    {
        return oid;
    }
    
    /**
     * Tells an <code>DerInput</code> source to read this from encoded form (as 
     * defined in X.690).
     * 
     * @param source The source to read from.
     * @see DerInput
     * @see com.zalmerix.security.asn1.Asn1Object#accept(DerInput)
     */
    public void accept (DerInput source) throws DecodeException
    {
        source.accept(this);
    }
    
    /**
     * Tells an <code>Asn1Visitor</code> object to write this to an encoded form 
     * (as defined in X.690).
     * 
     * @param destination The destination output object.
     * @see Asn1Visitor
     */
    public void accept (Asn1Visitor destination) throws EncodeException
    {
        destination.visit(this);
    }
    
    /**
     * Returns the binary, encoded content octets of this object identifier.
     * @return The contents octets of this object identifier.
     */
    public byte[] getContent ()
    {
        return encodeDotted(oid);
    }
    
    /**
     * Encodes a dotted string as a content octet byte array.  Caller
     * must write tag and length.
     */
    public static byte[] encodeDotted (String dotted) 
    {
        int loc = 0, locInts = 0, intCount =0;
        byte framing = 0;
        // Count dots
        while ((loc = dotted.indexOf('.', loc)) != -1) {
            loc++;
            intCount++;
        }
        if (intCount < 2)
            return null;
        int [] nodes = new int[intCount + 1];
        loc = 0;
        locInts = 0;
        String crap = null;
        while ((loc = dotted.indexOf('.', loc)) != -1) {
            crap = dotted.substring(locInts, loc);
            nodes[framing++] = Integer.valueOf(crap).intValue();
            loc++;
            locInts = loc;
        }
        crap = dotted.substring(locInts);
        nodes[framing] = Integer.valueOf(crap).intValue();
        
        if (nodes[0] < 0 || nodes[0] > 2)
            return null;
        if (nodes[1] < 0 || nodes[1] >= 40)
            return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int first = nodes[0] * 40 + nodes[1];
        output.write((byte)first);
        for (int i = 2; i < intCount + 1; i++) {
            if (!writeBase128(nodes[i], output))
                return null;
        }
        return output.toByteArray();
    }

    /**
     * Decodes an ASN.1 byte array and returns the encoded object
     * identifier in dotted numeric format.
     */
    public static String decode (byte [] encoded)  
    {
        int i = encoded[0];  // Not encoded as ASN.1 ... first octet.
        if (i < 0)
            i = i & 127 | 128;
        int a1, a2, i1, i2;
        // Figure out a1.
        if (i < 0x28)
            a1 = 0;
        else if ( i < 0x50)
            a1 = 1;
        else 
            a1 = 2;
        String dotted = String.valueOf(a1);
        
        // Set a2, i1 and i2.
        a2 = i - (a1 * 0x28);
        i1 = i2 = 0;
        
        dotted = dotted + "." + a2;
        for (i = 1; i < encoded.length; i++) {
            if ( (encoded[i] & 0x80) == 0x0) {
                i2 = i1 + encoded[i];
                dotted = dotted + "." + i2;
                i1 = 0;
            }
            else 
                i1 = i1 + (encoded[i] & 127) << 7;  
        }
        // The last octet must not have the high bit set,
        // and i1 must come out equal to zero.
        if ((encoded.length > 1) && 
            ((encoded[encoded.length-1] & 0x80) !=0) ) {
            return null;
        }
        if (i1 != 0)
            return null;
        return dotted;
    }
    
    /**
     * Sets the content octets of this value.
     *
     * @param octets The encoded content octets.
     */
    void setContent (byte [] octets)
    {
        oid = decode(octets);
    }
    
    // Writes n in base-128 form to the destination; returns false on error.
    private static boolean writeBase128 (int n, 
        OutputStream destination)
    {
        byte full [] = new byte[4];
        int i = 0;
        for (i = 0; i < 4; i++) {
            full[i] = (byte)(n & 0x7f);
            if ((n = n >>> 7) == 0)
                break;
        }
        if (i == 4)
            return false;
        try {
            for (int j = i; j > 0; j--)
                destination.write( (byte) (full[j] | 0x80));
            destination.write(full[0]);
        }
        catch(java.io.IOException e) {
            return false;
        }
        return true;
    }
}
