package com.zalmerix.nio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TLSPair;

/** Client and server handshake and exchange data over SocketChannels as SSL I/O. */
class SSLIOChannelTest {
    @Test
    void handshakeAndDataOverChannels() throws Exception {
        TLSPair pair = new TLSPair();
        pair.nio = true;
        assertEquals("pong", pair.run(c -> { }, c -> { }));
    }

    /** Bytes that available() took from the channel are handed out by the next read, not dropped. */
    @Test
    void availableKeepsBytesForRead() throws Exception {
        Pipe pipe = Pipe.open();
        pipe.sink().write(ByteBuffer.wrap(new byte[] {1, 2, 3}));
        InputSSLIOChannel in = new InputSSLIOChannel(pipe.source());
        assertEquals(3, in.available());
        pipe.sink().write(ByteBuffer.wrap(new byte[] {4}));
        byte[] b = new byte[8];
        assertEquals(2, in.read(b, 0, 2));
        assertEquals(1, in.read(b, 2, 6));
        assertEquals(1, in.read(b, 3, 5));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0, 0, 0, 0}, b);
    }
}
