/*
 * Exposes an attached ByteBuffer as a ReadableByteChannel; a buffer is attached before reading and
 * released afterwards. A read returns 0 rather than -1 when no buffer is attached or either side
 * has no room.
 */
package com.zalmerix.jsse.jdk1_5.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class ByteBufferReadableChannel implements ReadableByteChannel {
    private byte[] transit;
    
    private ByteBuffer buffer = null;
    private boolean closed = false;

    public ByteBufferReadableChannel() {
        // do nothing
    }
    
    public void attachByteBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }
    
    public void releaseByteBuffer() {
        this.buffer = null;
    }
    
    public int read(ByteBuffer dst) throws IOException {
        if (closed) throw new IOException("Channel is closed");
        if (this.buffer == null) return 0;

        int myAvailable = this.buffer.remaining();
        int dstSize = dst.remaining();
        
        if (myAvailable == 0 || dstSize == 0) {
            return 0;
        }
        int min = (myAvailable > dstSize) ? dstSize : myAvailable;

        // The transit array is reused and only grows; for example, copying into a 30-byte dst from
        // 100 available bytes allocates 30 bytes once.
        if (transit == null || transit.length < min) {
            transit = new byte[min];
        }
        this.buffer.get(transit, 0, min);
        dst.put(transit, 0, min);
        return min;
    }

    public void close() throws IOException {
        closed = true;
    }

    public boolean isOpen() {
        return !closed;
    }
    
}
