package com.zalmerix.nio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TLSPair;

/** Job 12: client and server handshake and exchange data over SocketChannels as SSL I/O. */
class SSLIOChannelTest {
    @Test
    void handshakeAndDataOverChannels() throws Exception {
        TLSPair pair = new TLSPair();
        pair.nio = true;
        assertEquals("pong", pair.run(c -> { }, c -> { }));
    }
}
