package com.zalmerix.nio;

import com.zalmerix.io.InputSSLIO;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Wrapper class to wrap any class that implements
 * com.zalmerix.io.InputSSLIO so that it implements 
 * java.nio.channels.ReadableByteChannel
 */
public class InputSSLIOChannelWrapper implements ReadableByteChannel {

    private InputSSLIO in = null;

    /**
     * Constructor
     * 
     * @param in Instance of class implementing com.zalmerix.io.InputSSLIO
     * to wrap
     */
    public InputSSLIOChannelWrapper (InputSSLIO in) {
        this.in = in;
    }

    /**
     * Reads bytes from the channel into buffer. The method attempts
     * to read as many bytes as there remain in the buffer, that is,
     * bb.remaining(). 
     *
     * @param bb - Buffer into which bytes are to be transferred
     * @return The number of bytes read, possibly zero, or -1 if
     * the end-of-stream has been reached.
     * @throws java.io.IOException 
     */
    public int read(ByteBuffer bb) throws IOException {
        // A temporary array sized to bb.remaining() bounds how much the wrapped input can return;
        // a full buffer gives a zero-length array.
        byte[] bytesRead = new byte[bb.remaining()];
        int nbytes = in.read(bytesRead);
        if (nbytes == -1) {
            // EOS reached
            return -1;
        } else if (nbytes == 0) {
            // No data to read 
            return 0;
        } else if (nbytes <= bb.remaining()) {
            // Write to ByteBuffer
            bb.put(bytesRead, 0, nbytes);
            return nbytes;
        } else {
            throw new BufferOverflowException();
        }
    }

    /**
     * Closes this channel.
     *
     * @throws IOException If an I/O error occurs.
     */
    public void close() throws IOException {
        in.close();
    }

    /**
     * Tells whether or not this channel is open.
     *
     * @return true if, and only if, the channel is open
     */
    public boolean isOpen() {
        return in.isOpen();
    }
}
