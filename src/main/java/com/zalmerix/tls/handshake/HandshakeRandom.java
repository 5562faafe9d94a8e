package com.zalmerix.tls.handshake;

import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A handshake random used as part of a client or server hello message.
 */
final class HandshakeRandom
{
    /**
     * Holds the values of the handshake random.
     */
    private byte[] randomBytes;

    /**
     * Creates a <tt>HandshakeRandom</tt> from an input stream, it will be
     * a 32 byte value.
     *
     * @param input The input stream to read the handshake random from.
     * @throws IOException
     */
    HandshakeRandom(InputStream input) throws IOException
    {
        randomBytes = new byte[32];
        EncodingUtil.readFully(randomBytes, input);
    }

    /**
     * Creates a <tt>HandshakeRandom</tt> from a byte array. No copy is performed
     * a direct reference is stored.
     *
     * @param rand The random value.
     */
    HandshakeRandom(byte[] rand)
    {
        randomBytes = rand;
    }

    /**
     * Creates a <tt>HandshakeRandom</tt>, this will be a 32 byte random.
     */
    HandshakeRandom()
    {
        generate(32);
    }

    /**
     * Creates a <tt>HandshakeRandom</tt>, this may be a variable length value.
     *
     * @param size The size of the random in bytes.
     */
    HandshakeRandom(int size)
    {
        generate(size);
    }

    /**
     * Returns a byte array representation of this random.
     *
     * @return A byte array representation of this random.
     */
    byte[] getBytes()
    {
        // Returns the internal array, not a copy.
        return randomBytes;
    }

    /**
     * Generates a random of the specified size (in bytes).
     *
     * @param size The size of the random to generate.
     */
    private void generate(int size)
    {
        try
        {
            // The size must be at least 4 because the first four bytes hold the time; for 32 this
            // leaves 28 random bytes.
            final byte[] additionalBytes = new byte[size - 4];
            TLSConfig.getSecureRandom().nextBytes(additionalBytes);
            // Seconds rather than milliseconds, and the int cast keeps the low 32 bits for the
            // four-byte field.
            final long timeValue = System.currentTimeMillis()/1000;
            // 32 is only the initial capacity, so larger sizes still produce the full length.
            ByteArrayOutputStream strm = new ByteArrayOutputStream(32);
            strm.write(EncodingUtil.encodeUint32((int)timeValue));
            strm.write(additionalBytes);
            randomBytes = strm.toByteArray();
        }catch(IOException e) {}
    }
    
    byte[] getRandomBytes()
    {
        return getBytes();
    }
}
