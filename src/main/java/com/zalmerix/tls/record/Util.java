package com.zalmerix.tls.record;

import com.zalmerix.tls.TLSUtils;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/** A utility class for various TLS methods and conversions */
public final class Util
{
    /**
     * Returns the magnitude as big-endian bytes with no sign byte, e.g. 255 gives {0xFF} rather
     * than {0x00,0xFF}. Zero yields {0x00}, which stays one byte because the strip leaves an empty
     * array only if the length would drop below one... the array {0} becomes empty here, so
     * callers get a zero-length array for zero.
     */
    public static byte[] toUnsignedInteger(BigInteger bi)
    {
        byte retval[] = bi.toByteArray();
        // Only one leading zero is ever removed; for a non-negative value toByteArray emits at
        // most one.
        if(retval[0] == 0) 
        {
            // BigInteger prepends a zero sign byte when the top bit of the value is set; drop it.
            byte newval[] = new byte[retval.length - 1];
            System.arraycopy(retval, 1, newval, 0, newval.length);
            retval = newval;
        }
        return retval;
    }

    /** writes a 16 bit unsigned value */
    public static void writeUInt16(int value, OutputStream out) 
                                       throws IOException
    {
        // OutputStream.write keeps only the low 8 bits, so unsigned shifts plus truncation give
        // big-endian bytes; bits above 16 are silently dropped, e.g. 0x12345 writes 0x23,0x45.
        out.write(value >>> 8);
        out.write(value);
    }

