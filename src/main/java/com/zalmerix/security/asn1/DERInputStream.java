package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DERInputStream reads DER (and definite or indefinite length BER) data into ASN.1
 * types. The decode methods read the header of the value (and of its explicit tag, if
 * the type has one), check the tag against the type's tag and hand the contents to the
 * type. Constructed values are decoded through the type's decodeContents, with eof()
 * and available() limited to the contents of the value being decoded.
 * <p>
 * Tags are compared without the constructed bit, which is what peekTag returns.
 *
 * @see ASN1Type
 * @see DEROutputStream
 */
public class DERInputStream implements ASN1InputStream
{
    private static final int NO_LIMIT = Integer.MAX_VALUE;
    private static final int INDEFINITE = -1;

    private final InputStream in;
    /** Bytes consumed so far. */
    private int pos = 0;
    /** Bytes read from the stream but not consumed yet (at most two). */
    private final int[] ahead = new int[2];
    private int aheadCount = 0;

    /** Ends of the open constructed values (INDEFINITE for indefinite length). */
    private int[] ends = new int[16];
    private int depth = 0;
    /** End of the innermost open value of definite length. */
    private int limit = NO_LIMIT;

    private ByteArrayOutputStream kept = null;

    private final StringBuffer comments = new StringBuffer();
    private int commentLevel = 0;

    /**
     * Creates a stream reading the given DER data.
     *
     * @param buffer the encoded data
     */
    public DERInputStream(byte[] buffer)
    {
        this(new ByteArrayInputStream(buffer));
    }

    /**
     * Creates a stream reading DER data from an input stream. Bytes are read only as the
     * values need them, so data after the decoded value stays in the stream (except for a
     * look-ahead of at most two bytes).
     *
     * @param in the input source
     */
    public DERInputStream(InputStream in)
    {
        this.in = in;
    }

    // ---------------------------------------------------------------- primitive types

    public void decodeBitString(ASN1BitString obj) throws ASN1ParsingException
    {
        byte[] content = readPrimitive(obj);
        if (content.length == 0 || content[0] < 0 || content[0] > 7)
            throw new ASN1ParsingException(Resources.getMessage("201"));
        byte[] bits = new byte[content.length - 1];
        System.arraycopy(content, 1, bits, 0, bits.length);
        obj.setUnusedBits(content[0]);
        obj.setBufferTo(bits);
    }

    public void decodeBoolean(ASN1Boolean obj) throws ASN1ParsingException
    {
        obj.setBufferTo(readPrimitive(obj));
    }

    public void decodeInteger(ASN1Integer obj) throws ASN1ParsingException
    {
        obj.setBufferTo(readPrimitive(obj));
    }

    public void decodeNull(ASN1Null obj) throws ASN1ParsingException
    {
        obj.setBufferTo(readPrimitive(obj));
    }

    public void decodeOctetString(ASN1OctetString obj) throws ASN1ParsingException
    {
        obj.setBufferTo(readPrimitive(obj));
    }

    public void decodeString(ASN1String obj) throws ASN1ParsingException
    {
        obj.setBufferTo(readPrimitive(obj));
    }

    public void decodeOID(ASN1OID obj) throws ASN1ParsingException
    {
        obj.setBufferTo(readPrimitive(obj));
    }

    public void decodeTime(ASN1Time obj) throws ASN1ParsingException
    {
        obj.setBufferTo(readPrimitive(obj));
    }

    /**
     * Reads a whole value of any type (tag, length and contents) as the octets of
     * {@code obj}. An explicit tag set on {@code obj} is read and removed first.
     */
    public void decodeAny(ASN1OctetString obj) throws ASN1ParsingException
    {
        beginExplicit(obj);
        // the value's bytes are kept on their own, then added to any outer capture
        ByteArrayOutputStream outer = kept;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        kept = raw;
        try {
            if ((readByte() & ASN1Tag.NUMBER_MASK) == ASN1Tag.CONTINUED_TAG)
                readByte();
            int len = readLength();
            if (len == INDEFINITE)
                throw new ASN1ParsingException(Resources.getMessage("263"));
            readBytes(len);
        } finally {
            kept = outer;
        }
        if (outer != null)
            outer.write(raw.toByteArray(), 0, raw.size());
        obj.setBufferTo(raw.toByteArray());
        endExplicit(obj);
    }

    // --------------------------------------------------------------- structured types

    public void decodeSequence(ASN1Sequence obj) throws ASN1ParsingException
    {
        readStructured(obj);
    }

