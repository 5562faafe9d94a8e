package com.zalmerix.io;

import java.io.IOException;
import java.io.InputStream;

/** Adapts an <code>InputStream</code> to <code>InputSSLIO</code>. */
public final class InputSSLIOStream implements InputSSLIO
{
    /**
     * A null stream is not rejected here; it fails with a NullPointerException on the first call.
     */
    private java.io.InputStream stream;
    private boolean open;

    /**
     * constructor.
     *
     * @param in input-stream.
     */
    public InputSSLIOStream(final java.io.InputStream in)
    {
        open = true;
        stream = in;
    }

    /**
     * returns status of stream.
     * @return open-status.
     */
    public boolean isOpen()
    {
        return open;
    }

    /**
     * closes stream.
     *
     * @exception IOException  exception thrown if there is a problem.
     */
    public void close() throws IOException
    {
        // The flag is cleared before closing the stream, so isOpen() reports false even when
        // stream.close() throws.
        open = false;
        stream.close();
    }

    /**
     * @exception IOException  exception thrown if there is a problem.
     */
    public int available() throws IOException
    {
        return stream.available();
    }

    /**
     * @param b byte-array.
     * @return int value.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int read(final byte[] b) throws IOException
    {
        // The result passes straight through: -1 at end of stream, otherwise the number of bytes
        // read.
        return stream.read(b);
    }

    /**
     * @param b byte-array.
     * @param off offset.
     * @param len length.
     * @return int value.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int read(final byte[] b, final int off, final int len) throws IOException
    {
        return stream.read(b, off, len);
    }
}
