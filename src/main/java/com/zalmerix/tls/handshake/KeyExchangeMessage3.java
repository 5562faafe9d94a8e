package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

final class KeyExchangeMessage3 extends HandshakeMessage
{
    BigInteger value;

    /**
     * Creates a key exchange message.
     *
     * @param value the big integer to send.
     */
    KeyExchangeMessage3(BigInteger value)
    {
        this.value = value;
    }

    /**
     * Creates a key exchange message based on an <tt>InputStream</tt>.
     *
     * @param strm The input data stream.
     * @throws IOException
     */
    KeyExchangeMessage3(InputStream strm) throws IOException
    {
        byte[] tempArr = EncodingUtil.readVector16(strm, maxKeyExchangeLength);
        // A null vector becomes an IOException, so value is never left null here.
        if (tempArr == null)
            throw new IOException(Resources.getMessage("279"));
        // Signum 1 reads the bytes as an unsigned magnitude, so a leading high bit does not make
        // the value negative; an empty vector gives zero.
        value = new BigInteger(1, tempArr);
    }

    /**
     * Builds the key exchange into an octet string <tt>byte</tt> array.
     */
    void build()
    {
        initBufferWithHeader(1024);
        try
        {
            // Written unsigned to match the BigInteger(1, ...) reading in the stream constructor.
            byte[] unsignedValue = EncodingUtil.toUnsignedBytes(value);
            EncodingUtil.writeVector16(unsignedValue, buffer);
        }
        catch (IOException e)
        {
            // ByteArrayOutputStream isn't going to throw IOExceptions.
        }
    }

    /**
     * Gets the value of the key exchange value.
     *
     * @return The key exchange value.
     */
    BigInteger getValue()
    {
        return value;
    }

    /**
     * Returns the key exchange message type
     *
     * @return The key exchange type, this will always <tt>16</tt>.
     */
    int getType()
    {
        // 16 is the TLS client key exchange handshake type.
        return 16;
    }
}
