package com.zalmerix.nio;

import com.zalmerix.io.InputSSLIO;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Adapts a ReadableByteChannel to InputSSLIO; a read returns 0 when a non-blocking channel has
 * nothing ready.
 */
public final class InputSSLIOChannel implements InputSSLIO {
    private final static int MAX_BUF_SIZE = 20000;
	private ReadableByteChannel in;
    private ByteBuffer byteBuffer;
    private int bytesAvailable = 0;

	/**
	 * SSL Non-Blocking Input Stream
	 * @param in Input Stream
	 */
	public InputSSLIOChannel(ReadableByteChannel in) {
		this.in = in;
		
		// Create a buffer large enough for the largest possible SSL Record
		byteBuffer = ByteBuffer.allocate (MAX_BUF_SIZE);
	}
	
	/**
	 * Determine if the stream is open
	 * @return boolean true if the stream is open, false otherwise
	 */
	public boolean isOpen() {
		return in.isOpen();
	}
	
    /**
     * Close the current stream
     * @throws IOException
     */
    public void close() throws IOException {
    	in.close();
    }
    
	/** 
     * @return the number of bytes available for reading
     * @throws IOException 
     */
    public int available() throws IOException {
        // Only reads from the channel when nothing is buffered; the result is the buffer's fill,
        // never a count of bytes waiting beyond it.
        if (byteBuffer.position() == 0) {
            if ( (in.read(byteBuffer)) == -1 ) {
                return -1;
            }
        }
        
        return byteBuffer.position(); 
    }

    /**
     * Read an array of data from the input stream.
     * @param  b   the byte[] to read data into.
     * @return the count of bytes read (&gt;0), 0 if not data available, or -1 on EOF.
     * @exception IOException failed to read from the stream.
     */
    public int read(byte b[]) throws IOException {
         return read(b, 0, b.length);
    }

    /** 
     * Read an array of data from the input stream.
     * @param  b   the byte[] to read data into.
     * @param  offset   the initial position in <code>b</code> to store the data read from
     * this stream.
     * @param  len   the maximum number of bytes to read.
     * @return the count of bytes read (&gt;0), 0 if not data available, or -1 on EOF.
     * @exception IOException failed to read from the stream.
     */
    public int read(byte b[], int offset, int len) throws IOException {
    	if (!isOpen()) {
    		return -1;
    	}
    	
    	// Bytes that available() took from the channel are handed out first.
    	int buffered = byteBuffer.position();
    	if (buffered > 0) {
    		int n = Math.min(len, buffered);
    		byteBuffer.flip();
    		byteBuffer.get(b, offset, n);
    		byteBuffer.compact();
    		return n;
    	}
    	// Reads larger than the current capacity get a buffer of exactly len bytes, which then
    	// stays in use for later reads.
    	if (len > byteBuffer.capacity()) {
    		// Reallocate the byte buffer
    		byteBuffer = ByteBuffer.allocate(len);
    	}
        byteBuffer.position(0);
        // Capping the limit at len keeps one channel read within b's requested span.
        byteBuffer.limit(len);
        int bytesRead = in.read(byteBuffer);
        if (bytesRead > 0) {
        	// Copies from index 0 of the backing array because the read above filled from position
        	// 0.
        	System.arraycopy(byteBuffer.array(), 0, b, offset, bytesRead);
        }
        // The bytes are handed out, so nothing stays buffered for available() or the next read.
        byteBuffer.clear();
        return bytesRead;
    }	
}
