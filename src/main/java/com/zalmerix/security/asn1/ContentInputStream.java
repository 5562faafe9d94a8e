package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents the content of an ASN.1 value as a stream. This is used
 * in cases where want to read the <BR> content of a constructed
 * object directly instead of going through the ASN.1 class for that
 * type. This is done by wrapping the DerReader <BR> in some fashion
 * so that only the returned bytes (i.e. the content of the ASN.1
 * object) are visible.
 */

class ContentInputStream extends InputStream 
{
    private DerReader reader;
    private int remaining;
    /**
     * Only one byte can be replayed, so the readLimit passed to mark is ignored.
     */
    static final int MARK_LIMIT = 1;
    byte pushedBack;
    int bytesSinceMark;
    boolean marked;
    boolean replaying;
    
    /**
     * Creates a new content input stream to wrap a DerReader.
     * @param source The input source (typically a DerReader) from which to
     * read the bytes.
     * @param len The length of this content within the stream that we
     * are actually wrapping. 
     */
    ContentInputStream(DerReader source, int len)
    {
        reader = source;
        remaining = len;
        bytesSinceMark = 0;
        marked = false;
        replaying = false;
    }
    
    public boolean markSupported()
    {
        return true;
    }
    public void mark(int readLimit)
    {
        marked = true;
        // A new mark drops any byte that was waiting to be replayed.
        if (bytesSinceMark > 0) {
            replaying = false;
        }
        bytesSinceMark = 0;
    }
    
    public void reset() throws IOException 
    {
        // A reset is allowed only after a mark with at most one byte read since. That byte is
        // handed out again and added back to remaining.
        if (marked && bytesSinceMark <= MARK_LIMIT) {
            bytesSinceMark = 0;
            replaying = true;
            remaining++;
        }
        else {
            throw new IOException(Resources.getMessage("197"));
        }
    }
    
    public int available()
    {
        return remaining;
    }
    
    public int read() throws IOException 
    {
        int nbyte = 1;
        // Reading past the content length throws rather than returning -1.
        if (remaining < nbyte) {
            throw new IOException(Resources.getMessage("199"));
        }
        byte result;
        try {
            if (replaying) {
                result = pushedBack;
                replaying = false;
            }
            else {
                result = reader.readByte();
            }
            if (marked) {
                bytesSinceMark++;
                // Every byte read while marked is kept so that reset can replay it.
                pushedBack = (byte)result;
            }
        }
        catch(DecodeException e) {
            throw new IOException(e.getMessage());
        }
        remaining--;
        return (int)result;
    }
    
    public int read(byte[] buffer, int off, int len) throws IOException 
    {
        int readInto = 0;
        
        if (len > remaining) { // Hit the end.
            readInto = -1;
        } else if (buffer == null || len == 0) {
            readInto = 0;
        } else {
            // len is clamped to the room left in buffer after off.
            if (off + len > buffer.length) {
                len = buffer.length - off;
            }
            try {
                // A replayed byte fills the first slot, and the rest comes from the reader.
                if (replaying) {
                    replaying = false;
                    buffer[off] = pushedBack;
                    if (len > 1) {
                        reader.readFully(buffer, off+1, len-1);
                    }
                }
                else {
                    reader.readFully(buffer, off, len);
                }
                readInto = len;
                if (marked) {
                    pushedBack = buffer[off];
                    // This counts every byte of the bulk read, so a reset after reading more than
                    // one byte throws.
                    bytesSinceMark = readInto;
                }
            }
            catch(DecodeException e) {
                throw new IOException(e.getMessage());
            }
            remaining -= readInto;
        }
        return readInto;
    }
}
