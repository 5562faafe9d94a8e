package com.zalmerix.nio;

import com.zalmerix.io.OutputSSLIO;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Wrapper class to wrap any class that implements
 * com.zalmerix.io.OutputSSLIO so that it implements 
 * java.nio.channels.WritableByteChannel
 */
public final class OutputSSLIOChannelWrapper implements WritableByteChannel {

    private OutputSSLIO out = null;

    /**
     * Constructor
     * 
     * @param out Instance of {@link com.zalmerix.io.OutputSSLIO OutputSSLIO} class to wrap
     */
    public OutputSSLIOChannelWrapper (OutputSSLIO out) {
        this.out = out;
    }

    /**
     * Writes the remaining bytes of the buffer to the wrapped output.
     *
     * @param bb - Buffer from which bytes are to be transferred
     * @return The number of bytes written, as reported by the wrapped output.
     * @throws java.io.IOException If an I/O error occurs.
     */
    public int write(ByteBuffer bb) throws IOException {
        // Drains all remaining bytes from bb, so its position reaches its limit whatever count the
        // wrapped output reports.
        int remaining = bb.remaining();
        
        byte[] bytesArray = new byte[remaining];
        bb.get(bytesArray, 0, remaining);
        
        // The returned count comes from the wrapped output; with OutputSSLIOChannel it equals the
        // full length even when bytes are only queued.
        int bytesWritten = out.write(bytesArray, 0, bytesArray.length);
        return bytesWritten;
    }

    /**
     * Tells whether or not this channel is open.
     *
     * @return true if, and only if, the channel is open
     */
    public boolean isOpen() {
        return out.isOpen();
    }

    /**
     * Closes this channel.
     *
     * @throws IOException If an I/O error occurs.
     */
    public void close() throws IOException {
        out.close ();
    }
}
