/*
 * Type 14 message with an empty body; build only sets up the buffer with its header.
 */
package com.zalmerix.tls.handshake;

final class ServerHelloDoneMessage extends HandshakeMessage {
    ServerHelloDoneMessage() {
    }

    @Override
    int getType() {
        return 14;
    }

    void build() {
        this.initBufferWithHeader(0);
    }
}
