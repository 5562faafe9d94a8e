package com.zalmerix.io;

import java.io.IOException;

/**
 * This interface defines the API for an OutputStream. It is meant to
 * wrap other objects in a common API.
 *
 * @see InputSSLIO
 */
public interface OutputSSLIO
{
    /** 
     * Checks if this stream is open or not.
     *
     * @see #close
     * @return
     *      true if the stream is still open, false if closed.
     */
    public boolean isOpen();

    /**
     * Closes this stream. Further data cannot be written to this stream
     * after the <code>close()</code> method is called.
     *
     * @see #isOpen
     */
    public void close() throws IOException;

    /**
     * Writes a sequence of bytes to this stream.
     * 
     * @param buff
     *      the data to write.
     * @return
     *      the number of bytes written.
     */
    public int write(final byte[] buff) throws IOException;

    /**
     * Writes up to <VAR>len</VAR> bytes of <VAR>buff</VAR> to this stream
     * starting from <VAR>offset</VAR>.
     *
     * @param buff
     *      the data to write.
     * @param offset
     *      the index into <VAR>buff</VAR> to start writting from.
     * @param len
     *      the number of bytes to write.
     * @return
     *      the number of bytes written.
     */
    public int write(final byte[] buff, final int offset,
                     final int len) throws IOException;

    /**
     * Writes out any data this stream holds back.
     */
    public void flush() throws IOException;

    /**
     * Checks if this stream holds data that is not yet written out.
     *
     * @return
     *      true if a flush would write more data.
     */
    public boolean hasPendingBytes();
}
