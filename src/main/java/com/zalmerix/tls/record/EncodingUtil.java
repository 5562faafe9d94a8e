/*
 * Converts between Java integers and the big-endian byte forms in TLS records: unsigned integers
 * of 1 to 8 bytes, and vectors with a 1, 2 or 3 byte length prefix. The encode and read…At methods
 * work on arrays, and the write and read methods work on streams. Each write method is built on
 * the matching encode method, and the wider stream readers are built from narrower ones. The
 * helpers at the end print a record's content type name and a hex dump to standard output.
 */
package com.zalmerix.tls.record;

import com.zalmerix.tls.TLSUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public final class EncodingUtil {

    /**
     * BigInteger.toByteArray adds a leading zero sign byte when the top bit is set, and this
     * method drops it: 255 gives {0x00, 0xFF} and returns {0xFF}. Zero gives {0} and so returns an
     * empty array, and negative values keep all their bytes.
     */
    public static byte[] toUnsignedBytes(BigInteger bi) {
        byte[] temp = bi.toByteArray();
        if (temp[0] == 0) {
            byte[] temp2 = new byte[temp.length - 1];
            System.arraycopy(temp, 1, temp2, 0, temp2.length);
            return temp2;
        }
        return temp;
    }

    public static byte[] encodeUint8(int i) {
        return new byte[]{((byte) i)};
    }

    public static byte[] encodeUint16(int i) {
        return new byte[]{(byte) (i >> 8), (byte) i};
    }

    /**
     * Writes the most significant byte first and keeps only the low 24 bits: 0x012345 gives {0x01,
     * 0x23, 0x45}.
     */
    public static byte[] encodeUint24(int i) {
        return new byte[]{(byte) (i >> 16), (byte) (i >> 8), (byte) i};
    }

    public static byte[] encodeUint32(int i) {
        return new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i};
    }

    public static byte[] encodeUint64(long i) {
        return new byte[]{
            (byte) (i >> 56), (byte) (i >> 48), (byte) (i >> 40), (byte) (i >> 32),
            (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i
        };

    }

    /**
     * Reads the first four bytes in big-endian order. in[0] needs no mask because the shift by 24
     * pushes its sign bits out, so {0x80, 0, 0, 1} gives the negative int 0x80000001.
     */
    public static int decodeUint32(byte[] in) {
        int i = 0;

        i |= in[0] << 24;
        i |= (in[1] & 0xFF) << 16;
        i |= (in[2] & 0xFF) << 8;
        i |= (in[3] & 0xFF) << 0;

        return i;
    }

    public static void writeUint8(int i, OutputStream out) throws IOException {
        out.write(encodeUint8(i));
    }

    public static void writeUint16(int i, OutputStream out) throws IOException {
        out.write(encodeUint16(i));
    }

    public static void writeUint24(int i, OutputStream out) throws IOException {
        out.write(encodeUint24(i));
    }

    public static void writeUint32(int i, OutputStream out) throws IOException {
        out.write(encodeUint32(i));
    }

    public static void writeUint64(int i, OutputStream out) throws IOException {
        out.write(encodeUint64(i));
    }

    /**
     * A null vector writes only a zero length prefix, the same bytes as an empty array. The prefix
     * keeps just the low 8 bits of the length, so vec must stay under 256 bytes.
     */
    public static void writeVector8(byte[] vec, OutputStream out) throws IOException {
        if (vec == null) {
            writeUint8(0, out);

            return;
        }

        writeUint8(vec.length, out);
        out.write(vec, 0, vec.length);
    }

    public static void writeVector16(byte[] vec, OutputStream out) throws IOException {
        if (vec == null) {
            writeUint16(0, out);

            return;
        }

        writeUint16(vec.length, out);
        out.write(vec, 0, vec.length);
    }

    public static void writeVector24(byte[] vec, OutputStream out) throws IOException {
        if (vec == null) {
            writeUint24(0, out);

            return;
        }

        writeUint24(vec.length, out);
        out.write(vec, 0, vec.length);
    }

    /**
     * Returns -1 at end of stream instead of throwing, and the wider readers below add that -1
     * into their result.
     */
    public static int readUint8(InputStream in) throws IOException {
        return in.read();
    }

    public static int readUint16(InputStream in) throws IOException {
        return (readUint8(in) << 8) + readUint8(in);
    }

    public static int readUint24(InputStream in) throws IOException {
        return (readUint16(in) << 8) + readUint8(in);
    }

    public static int readUint32(InputStream in) throws IOException {
        return (readUint16(in) << 16) + readUint16(in);
    }

    public static long readUint64(InputStream in) throws IOException {
        // The low half is masked to 32 bits so that a negative readUint32 does not subtract from
        // the high half.
        return ((long) readUint32(in) << 32) + ((long) readUint32(in) & 0xFFFFFFFFL);
    }

    public static byte[] readFixedBytes(InputStream in, int length) throws IOException {
        byte[] i = new byte[length];
        readFully(i, in);

        return i;
    }

    public static byte[] readVector8(InputStream in) throws IOException {
        byte[] i = new byte[readUint8(in)];
        readFully(i, in);

        return i;
    }

    /**
     * A maxSize of 0 means no limit. An oversized length returns null after the two length bytes
     * are consumed but before any body byte is read, so the body stays in the stream.
     */
    public static byte[] readVector16(InputStream in, int maxSize) throws IOException {
        int length = readUint16(in);
        if (length > maxSize && maxSize != 0) {
            return null;
        }

        byte[] i = new byte[length];
        readFully(i, in);

        return i;
    }

    public static final byte[] readVector24(InputStream in, int maxSize) throws IOException {
            int length = readUint24(in);
            // A negative length also returns null; end of stream before the first length byte
            // gives one.
            if (length < 0 || length > maxSize && maxSize != 0) {
                return null;
            }
            byte[] recordBody = new byte[length];
            readFully(recordBody, in);

            return recordBody;
    }

    /**
     * Loops because one read may return fewer bytes than requested. A negative count means the
     * stream ended early and becomes an EOFException.
     */
    public static void readFully(byte[] data, int length, InputStream in) throws IOException {
        int bytesRead = 0;
        while (bytesRead < length) {
            int n = in.read(data, bytesRead, data.length - bytesRead);
            if (n < 0) {
                throw new EOFException();
            }
            bytesRead += n;
        }
    }

    public static void readFully(byte[] data, InputStream in) throws IOException {
        readFully(data, data.length, in);
    }

    public static int readUnsignedByteAt(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /**
     * readUnsignedByteAt masks each byte so none is read as negative: {0x01, 0xFF} at offset 0
     * gives 511.
     */
    public static int readUint16At(byte[] data, int offset) {
        int i = (readUnsignedByteAt(data, offset) << 8);
        i += readUnsignedByteAt(data, offset + 1);

        return i;
    }

    public static int readUint24At(byte[] data, int offset) {
        int i = (readUint16At(data, offset) << 8);
        i += readUnsignedByteAt(data, offset + 2);

        return i;
    }

    public static int readUint32At(byte[] data, int offset) {
        int i = readUint16At(data, offset) << 16;
        i += readUint16At(data, offset + 2);

        return i;
    }

    public static long readUint64At(byte[] data, int offset) {
        long l = (long) readUint32At(data, offset) << 32;
        l += (long) readUint32At(data, offset + 4) & 0xFFFFFFFFL;

        return l;
    }

    /**
     * Copies len bytes when 0 < len < the bytes left after offset, and otherwise copies everything
     * from offset to the end; it returns the count. With src length 10 and offset 4, len 3 copies
     * 3 bytes, while len 0 or 8 copies 6; dest is filled from index 0.
     */
    public static int copyBytes(byte[] dest, byte[] src, int offset, int len) {
        int amount = 0;
        if (len > 0 && len < src.length - offset) {
            amount = len;
        } else {
            amount = src.length - offset;
        }

        System.arraycopy(src, offset, dest, 0, amount);

        return amount;
    }

    /**
     * Types 20 to 23 are the TLS record content types, and 0 marks an SSL 2.0 record, as
     * RecordReader uses it. The dump is then printed at 16 bytes per row.
     */
    public static void dumpRecord(byte[] bytes, int begin, int type, int len) {
        String theRecord = TLSUtils.dumpHex(bytes, begin, len, 2);
        int recordType = type;
        if (recordType == 0) {
            System.out.println("SSL_20_RECORD");
        } else if (recordType == 20) {
            System.out.println("CHANGE CIPHER SPECIFICATION");
        } else if (recordType == 23) {
            System.out.println("APPLICATION_DATA");
        } else if (recordType == 22) {
            System.out.println("HANDSHAKE MESSAGE");
        } else if (recordType == 21) {
            System.out.println("ALERT");
        } else {
            System.out.print("Unknown Message - will fire alert!");
        }

        EncodingUtil.printHex(theRecord, 16);
    }

    /**
     * Expects two-character hex bytes separated by single spaces. Each pair counts once, and a
     * space met when the count is a multiple of line starts a new row instead of being printed.
     */
    public static void printHex(String str, int line) {
        String temp = new String();
        int tempint = 0;
        int counter = 0;

        char[] theHex = str.toCharArray();
        System.out.println("-----------------------------------");

        while (tempint < theHex.length) {
            if (theHex[tempint] != ' ') {
                System.out.print(theHex[tempint++]);
                System.out.print(theHex[tempint++]);
                counter++;
            } else if ((counter % line) == 0) {
                tempint++;
                System.out.println();
            } else {
                System.out.print(theHex[tempint]);
                tempint++;
            }
        }
        System.out.println("\n-----------------------------------");
    }
}
