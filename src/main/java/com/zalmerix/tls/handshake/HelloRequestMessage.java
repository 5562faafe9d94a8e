package com.zalmerix.tls.handshake;

/**
 * A dummy handshake message that has no values other the TLS record
 * header set to <tt>0</tt>.
 */
final class HelloRequestMessage extends HandshakeMessage
{
    void build()
    {
        // Header only, with a body length of 0.
        initBufferWithHeader(0);
    }

    int getType()
    {
        // 0 is the TLS hello_request handshake type.
        return 0;
    }
}
