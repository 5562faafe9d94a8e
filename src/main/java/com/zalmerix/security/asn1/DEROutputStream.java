package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * DEROutputStream writes ASN.1 types in DER. Each encode method appends one value
 * (tag, length and contents, wrapped in its explicit tag if the type has one); the
 * contents of a structured type are encoded into a stream of their own first, so that
 * their length is known. The elements of a SET OF are written in increasing order of
 * their encodings, those of a SET in increasing order of their tags.
 * <p>
 * Times are written in GMT, UTCTime as YYMMDDhhmmssZ and GeneralizedTime as
 * YYYYMMDDhhmmssZ.
 *
 * @see ASN1Type#encode()
 * @see DERInputStream
 */
public class DEROutputStream implements ASN1OutputStream
{
    private final DERByteArrayOutputStream out = new DERByteArrayOutputStream();

    /** Start offset of each value written at this level. */
    private int[] starts = new int[8];
    private int count = 0;

    public DEROutputStream()
    {
    }

    /**
     * Returns the values written so far.
     */
    public byte[] toByteArray()
    {
        return out.toByteArray();
    }

    public void encodeBitString(ASN1BitString obj) throws ASN1EncodingException
    {
        byte[] bits = obj.toByteArray();
        if (bits == null)
            throw new ASN1EncodingException(Resources.getMessage("213"));
        byte[] content = new byte[bits.length + 1];
        content[0] = (byte) obj.getUnusedBits();
        System.arraycopy(bits, 0, content, 1, bits.length);
        writePrimitive(obj, content);
    }

    public void encodeBoolean(ASN1Boolean obj) throws ASN1EncodingException
    {
        writePrimitive(obj, obj.toByteArray());
    }

    public void encodeInteger(ASN1Integer obj) throws ASN1EncodingException
    {
        writePrimitive(obj, obj.toByteArray());
    }

    public void encodeNull(ASN1Null obj) throws ASN1EncodingException
    {
        writePrimitive(obj, new byte[0]);
    }

    public void encodeOctetString(ASN1OctetString obj) throws ASN1EncodingException
    {
        writePrimitive(obj, obj.toByteArray());
    }

    public void encodeString(ASN1String obj) throws ASN1EncodingException
    {
        writePrimitive(obj, obj.toByteArray());
    }

    public void encodeOID(ASN1OID obj) throws ASN1EncodingException
    {
        writePrimitive(obj, obj.toByteArray());
    }

