package com.zalmerix.io;

import java.io.IOException;

/**
 * This interface defines the API for an InputStream. It is meant to
 * wrap other objects (streams, channels, the record layer) in a common API.
 *
 * @see OutputSSLIO
 */
public interface InputSSLIO
{
    /**
     * Checks if this stream is open or not.
     *
     * @return
     *      true if the stream is still open, false if closed.
     */
    public boolean isOpen();

    /**
     * Closes this stream. Further data cannot be read from this stream
     * after the <code>close()</code> method is called.
     */
    public void close() throws IOException;

    /**
     * Returns the number of bytes that can be read without blocking.
     *
     * @return
     *      the number of available bytes.
     */
    public int available() throws IOException;

    /**
     * Reads a sequence of bytes from this stream into <VAR>buff</VAR>.
     *
     * @param buff
     *      the buffer to read into.
     * @return
     *      the number of bytes read, or -1 at the end of the stream.
     */
    public int read(byte[] buff) throws IOException;

    /**
     * Reads up to <VAR>len</VAR> bytes from this stream into <VAR>buff</VAR>
     * starting at <VAR>offset</VAR>.
     *
     * @param buff
     *      the buffer to read into.
     * @param offset
     *      the index into <VAR>buff</VAR> to start writing at.
     * @param len
     *      the maximum number of bytes to read.
     * @return
     *      the number of bytes read, or -1 at the end of the stream.
     */
    public int read(byte[] buff, int offset, int len) throws IOException;
}
