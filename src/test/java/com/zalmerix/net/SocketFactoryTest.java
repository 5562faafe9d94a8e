package com.zalmerix.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** The default factories of com.zalmerix.net give plain sockets that connect. */
class SocketFactoryTest {

    @Test
    void defaultFactoriesConnectPlainSockets() throws Exception {
        try (ServerSocket server = ServerSocketFactory.getDefault().createServerSocket(0);
             Socket client = SocketFactory.getDefault().createSocket("127.0.0.1", server.getLocalPort());
             Socket accepted = server.accept()) {
            assertFalse(client instanceof com.zalmerix.net.ssl.SSLSocket);
            client.getOutputStream().write(42);
            assertEquals(42, accepted.getInputStream().read());
        }
    }
}