    /**
     * Formats the time's calendar; a time without a calendar (one that failed to decode)
     * cannot be written.
     */
    public void encodeTime(ASN1Time obj) throws ASN1EncodingException
    {
        Calendar time = obj.getTime();
        if (time == null)
            throw new ASN1EncodingException(Resources.getMessage("213"));
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(time.getTimeInMillis());
        StringBuffer s = new StringBuffer();
        int year = gmt.get(Calendar.YEAR);
        if (obj.typeTag() == ASN1Tag.UTC_TIME)
            digits(s, year % 100);
        else {
            digits(s, year / 100);
            digits(s, year % 100);
        }
        digits(s, gmt.get(Calendar.MONTH) + 1);
        digits(s, gmt.get(Calendar.DAY_OF_MONTH));
        digits(s, gmt.get(Calendar.HOUR_OF_DAY));
        digits(s, gmt.get(Calendar.MINUTE));
        digits(s, gmt.get(Calendar.SECOND));
        s.append('Z');
        byte[] content = new byte[s.length()];
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) s.charAt(i);
        writePrimitive(obj, content);
    }

    public void encodeSequence(ASN1Sequence obj) throws ASN1EncodingException
    {
        writeStructured(obj, false, false);
    }

    public void encodeSet(ASN1Set obj) throws ASN1EncodingException
    {
        writeStructured(obj, true, false);
    }

    public void encodeSetOf(ASN1SetOf obj) throws ASN1EncodingException
    {
        writeStructured(obj, true, true);
    }

    /**
     * Writes already encoded bytes as one value.
     */
    public void write(byte[] bytes, int offset, int length) throws ASN1EncodingException
    {
        if (bytes == null || length <= 0 || offset < 0 || offset + length > bytes.length)
            throw new ASN1EncodingException(Resources.getMessage("213"));
        startValue();
        out.write(bytes, offset, length);
    }

    /**
     * Returns the length octets of a definite length: the short form below 128, else the
     * long form with as few octets as the length needs.
     */
    static byte[] lengthOctets(int len)
    {
        if (len < 0x80)
            return new byte[] {(byte) len};
        int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
        byte[] b = new byte[n + 1];
        b[0] = (byte) (0x80 | n);
        for (int i = n; i > 0; i--, len >>>= 8)
            b[i] = (byte) len;
        return b;
    }

    // ---------------------------------------------------------------------- helpers

    private static void digits(StringBuffer s, int value)
    {
        s.append((char) ('0' + value / 10 % 10)).append((char) ('0' + value % 10));
    }

    private void writePrimitive(ASN1Type obj, byte[] content) throws ASN1EncodingException
    {
        if (content == null)
            throw new ASN1EncodingException(Resources.getMessage("213"));
        writeValue(obj, obj.tag(), content);
    }

    /**
     * Encodes the contents into a stream of their own, sorting the elements when asked:
     * by the whole encoding for a SET OF, by the tag for a SET.
     */
    private void writeStructured(ASN1Structured obj, boolean sort, boolean byEncoding)
        throws ASN1EncodingException
    {
        DEROutputStream contents = new DEROutputStream();
        obj.encodeContents(contents);
        byte[] content = sort ? contents.sorted(byEncoding) : contents.toByteArray();
        writeValue(obj, (byte) (obj.tag() | ASN1Tag.CONSTRUCTED), content);
    }

    /**
     * Writes one value, inside its explicit tag when the type has one.
     */
    private void writeValue(ASN1Type obj, byte tag, byte[] content)
    {
        startValue();
        if (obj.explicitlyTagged()) {
            byte[] inner = lengthOctets(content.length);
            out.write((byte) (obj.theExplicitTag | ASN1Tag.CONSTRUCTED));
            writeLength(1 + inner.length + content.length);
        }
        out.write(tag);
        writeLength(content.length);
        out.write(content, 0, content.length);
    }

    private void writeLength(int len)
    {
        byte[] b = lengthOctets(len);
        out.write(b, 0, b.length);
    }

    private void startValue()
    {
        if (count == starts.length) {
            int[] bigger = new int[count * 2];
            System.arraycopy(starts, 0, bigger, 0, count);
            starts = bigger;
        }
        starts[count++] = out.size();
    }

    /**
     * Returns the values written, in increasing order (insertion sort, which keeps equal
     * ones in their order).
     */
    private byte[] sorted(boolean byEncoding)
    {
        byte[] buf = out.bufRef();
        int size = out.size();
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            int j = i;
            while (j > 0 && compare(buf, size, order[j - 1], i, byEncoding) > 0) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = i;
        }
        byte[] result = new byte[size];
        int off = 0;
        for (int i = 0; i < count; i++) {
            int start = starts[order[i]];
            int len = end(order[i], size) - start;
            System.arraycopy(buf, start, result, off, len);
            off += len;
        }
        return result;
    }

    private int end(int value, int size)
    {
        return value + 1 < count ? starts[value + 1] : size;
    }

    /**
     * Compares two values as unsigned octet strings (a shorter one first on an equal
     * prefix), or by their first octet only.
     */
    private int compare(byte[] buf, int size, int a, int b, boolean byEncoding)
    {
        int ia = starts[a], ea = end(a, size);
        int ib = starts[b], eb = end(b, size);
        if (!byEncoding)
            return (buf[ia] & 0xFF) - (buf[ib] & 0xFF);
        for (; ia < ea && ib < eb; ia++, ib++)
            if (buf[ia] != buf[ib])
                return (buf[ia] & 0xFF) - (buf[ib] & 0xFF);
        return (ea - ia) - (eb - ib);
    }
}
