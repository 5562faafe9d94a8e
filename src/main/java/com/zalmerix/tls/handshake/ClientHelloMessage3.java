/*
 * Holds the fields of a hello message and converts them to and from bytes. One constructor takes
 * the values; the other reads them from a stream in the order version, random, session id,
 * two-byte value, compression byte. build writes them back in that same order.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.SessionId;

import java.io.IOException;
import java.io.InputStream;

// Hello message with version, random, session id, a two-byte value and null compression
final class ClientHelloMessage3 extends HandshakeMessage {
    private SessionId sessionId;
    private int length;
    private HandshakeRandom random;
    private ProtocolVersion version;

    ClientHelloMessage3(SessionId id, int hashSize, HandshakeRandom rand,
            ProtocolVersion ver) {
        sessionId = id;
        length = hashSize;
        random = rand;
        version = ver;
    }

    ClientHelloMessage3(InputStream in) throws IOException {
        version = new ProtocolVersion(in);
        random = new HandshakeRandom(in);
        sessionId = new SessionId(in);
        // The two bytes are read big-endian: 0x01 then 0x2C give 0x0100 | 0x2C = 300.
        length = in.read() << 8;
        length = length | in.read();
        in.read(); // discard compression alg (NULL)
    }

    void build() {
        initBufferWithHeader(68);
        try {
            byte[] versionBytes = version.toBytes();
            byte[] randomBytes = random.getRandomBytes();
            byte[] sessionIdBytes = sessionId.encode();

            buffer.write(versionBytes);
            buffer.write(randomBytes);
            buffer.write(sessionIdBytes);
            // The value is written high byte first, so the stream constructor reads it back
            // unchanged; the trailing zero stands in the place of the byte that constructor
            // discards.
            buffer.write(length >> 8);
            buffer.write(length);
            buffer.write(0); // compression alg = null
        } catch (IOException e) {
        }
    }

    SessionId getSessionId() {
        return sessionId;
    }

    HandshakeRandom getRandom() {
        return random;
    }

    ProtocolVersion getVersion() {
        return version;
    }

    int getLength() {
        return length;
    }

    int getType() {
        return 2;
    }
}
