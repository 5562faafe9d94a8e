package com.zalmerix.io;

import java.io.IOException;
import java.io.OutputStream;

/** Adapts an <code>OutputStream</code> to <code>OutputSSLIO</code>. */
public final class OutputSSLIOStream implements OutputSSLIO
{
    private java.io.OutputStream stream;
    private boolean open;

    /**
     * constructor.
     *
     * @param out output-stream.
     */
    public OutputSSLIOStream(final java.io.OutputStream out)
    {
        open = true;
        stream = out;
    }

    /**
     * gets status.
     * @return status.
     */
    public boolean isOpen()
    {
        return open;
    }

    /**
     * closes stream.
     * @exception IOException  exception thrown if there is a problem.
     */
    public void close() throws IOException
    {
        open = false;
        stream.close();
    }

    /**
     * writes byte-array to stream.
     * @param b byte-array.
     * @return the number of bytes written.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int write(final byte[] b) throws IOException
    {
        return this.write(b, 0, b.length);
    }

    /**
     * writes byte-array to stream.
     * @param b byte-array.
     * @param off offset.
     * @param len length.
     * @return the number of bytes written.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int write(final byte[] b, final int off, final int len) throws IOException
    {
        stream.write(b, off, len);
        return len;
    }

    /**
     * flushes the stream.
     * @exception IOException  exception thrown if there is a problem.
     */
    public void flush() throws IOException
    {
        stream.flush();
    }

    /**
     * A stream writes through at once, so it holds nothing back.
     * @return false.
     */
    public boolean hasPendingBytes()
    {
        return false;
    }

    /**
     * Tells whether an empty record may be sent before each application data fragment written
     * with a block cipher on this stream.
     * @return true; such records are turned off for all streams by the system property
     *      DisableSSLEmptyRecords.
     */
    public boolean enableEmptySSLRecord()
    {
        return true;
    }
}
