package com.zalmerix.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * class ASN1OID
 */
public class ASN1OID extends ASN1Primitive {

    String oid = null;

    /**
     * Creates a ASN1OID instance.
     */
    public ASN1OID() {
    }

    /**
     * Creates a ASN1OID instance.
     */
    public ASN1OID(String oid) {
        // An OID that cannot be encoded leaves oid null rather than throwing; non-numeric arcs
        // throw NumberFormatException.
        byte[] b = convertToOctets(oid);
        if (b != null) {
            this.oid = oid;
        }
    }

    /**
     * ASN1OID.
     *
     * @param oid byte[]
     * @exception ASN1ParsingException
     */
    public ASN1OID(byte[] oid) throws ASN1ParsingException {
        this.oid = convertToString(oid);
        if (this.oid == null) {
            throw new ASN1ParsingException("Could not convert OID to string");
        }
    }

    public byte typeTag() {
        return 6;
    }

    public String toString() {
        return oid;
    }

    public void decode(ASN1InputStream istr) throws ASN1ParsingException {
        istr.decodeOID(this);
    }

    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException {
        ostr.encodeOID(this);
    }

    public byte[] toByteArray() {
        return convertToOctets(oid);
    }

    public static byte[] convertToOctets(String value) {

        int delimiter = '.';
        int start = 0;
        int end = 0;
        int s = 0;

        // Counts the dots; at least two are needed, giving three or more arcs.
        while ((end = value.indexOf(delimiter, start)) != -1 ) {
            start = end+1;
            s++;
        }

        // At least 3 components are required for encoding to work
        // First two components will be encoded as 0th octet,
        // which will cause other components to be encoded
        // in octet 1 ( or more )

        if (s < 2) {
            return null;
        }

        s++;
        int[] arcs = new int[s];

        start = 0;
        int i = 0;
        String comp = null;

        while ((end = value.indexOf(delimiter, start)) != -1 ) {
            comp = value.substring(start, end);
            arcs[i++] = Integer.valueOf(comp).intValue();
            start = end + 1;
        }

        comp = value.substring(start);
        arcs[i] = Integer.valueOf(comp).intValue();

        /* First octet is encoded as 40*a + b */

        if (arcs[0] < 0 || arcs[0] > 2) {
            return null;
        }

        if (arcs[1] < 0 || arcs[1] >= 40) {
            return null;
        }

        ByteArrayOutputStream ostr = new ByteArrayOutputStream();
        // For example, 1.2.840 writes 40*1+2 = 42 first, then 840 as 0x86 0x48.
        ostr.write((byte)(40*arcs[0] + arcs[1]));

        for (i = 2; i < s; i++) {
            if (encodeArc(arcs[i], ostr) == false) {
                return null;
            }
        }

        return ostr.toByteArray();
    }

    public static String convertToString(byte[] buffer) {

        if (buffer.length < 1) {
            return null;
        }

        int arc = 0;
        String res = "";

        // Bytes are signed in Java; this reconstructs the unsigned first octet, for example 0x88
        // becomes 136, giving arc 2 and 56.
        int f = (int)(buffer[0]);
        if (f < 0) {
            f = f & 0x7F;
            f = f | 0x80;
        }

        if (f < 40) {
            arc = 0;
        } else if (f < 80) {
            arc = 1;
        } else {
            arc = 2;
        }

        res = res + String.valueOf(arc);

        f = f - (40*arc);
        res = res + "." + String.valueOf(f);

        arc = 0;

        for (int i = 1; i < buffer.length; i++) {

            // A clear high bit ends an arc; a set one adds seven bits and shifts before the next
            // byte.
            if ((buffer[i] & 0x80) == 0) {
                arc = arc + buffer[i];
                res = res + "." + String.valueOf(arc);
                arc = 0;
            } else {
                arc = arc + (buffer[i] & 0x7F);
                arc = arc << 7;
            }
        }

        // Last byte of both components and octets should have the
        // high bit set to zero

        if (buffer.length > 1) {
            if ((buffer[buffer.length -1] & 0x80) != 0) {
                return null;
            }
        }

        // The accumulated variable should be 0 at this point,
        // otherwise the format of the encoded OID is
        // not correct

        if (arc == 0) {
            return res;
        }

        return null;
    }

    void setBufferTo(byte[] buffer) throws ASN1ParsingException {
        oid = convertToString(buffer);
        if (oid == null) {
            throw new ASN1ParsingException("Could not convert OID to string");
        }
    }

    /**
     * Writes base-128 digits most significant first, with the high bit set on all but the last; an
     * arc that needs more than four digits gives false.
     */
    private static boolean encodeArc(int arc, OutputStream ostr) {

        // 4 7 bits segments can hold maximum value of 0x0FFFFFFF.

        boolean res = true;
        byte[] buf = new byte[4];
        int i;

        for (i = 0; i < 4; i++) {
            buf[i] = (byte)(0x7F & (arc));
            arc = arc >>> 7;
            if (arc == 0) {
                break;
            }
        }
        if (i == 4) {
            return false;
        }

        try {
            while (i > 0) {
                ostr.write((byte)(0x80 | buf[i]));
                i--;
            }

            ostr.write(buf[0]);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

}
