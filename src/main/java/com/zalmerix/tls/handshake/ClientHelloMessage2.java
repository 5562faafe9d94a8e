package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.handshake.MapCipher;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.connection.SessionId;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/**
 * This class represents an SSLv2 client hello message.
 */
final class ClientHelloMessage2 extends HandshakeMessage
{
    /**
     * The session ID of the client.
     */
    private byte[] sessionId;
    /**
     * The array of cipher suites that a client supports.
     */
    private CipherSuite[] cipherSuites;
    /**
     * The client's random challenge.
     */
    private byte[] random;
    /**
     * The client's supported version.
     */
    private ProtocolVersion version;

    /**
     * Build a <tt>ClientHelloMessage2</tt> using a <tt>SessionId</tt>.
     *
     * @param sid The client's session ID.
     * @param suites The client's cipher suites that it will support.
     * @param version The client's supported version.
     * @param rand The client's random challenge.
     */
    ClientHelloMessage2(SessionId sid, CipherSuite[] suites, ProtocolVersion version, byte[] rand)
    {
        sessionId = sid.getBytes();
        cipherSuites = suites;
        this.version = version;
        random = rand;
    }

    /**
     * Builds a <tt>ClientHelloMessage2</tt> from binary values read from an <tt>InputStream</tt>.
     *
     * @param strm A stream containing the data values of this message.
     * @param currentSuites My servers list of acceptable suites.
     * @throws IOException
     * @throws IllegalArgumentException
     */
    ClientHelloMessage2(InputStream strm, Vector currentSuites) throws IOException, IllegalArgumentException
    {
        version = new ProtocolVersion(strm);
        int suiteLength = EncodingUtil.readUint16(strm); 
        int sessionIdLength = EncodingUtil.readUint16(strm); 
        int randomLength = EncodingUtil.readUint16(strm); 
        if(suiteLength > maxSuitesLength || suiteLength < 0 || suiteLength % 3 != 0 || (sessionIdLength != 0 && sessionIdLength != 16) || randomLength < 16 || randomLength > 32)
            throw new IOException(Resources.getMessage("278"));
        int numSuites = suiteLength/3;
        Vector cipherSuiteVector = new Vector(numSuites);
        for(int index = 0; index < numSuites; index++)
        {
            CipherSuite temporaryCipherSuite = null;
            try
            {
                if(version.equals(ProtocolVersions.SSL2))
                {
                    temporaryCipherSuite = CipherSuiteRegistry.getSuiteById(MapCipher.mapCipherToTLS((strm.read() << 16) | (strm.read() << 8) | strm.read()));
                }
                else temporaryCipherSuite = CipherSuiteRegistry.readSuite(strm, ProtocolVersions.SSL2);
                if (currentSuites.contains(temporaryCipherSuite)) cipherSuiteVector.addElement(temporaryCipherSuite);
            }catch(NoSuchAlgorithmException e){}
        }
        cipherSuites = new CipherSuite[cipherSuiteVector.size()];
        cipherSuiteVector.copyInto(cipherSuites);
        sessionId = new byte[sessionIdLength];
        EncodingUtil.readFully(sessionId, strm);
        random = new byte[randomLength];
        EncodingUtil.readFully(random, strm);
    }

    /**
     * Turns a client hello message2 into a client hello message.
     *
     * @return This message as a client hello message.
     * @throws IOException
     */
    ClientHelloMessage toServerHello() throws IOException
    {
        ByteArrayOutputStream strm = new ByteArrayOutputStream(32);
        if(random.length <= 32)
        { 
            for(int i = 0; i < (32 - random.length); i++)
            {
                strm.write(0);
            }
            strm.write(random);
        }
        else
        { 
            for(int i = (random.length - 32); i < random.length; i++)
            {
                strm.write(random[i]);
            }
        }
        HandshakeRandom rand = new HandshakeRandom(strm.toByteArray());
        strm.reset();
        SessionId id = new SessionId(sessionId);
        return new ClientHelloMessage(id, cipherSuites, version, rand);
    }

    /**
     * Builds a <tt>ClientHelloMessage2</tt> into a binary array that can be
     * transmitted using the <tt>OutputStream</tt> of a socket.
     */
    void build()
    {
        initBuffer(128);
        try {
            ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
            for(int i=0; i < cipherSuites.length; i++ ) {
                int internal_code = cipherSuites[i].getId();
                if(!version.equals(ProtocolVersions.SSL2)) {
                    tempStream.write(internal_code >> 16);
                    tempStream.write(internal_code >> 8);
                    tempStream.write(internal_code);
                }
                switch(internal_code) {
                    case 3:
                        tempStream.write(2);
                        tempStream.write(0);
                        tempStream.write(128);
                        break;
                    case 4:
                        tempStream.write(1);
                        tempStream.write(0);
                        tempStream.write(128);
                        break;
                }
            }
            buffer.write(version.toBytes());
            EncodingUtil.writeUint16(tempStream.size(), buffer);
            EncodingUtil.writeUint16(sessionId.length, buffer);
            EncodingUtil.writeUint16(random.length, buffer);
            buffer.write(tempStream.toByteArray());
            buffer.write(sessionId);
            buffer.write(random);
        }catch(IOException e) {}
    }

    /**
     * Returns the session ID.
     *
     * @return The client's session ID.
     */
    byte[] getSessionId()
    {
        return sessionId;
    }

    /**
     * Returns the header mode of this handshake message. Client hello messages
     * are the only handshake message that use SSL2 record headers.
     *
     * @return The header mode.
     */
    public int getContentType()
    {
        return 0;
    }

    /**
     * Returns the version passed in by the client.
     *
     * @return The version passed in by the client.
     */
    ProtocolVersion getVersion()
    {
        return version;
    }

    /**
     * Returns the client's random challenge.
     *
     * @return The client's random challenge.
     */
    byte[] getRandom()
    {
        return random;
    }

    /**
     * Returns the array of supported cipher suites.
     *
     * @return The array of supported cipher suites.
     */
    CipherSuite[] getCipherSuites()
    {
        return cipherSuites;
    }

    /**
     * Returns the handshake message type.
     *
     * @return The message type which is <tt>1</tt>.
     */
    int getType()
    {
        return 1;
    }
}
