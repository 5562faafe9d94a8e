package com.zalmerix.io;

import java.io.IOException;
import java.io.InputStream;

/** Adapts an <code>InputSSLIO</code> to an <code>InputStream</code>. */
public class InputSSLIOStreamWrapper extends InputStream
{

    /**
     * Every read and available() delegates to source. close() is not overridden, so closing this
     * wrapper leaves source open.
     */
    private InputSSLIO source;

    /** Creates a new instance of InputSSLIOStreamWrapper
     * @param input the source to read from.
     */
    public InputSSLIOStreamWrapper(final InputSSLIO input)
    {
        source = input;
    }

    /** gets the available length.
     * @return the number of available bytes.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int available() throws IOException
    {
        return source.available();
    }

    /** reads from stream.
     * @return int value.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int read() throws IOException
    {
        byte b[] = new byte[1];
        // The byte is fetched through read(byte[]). The 0xff mask maps the signed byte to 0..255,
        // so byte -1 returns 255 and -1 still means end of stream.
        if (this.read(b) != -1)
            return (int)b[0] & 0xff;
        else
            return -1;
    }

    /** reads from stream.
     * @param b byte-array.
     * @return int value.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int read(final byte[] b) throws IOException
    {
        return source.read(b);
    }

    /** reads from stream.
     * @param b byte-array.
     * @param off offset.
     * @param len length.
     * @return int value.
     * @exception IOException  exception thrown if there is a problem.
     */
    public int read(final byte[] b, final int off, final int len) throws IOException
    {
        return source.read(b, off, len);
    }
}
