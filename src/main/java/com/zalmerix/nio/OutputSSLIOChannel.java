package com.zalmerix.nio;

import com.zalmerix.io.OutputSSLIO;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.Vector;

/**
 * Adapts a WritableByteChannel to OutputSSLIO, queuing data a non-blocking channel cannot take at
 * once.
 */
public final class OutputSSLIOChannel implements OutputSSLIO {
    private WritableByteChannel out;
    private Vector buffers;

	/**
	 * SSL Non-Blocking Output Stream
	 * @param out Output Stream
	 */
	public OutputSSLIOChannel(WritableByteChannel out) {
		this.out = out;	
        buffers = new Vector (2,2);
	}
	
	/**
	 * Determine if the stream is open
	 * @return boolean true if the stream is open, false otherwise
	 */
	public boolean isOpen() {
		return out.isOpen();
	}
	
    /**
     * Close the current stream
     * @throws IOException
     */
    public void close() throws IOException {
    	out.close();
    }

    /** 
     * Write data to this output stream.
     * @param  applicationData   buffer that data is written from.
     * @return The number of bytes accepted for writing.
     * @exception IOException failed to write to the stream.
     */
    public int write(byte[] applicationData) throws IOException {
        return write(applicationData, 0, applicationData.length);
    }


    /**
     * Write data to output.
     * @param applicationData the data
     * @param offset the offset of the body
     * @param length the length to write
     * @return The number of bytes accepted for writing; data the channel
     * does not take immediately stays queued.
     * @exception IOException failed to write to the stream.
     */
    public int write(byte[] applicationData, int offset, int length) throws IOException {
        if (length > 0) {
            // The caller's bytes are copied so the caller may reuse its array once write returns.
            ByteBuffer bb = ByteBuffer.allocate(length);
            bb.put(applicationData, offset, length);
            bb.flip();

            buffers.add(bb);
        }
        // Flushes even when length is 0, so an empty write pushes out earlier queued data.
        flush();
        
        // Reports the whole length as accepted even when part of it is still queued.
        return length;
    }

    /** 
     * Write queued buffers to the channel, in order, until the channel
     * accepts no more data.
     * 
     * @throws IOException
     */
    public void flush() throws IOException {
        boolean done = false;

        // Only the head buffer is written each pass, keeping bytes in order; a partial write stops
        // the loop until the next flush.
        while (buffers.size() > 0 && !done) {
            ByteBuffer bb = (ByteBuffer)(buffers.get(0));

            out.write(bb);

            if (bb.remaining() == 0) {
                // Buffers leave the queue only once the channel has taken every byte.
                buffers.remove(0);
            } else {
                done = true;
            }
        }
    }

    /**
     * Returns true if there is any data remaining in the output stream.
     */
    public boolean hasPendingBytes() {
        return buffers.size() > 0;
    }
}