    /** writes a 24 bit unsigned value */
    public static void writeUInt24(int value, OutputStream out) 
                                       throws IOException
    {
        // Values above 0xFFFFFF lose their top byte without error.
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** writes a 32 bit unsigned value */
    public static void writeUInt32(int value, OutputStream out) 
                                       throws IOException
    {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }    

    /** writes a 64 bit value whose upper 32 bits are zero */
    public static void writeUInt64(int value, OutputStream out) 
                                       throws IOException
    {
        // The four leading zeros form the high word; a negative int is still written as its
        // unsigned 32-bit pattern in the low word.
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** writes an array of byte as a vector with a 1 byte length */
    public static void writeBytesLength8(byte[] data, OutputStream out) 
                                       throws IOException
    {
        // write the length of the vector
        if(data == null)
        {
          // A null array is encoded the same as an empty vector.
          out.write(0);
          return;
        }
        // Only the low byte of the length is written, so arrays longer than 255 produce a length
        // that no longer matches the data that follows.
        out.write(data.length);

        // write the array of bytes
        out.write(data, 0, data.length);
    }

    /** writes an array of byte as a vector with a 2 byte length */
    public static void writeBytesLength16(byte[] data, OutputStream out) 
                                       throws IOException
    {
        // write the length of the vector
        if(data == null)
        {
          writeUInt16(0, out);
          return;
        }
        // Lengths above 65535 are truncated the same way by writeUInt16.
        writeUInt16(data.length, out);

        // write the array of bytes
        out.write(data, 0, data.length);
    }

    /** writes an array of byte as a vector with a 3 byte length */
    public static void writeBytesLength24(byte[] data, OutputStream out) 
                                       throws IOException
    {
        // write the length of the vector
        if(data == null)
        {
          writeUInt24(0, out);
          return;
        }
        // Lengths above 0xFFFFFF are truncated by writeUInt24.
        writeUInt24(data.length, out);

        // write the array of bytes
        out.write(data, 0, data.length);
    }

    /** reads an n byte unsigned value from the input stream */
    public static int readUIntN(InputStream in, int n) 
                                       throws IOException
    {
        // For n of 4 the result can be negative once the top bit is set; n above 4 shifts earlier
        // bytes out of the int.
        int value = 0;
        for(int i=0;i<n;i++)
        {
          int nextByte = in.read();
          if(nextByte == -1) throw new IOException("Not enough data");
          value <<= 8;
          value += nextByte & 0xff;
        }

        return value;
    }

    /** reads an n byte unsigned value from the input stream; returns -1 at end of stream */
    public static long readULongN(InputStream in, int n) 
                                       throws IOException
    {
        // Unlike readUIntN, end of stream is reported as -1 rather than an exception, so callers
        // must check for it; an 8 byte value with its top bit set also comes back negative.
        long value = 0;
        for(int i=0;i<n;i++)
        {
          int nextByte = in.read();
          if(nextByte == -1) return -1;
          value <<= 8;
          value += nextByte & 0xff;
        }
        return value;
    }

    /** reads an 8 bit length value from the input stream */
    public static int readUInt8(InputStream in) throws IOException
    {
        return readUIntN(in,1);
    }

    /** reads a 16 bit length value from the input stream */
    public static int readUInt16(InputStream in) throws IOException
    {
        return readUIntN(in,2);
    }

    /** reads a 24 bit length value from the input stream */
    public static int readUInt24(InputStream in) throws IOException
    {
        return readUIntN(in,3);
    }

    /** reads a 32 bit length value from the input stream */
    public static int readUInt32(InputStream in) throws IOException
    {
        return readUIntN(in,4);
    }

    /** reads a 64 bit length value from the input stream */
    public static long readUInt64(InputStream in) throws IOException
    {
        return readULongN(in,8); 
    }

  
    /** reads an array of bytes of the given length from the input stream. */
    public static byte[] readBytes(InputStream in, int len) 
                                   throws IOException
    {
        // A negative len throws NegativeArraySizeException.
        byte[] data = new byte[len];
        readFully(data, in);
        return data;
    }

    /** reads an array of bytes with a length of 0 to 255 from the input stream. */
    public static byte[] readBytesLength8(InputStream in) 
                                   throws IOException
    {
        int len = readUInt8(in);
        byte[] data = new byte[len];
        readFully(data, in);
        return data;
    }

    /** reads an array of bytes with a length of 0 to 255 from the input stream,
     *  returning it prefixed with its 1 byte length. */
    public static byte[] readBytesLength8WithLength(InputStream in) 
                                   throws IOException
    {
        byte[] data = readBytesLength8(in);
        // Rebuilds the wire form, e.g. a 3 byte vector becomes 4 bytes starting with 0x03.
        byte[] bWithLength = new byte[data.length+1];
        bWithLength[0] = (byte)data.length;
        System.arraycopy(data, 0, bWithLength, 1, data.length);
        return bWithLength;
    }

    /** reads an array of bytes with a 2 byte length from the input stream.
     *  Returns null if the length exceeds max (max == 0 means no limit). */
    public static byte[] readBytesLength16(InputStream in, int max) 
                                   throws IOException
    {
        int len = readUInt16(in);
        // readUInt16 never returns a negative value, so the len<0 test cannot fire; null here
        // means the limit was exceeded and the data bytes are left unread in the stream.
        if(len<0 || (len>max&&max!=0))
        {
          return null;
        }

        byte[] data = new byte[len];
        readFully(data, in);
        return data;
    }

    /** reads an array of bytes with a 3 byte length from the input stream.
     *  Returns null if the length exceeds max (max == 0 means no limit). */
    public static final byte[] readBytesLength24(InputStream in, int max) 
                                   throws IOException
    {
        int len = readUInt24(in);
        // Same rule as readBytesLength16: on null the vector body remains in the stream.
        if(len<0||(len>max&&max!=0))
        {
          return null;
        }
        byte[] data = new byte[len];
        readFully(data, in);
        return data;
    }

    /** readFully() throws an exception if it cannot read len bytes into the supplied array. */
    public static void readFully(byte[] out, int len, InputStream in) 
                                           throws IOException
    {
        int pos = 0;
        int read = 0;
        // A stream read may return fewer bytes than asked, so loop until len bytes are in; a
        // return of 0 just repeats the read.
        while(pos<len)
        {
          read = in.read(out, pos, len-pos);
          if(read == -1) throw new IOException("Not enough data");
          pos+=read;
        }
    }

    /** readFully() throws an exception if it cannot fill the supplied array of bytes. */
    public static void readFully(byte[] out, InputStream in) 
                                           throws IOException
    {
        readFully(out,out.length,in);
    }

    /** copies length bytes of in, starting from the supplied offset, into out and
     *  returns in.length - length */
    public static int readFully(byte[] out, byte[] in, int offset, int length) 
    {
        // The result is based on in.length, not on offset, so it equals the bytes left after the
        // copy only when offset is 0.
        int remLen = in.length - length;

        System.arraycopy(in,offset,out,0,length);
       
        return remLen;
    }

    public static void PrintDebugMessage(int contentType,
                                         byte [] plainText,
                                         int plainTextOffset,
                                         int plainTextLength,
                                         int hexSpacing)
    {
        SSLLog.log(3,Util.class,buildDebugMessage(contentType,plainText,plainTextOffset,plainTextLength,hexSpacing));
    }

    public static String buildFormat(String Text, int length)
    {
        StringBuffer toReturn = new StringBuffer();
        new String();
        // Expects hex text as two-character tokens separated by single spaces; an odd-length token
        // makes the second append read past the end and throw.
        char [] chars = Text.toCharArray();
        int count = 0, charCount = 0;
        toReturn.append("-----------------------------------\n");
        while (count < chars.length)
        {
            if (chars[count] != ' ')
            {
                toReturn.append(chars[count++]);
                toReturn.append(chars[count++]);
                charCount++;
            }
            else
            {
                // After every length tokens the separating space becomes a newline, e.g. length 16
                // gives 16 bytes per line. A leading space hits this branch with charCount 0 and
                // also emits a newline.
                if (charCount % length == 0)
                {
                    // write new line
                    count++;
                    toReturn.append("\n");
                }
                else
                {
                    toReturn.append(chars[count]);
                    count++;
                }
            }
        }
        toReturn.append("\n");
        toReturn.append("-----------------------------------\n");
        return toReturn.toString();
    }

    public static String buildDebugMessage(int contentType,
                                         byte [] plaintext,
                                         int offset,
                                         int length,
                                         int hexSpacing)
    {
        StringBuffer toReturn = new StringBuffer();
        String text = TLSUtils.dumpHex(plaintext,offset,length,hexSpacing);
        // These numbers are the TLS record content types; 0 is used here for an SSL 2.0 record.
        if (contentType == 0)
        {
            toReturn.append("SSL_20_RECORD\n");
        }
        else if (contentType == 20)
        {
            toReturn.append("CHANGE CIPHER SPECIFICATION\n");
        }
        else if (contentType == 23)
        {
            toReturn.append("APPLICATION_DATA\n");
        }
        else if (contentType == 22)
        {
            toReturn.append("HANDSHAKE MESSAGE\n");
        }
        else if (contentType == 21)
        {
            toReturn.append("ALERT\n");
        }
        else
        {
            toReturn.append("Unknown Message - will fire alert!\n");
        }
        toReturn.append(buildFormat(text, 16));
        return toReturn.toString();
    }

	public static String toHex(byte[] buffer)
	{	
		StringBuffer toReturn = new StringBuffer();
		for(int i=0;i<buffer.length;i++)
		{
			int next = buffer[i] & 0xFF;
			if (next < 16)
			{
				toReturn.append(0);
			}
			toReturn.append(Integer.toHexString(next));
		}
		return toReturn.toString();
	}

}