    public void decodeSet(ASN1Set obj) throws ASN1ParsingException
    {
        readStructured(obj);
    }

    public void decodeSetOf(ASN1SetOf obj) throws ASN1ParsingException
    {
        readStructured(obj);
    }

    /**
     * A CHOICE has no header of its own: the chosen alternative is read by the choice's
     * decodeContents. Only an explicit tag around it is read here.
     */
    public void decodeChoice(ASN1Choice obj) throws ASN1ParsingException
    {
        beginExplicit(obj);
        obj.decodeContents(this);
        endExplicit(obj);
    }

    // ------------------------------------------------------------------ stream state

    /**
     * Returns the tag of the next value, without the constructed bit, or -1 at the end
     * of the current contents.
     */
    public int peekTag()
    {
        try {
            if (eof())
                return -1;
            return (byte) (peek(0) & ~ASN1Tag.CONSTRUCTED);
        } catch (ASN1ParsingException e) {
            return -1;
        }
    }

    /**
     * Returns the number of bytes left in the contents being decoded, or in the input
     * outside any value.
     */
    public int available()
    {
        if (depth > 0 && ends[depth - 1] != INDEFINITE)
            return ends[depth - 1] - pos;
        try {
            return in.available() + aheadCount;
        } catch (IOException e) {
            return aheadCount;
        }
    }

    /**
     * Skips what is left of the contents being decoded (kept if bytes are being kept).
     */
    public void skip()
    {
        try {
            while (!eof())
                readByte();
        } catch (ASN1ParsingException e) {
            // a truncated input ends the skip
        }
    }

    /**
     * Tells whether the contents being decoded (or the input) hold no more values.
     */
    public boolean eof()
    {
        try {
            if (depth == 0)
                return peek(0) < 0;
            if (ends[depth - 1] == INDEFINITE)
                return peek(0) == 0 && peek(1) == 0;
            return pos >= ends[depth - 1];
        } catch (ASN1ParsingException e) {
            return true;
        }
    }

    public void enableKeepReadBytes()
    {
        if (kept == null)
            kept = new ByteArrayOutputStream();
    }

    public boolean isKeepReadBytes()
    {
        return kept != null;
    }

    /**
     * Returns the bytes read since enableKeepReadBytes, or null when none are kept.
     */
    public byte[] getKeptBytes()
    {
        return kept == null ? null : kept.toByteArray();
    }

    public void disableKeepReadBytes()
    {
        kept = null;
    }

    public void beginComment(String comment)
    {
        addComment(comment);
        commentLevel++;
    }

    public void endComment()
    {
        if (commentLevel > 0)
            commentLevel--;
    }

    public void addComment(String comment)
    {
        for (int i = 0; i < commentLevel; i++)
            comments.append("  ");
        comments.append(comment).append(System.getProperty("line.separator"));
    }

    public String getComments()
    {
        return comments.toString();
    }

    // ---------------------------------------------------------------------- helpers

    /**
     * Reads the header and contents of a primitive value of the type's tag.
     */
    private byte[] readPrimitive(ASN1Type obj) throws ASN1ParsingException
    {
        beginExplicit(obj);
        if (readTag(obj.tag(), "204"))
            throw new ASN1ParsingException(Resources.getMessage("207"));
        int len = readLength();
        if (len == INDEFINITE)
            throw new ASN1ParsingException(Resources.getMessage("263"));
        byte[] content = readBytes(len);
        endExplicit(obj);
        return content;
    }

    /**
     * Reads the header of a constructed value of the type's tag, then its contents
     * through decodeContents, which must use up the whole value.
     */
    private void readStructured(ASN1Structured obj) throws ASN1ParsingException
    {
        beginExplicit(obj);
        if (!readTag(obj.tag(), "204"))
            throw new ASN1ParsingException(Resources.getMessage("208"));
        openValue(readLength());
        obj.decodeContents(this);
        closeValue();
        endExplicit(obj);
    }

    private void beginExplicit(ASN1Type obj) throws ASN1ParsingException
    {
        if (!obj.explicitlyTagged())
            return;
        if (!readTag((byte) obj.theExplicitTag, "203"))
            throw new ASN1ParsingException(Resources.getMessage("208"));
        openValue(readLength());
    }

    private void endExplicit(ASN1Type obj) throws ASN1ParsingException
    {
        if (obj.explicitlyTagged())
            closeValue();
    }

