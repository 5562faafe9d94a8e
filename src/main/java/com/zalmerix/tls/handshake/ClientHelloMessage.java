/*
 * Holds and serializes a type 1 hello carrying a sessionId (a ProtocolVersion), a HandshakeRandom,
 * a SessionId stored as random, and a list of two-byte cipher suite IDs. Reading and building use
 * the same field order, ending with two bytes that build writes as 1 then 0 and the reader
 * discards.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.connection.SessionId;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

final class ClientHelloMessage extends HandshakeMessage {
    private SessionId random;
    private CipherSuite[] cipherSuites;
    private ProtocolVersion sessionId;
    private HandshakeRandom cookieInfo;

    ClientHelloMessage(SessionId random, CipherSuite[] suites, ProtocolVersion session, HandshakeRandom cookie) {
        this.random = random;
        this.cipherSuites = suites;
        this.sessionId = session;
        this.cookieInfo = cookie;
    }

    ClientHelloMessage(InputStream is, ProtocolVersion version)
            throws IOException, IllegalArgumentException {
        // The sessionId value is parsed with the version the caller supplies.
        this.sessionId = new ProtocolVersion(is, version);
        this.cookieInfo = new HandshakeRandom(is);
        this.random = new SessionId(is);
        int length = EncodingUtil.readUint16(is);
        // The wire length counts bytes; halving gives the entry count, so 8 bytes mean 4 suites.
        Vector suites = new Vector(length /= 2);
        for (int i = 0; i < length; ++i) {
            try {
                // Every entry is read as TLS1 whatever version was passed in; unknown suites are
                // left out of the list.
                CipherSuite suite = CipherSuiteRegistry.readSuite(is, ProtocolVersions.TLS1);
                suites.addElement(suite);
                continue;
            }
            catch (NoSuchAlgorithmException ex) {}
        }
        this.cipherSuites = new CipherSuite[suites.size()];
        suites.copyInto(this.cipherSuites);
        // skip the two compression method bytes
        is.read();
        is.read();
    }

    void build() {
        this.initBufferWithHeader(128);
        try {
            this.buffer.write(this.sessionId.toBytes());
            this.buffer.write(this.cookieInfo.getRandomBytes());
            this.buffer.write(this.random.encode());
            // The prefix counts bytes, twice the number of suites.
            this.buffer.write(EncodingUtil.encodeUint16(2 * this.cipherSuites.length));
            for (int i = 0; i < this.cipherSuites.length; ++i) {
                int id = this.cipherSuites[i].getId();
                // High byte then low byte, so ID 0x002F goes out as 0x00, 0x2F.
                this.buffer.write(id >> 8);
                this.buffer.write(id);
            }
            // These two bytes are what the stream constructor reads and ignores.
            this.buffer.write(1);
            this.buffer.write(0);
        }
        catch (IOException ex) {
            // empty catch block
        }
    }

    SessionId getRandom() {
        return this.random;
    }

    CipherSuite[] getCipherSuites() {
        return this.cipherSuites;
    }

    ProtocolVersion getSessionId() {
        return this.sessionId;
    }

    HandshakeRandom getCookieInfo() {
        return this.cookieInfo;
    }

    int getType() {
        return 1;
    }
}
