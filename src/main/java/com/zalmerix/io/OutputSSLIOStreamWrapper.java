package com.zalmerix.io;

import java.io.IOException;
import java.io.OutputStream;

/** Adapts an <code>OutputSSLIO</code> to an <code>OutputStream</code>. */
public class OutputSSLIOStreamWrapper extends OutputStream
{

    private OutputSSLIO target;

    /** Creates a new instance of OutputSSLIOStreamWrapper
     * @param output the target to write to.
     */
    public OutputSSLIOStreamWrapper(final OutputSSLIO output)
    {
        target = output;
    }

    /** writes one byte to the stream.
     * @param b the byte (the low eight bits of the int).
     * @exception IOException  exception thrown if there is a problem.
     */
    public void write(final int b) throws IOException
    {
        this.write(new byte[] {(byte)b}, 0, 1);
    }

    /** writes to the stream.
     * @param b byte-array.
     * @exception IOException  exception thrown if there is a problem.
     */
    public void write(final byte[] b) throws IOException
    {
        this.write(b, 0, b.length);
    }

    /** writes to the stream.
     * @param b byte-array.
     * @param off offset.
     * @param len length.
     * @exception IOException  exception thrown if there is a problem.
     */
    public void write(final byte[] b, final int off, final int len) throws IOException
    {
        target.write(b, off, len);
    }

    /** flushes the stream.
     * @exception IOException  exception thrown if there is a problem.
     */
    public void flush() throws IOException
    {
        target.flush();
    }

    /** closes the stream.
     * @exception IOException  exception thrown if there is a problem.
     */
    public void close() throws IOException
    {
        target.close();
    }
}