    /**
     * Reads an identifier octet (two for the high tag number form) and checks it
     * against {@code expected}, which carries no constructed bit.
     *
     * @param msg the message id given when the tag differs
     * @return true if the value is constructed
     */
    private boolean readTag(byte expected, String msg) throws ASN1ParsingException
    {
        int b = readByte();
        boolean constructed = (b & ASN1Tag.CONSTRUCTED) != 0;
        byte tag = (byte) (b & ~ASN1Tag.CONSTRUCTED);
        if ((b & ASN1Tag.NUMBER_MASK) == ASN1Tag.CONTINUED_TAG) {
            int next = readByte();
            if ((next & 0xE0) != 0)
                throw new ASN1ParsingException(Resources.getMessage("205"));
            tag = (byte) ((b & ASN1Tag.CLASS_MASK) | next);
        }
        if (tag != expected)
            throw new ASN1ParsingException(Resources.getMessage(msg));
        return constructed;
    }

    /**
     * Reads length octets: the short form, the long form of up to four octets, or the
     * indefinite form (returned as INDEFINITE).
     */
    private int readLength() throws ASN1ParsingException
    {
        int b = readByte();
        if ((b & 0x80) == 0)
            return b;
        int n = b & 0x7F;
        if (n == 0)
            return INDEFINITE;
        if (n > 4)
            throw new ASN1ParsingException(Resources.getMessage("206"));
        long len = 0;
        for (int i = 0; i < n; i++)
            len = (len << 8) | readByte();
        if (len > ASN1Type.getMaxObjectLength())
            throw new ASN1ParsingException(Resources.getMessage("274") + " "
                                           + ASN1Type.getMaxObjectLength());
        return (int) len;
    }

    /**
     * Opens the contents of a constructed value of length {@code len}.
     */
    private void openValue(int len) throws ASN1ParsingException
    {
        int end = INDEFINITE;
        if (len != INDEFINITE) {
            end = pos + len;
            if (end > limit)
                throw new ASN1ParsingException(Resources.getMessage("211"));
        }
        if (depth == ends.length) {
            int[] bigger = new int[depth * 2];
            System.arraycopy(ends, 0, bigger, 0, depth);
            ends = bigger;
        }
        ends[depth++] = end;
        if (end != INDEFINITE)
            limit = end;
    }

    /**
     * Closes the innermost open value: all of a definite length must have been read;
     * an indefinite length ends with two zero octets.
     */
    private void closeValue() throws ASN1ParsingException
    {
        int end = ends[depth - 1];
        if (end == INDEFINITE) {
            if (readByte() != 0 || readByte() != 0)
                throw new ASN1ParsingException(Resources.getMessage("209"));
        } else if (pos != end) {
            throw new ASN1ParsingException(Resources.getMessage("210"));
        }
        depth--;
        limit = NO_LIMIT;
        for (int i = depth - 1; i >= 0; i--)
            if (ends[i] != INDEFINITE) {
                limit = ends[i];
                break;
            }
    }

    /**
     * Looks at the byte {@code i} places ahead without consuming it; -1 at the end of
     * the input.
     */
    private int peek(int i) throws ASN1ParsingException
    {
        try {
            while (aheadCount <= i) {
                int b = in.read();
                if (b < 0)
                    return -1;
                ahead[aheadCount++] = b;
            }
        } catch (IOException e) {
            throw new ASN1ParsingException(e.getMessage());
        }
        return ahead[i];
    }

    private int readByte() throws ASN1ParsingException
    {
        if (pos >= limit || peek(0) < 0)
            throw new ASN1ParsingException(Resources.getMessage("211"));
        int b = ahead[0];
        ahead[0] = ahead[1];
        aheadCount--;
        pos++;
        if (kept != null)
            kept.write(b);
        return b;
    }

    private byte[] readBytes(int len) throws ASN1ParsingException
    {
        if (len > limit - pos)
            throw new ASN1ParsingException(Resources.getMessage("211"));
        byte[] b = new byte[len];
        int off = 0;
        while (off < len && aheadCount > 0)
            b[off++] = (byte) readByte();
        int start = off;
        try {
            while (off < len) {
                int n = in.read(b, off, len - off);
                if (n < 0)
                    throw new ASN1ParsingException(Resources.getMessage("211"));
                off += n;
            }
        } catch (IOException e) {
            throw new ASN1ParsingException(e.getMessage());
        }
        pos += len - start;
        if (kept != null)
            kept.write(b, start, len - start);
        return b;
    }
}
