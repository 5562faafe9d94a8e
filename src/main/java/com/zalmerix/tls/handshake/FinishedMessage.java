package com.zalmerix.tls.handshake;

import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;

import java.io.IOException;
import java.io.InputStream;

/**
 * A finished handshake message, this is 36 bytes long for SSLv3 and 12 bytes long otherwise.
 */
final class FinishedMessage extends HandshakeMessage
{
    /**
     * Holds the contents of the finished message.
     */
    private byte[] data;
    /**
     * Creates this finished message from an array of bytes representing its
     * contents.
     *
     * @param data The contents of this finished message.
     */
    FinishedMessage(byte[] data)
    {
        // Kept by reference, so later changes to the caller's array show up in getData and in the
        // built message.
        this.data = data;
    }

    /**
     * Creates a finished message from an <tt>InputStream</tt> representing handshake data.
     *
     * @param strm The stream to read the finished message from.
     * @param version The version of the connection.
     */
    FinishedMessage(InputStream strm, ProtocolVersion version)
    {
        try
        {
            // SSLv3 carries an MD5 and a SHA-1 hash, 16 + 20 = 36 bytes; later versions carry 12
            // bytes of verify data.
            if(version.equals(ProtocolVersions.SSL3)) {
                data = new byte[36];
            }
            else data = new byte[12];
            strm.read(data);
        }catch(IOException e) {}
    }

    /**
     * Builds the finished message. The contents are
     * copied from {@link #data} into the buffer ({@link #buffer}).
     */
    void build()
    {
        // The header length is taken from the array, so only the stream constructor enforces the
        // 12 or 36 byte sizes.
        initBufferWithHeader(data.length);
        try
        {
            buffer.write(data);
        }catch(IOException e) {}
    }

    /**
     * Returns the contents of this finished message.
     *
     * @return The contents of this finished message.
     */
    byte[] getData()
    {
        return data;
    }

    /**
     * Returns the handshake message type of a finished message.
     *
     * @return The handshake message type of a finished message which is <tt>20</tt>.
     */
    int getType()
    {
        return 20;
    }
}
