package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.record.Record;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.ciphersuite.CipherSuite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Base class of the handshake messages. The encoded form starts with a type octet,
 * followed by a 24-bit length unless the header mode is <tt>0</tt> (SSLv2), then the
 * message data, which is written by concrete subclasses.
 */
abstract class HandshakeMessage implements Record, TlsConstants, AlgorithmConstants
{
    private byte[] cachedBytes = null;
    /**
     * The maximum length of a list of cipher suites.
     */
    static int maxSuitesLength = 1024;

    static int maxBufferSize = 4096;
    /**
     * The maximum length of a client key exchange.
     */
    static int maxKeyExchangeLength = 4096;

    static int defaultBufferSize = 1024;
    
    static int maxSignatureLength = 4096;

    /**
     * Holds the encoded message while it is built.
     */
    protected ByteArrayOutputStream buffer = null;

    public int getContentType()
    {
        return 22;
    }

    /**
     * Returns the record content by building a handshake record as described
     * in the TLS Specification.
     *
     * @return A byte array representing this record.
     */
    public byte[] toBytes()
    {
        if(cachedBytes != null)
        {
            return cachedBytes;
        }
        if(buffer == null) {
            build(); // Will store output in the internal buffer
        }
        byte[] result = null;
        if(buffer != null)
            result = buffer.toByteArray();

        result[0] = (byte)getType(); // Stores the handshake type
        if (getContentType() != 0) { // Don't insert length for SSLv2 hello messages

            // 24-bit length of the body, excluding the 4-byte header
            System.arraycopy(EncodingUtil.encodeUint24(buffer.size() - 4), 0, result, 1, 3);
        }
        cachedBytes = result;
        return result;
    }

    /**
     * Returns the length of the record contents, this is the same value as the number of bytes
     * returned by {@link #toBytes}.
     *
     * @return The length in bytes of this record.
     */
    public int size()
    {
        if(buffer == null) {
            build(); // Will store output in the internal buffer
        }
        return buffer.size();
    }

    /**
     * A helper method that initializes the internal buffer with a single type octet.
     *
     * @param where The amount of room to allocate in the buffer.
     */
    protected void initBuffer(int where)
    {
        try {
            buffer = new ByteArrayOutputStream(where + 1);
            final byte[] typeAndLength = {0};
            buffer.write(typeAndLength);
        }catch(IOException e) {}
    }

    /**
     * A helper method that initializes the buffer with a header. This is always stored as type &quot;0&quot;
     * because we do not yet know it's type.
     *
     * @param where The amount of room to allocate in the internal buffer ({@link #buffer}).
     */
    protected void initBufferWithHeader(int where)
    {
        try {
            buffer = new ByteArrayOutputStream(where + 4);
            final byte[] typeAndLength = {0,0,0,0};
            buffer.write(typeAndLength);
        }catch(IOException e) {}
    }

    /**
     * Retrieves the type (the first byte in the data stream) of a handshake message.
     *
     * @return The handshake type, valid types include <tt>2</tt>, <tt>11</tt> ...
     */
    abstract int getType();

    /**
     * Asks the implementing subclass to build it's current state into a
     * byte array. This occurs regardless if it has been built already. The
     * implementation is responsible storing it in {@link #buffer}. If this is not done,
     * then the contents of the record will be blank.
     */
    abstract void build();

    /**
     * This is used to create the appropriate <tt>HandshakeMessage</tt> from an
     * an <tt>InputStream</tt>.
     *
     * @param strm An <tt>InputStream</tt> representing a handshake message.
     * @param currentSuite The current operating cipher suite.
     * @param connectionVersion The version of SSL that we are running.
     * @return An <tt>HandshakeMessage</tt> that has been parsed from the stream.
     * @throws IllegalArgumentException
     * @throws IOException
     * @throws TLSAlertException
     */
    static HandshakeMessage readMessage(InputStream strm, CipherSuite currentSuite, ProtocolVersion connectionVersion) throws IllegalArgumentException, IOException, TLSAlertException
    {
        HandshakeMessage message = null;
        int type = strm.read();
        byte[] contents = EncodingUtil.readVector24(strm, TLSConfig.getMaxRecordSize());
        if (contents == null)
        {
            throw new IOException(Resources.getMessage("277") + " " + TLSConfig.getMaxRecordSize());
        }
        ByteArrayInputStream in = new ByteArrayInputStream(contents);
        int keyExchange = currentSuite.getBlockLength();
        switch (type)
        {
            case 0: // Hello request
                message = new HelloRequestMessage();
                break;
            case 1:
                message = new ClientHelloMessage(in, connectionVersion);
                break;
            case 2:
                message = new ClientHelloMessage3(in);
                break;
            case 11: // Certificate
                message = new CertificateMessage2(in);
                break;
            case 12: // Server Key Exchange
                if (keyExchange == 1 || keyExchange == 9 || keyExchange == 2 || keyExchange == 3 ||
                        keyExchange == 10 || keyExchange == 11 || keyExchange == 4) message = new ServerKeyExchange(in);
                else if (keyExchange == 7 || keyExchange == 8) message = new RsaServerKeyExchange(in);
                else throw new IllegalArgumentException(Resources.getMessage("67"));
                break;
            case 13: // Certificate Request
                message = new CertificateRequestMessage(in);
                break;
            case 14:
                message = new ServerHelloDoneMessage();
                break;
            case 15:
                message = new CertificateVerify(in);
                break;
            case 16: // Client Key Exchange
                if(keyExchange == 1 || keyExchange == 9 || keyExchange == 2 || keyExchange == 3 ||
                   keyExchange == 10 || keyExchange == 11 || keyExchange == 4) message = new KeyExchangeMessage3(in);
                else if(keyExchange == 5 ||
                   keyExchange == 12) message = new KeyExchangeMessage2(in);
                else if(keyExchange == 6 ||
                   keyExchange == 7 ||
                   keyExchange == 8) message = new RsaKeyExchangeMessage(in, connectionVersion);
                else throw new IllegalArgumentException(Resources.getMessage("67"));
                break;
            case 20: // Finished
                message = new FinishedMessage(in, connectionVersion);
                break;
            default:
                throw new IllegalArgumentException();
        }
        ByteArrayOutputStream temp = new ByteArrayOutputStream(contents.length + 4);
        temp.write(type);
        EncodingUtil.writeVector24(contents, temp);
        message.cachedBytes = temp.toByteArray();
        return message;
    }

    /**
     * This is used to create the appropriate <tt>HandshakeMessage</tt> from an
     * an array of message octets, the type octet is prefixed but there is no
     * length value.
     *
     * @param data The octets of a handshake message.
     * @param currentSuites A list of cipher suites that this server supports,
     *         any incoming suites will be parsed against this list.
     * @return An <tt>HandshakeMessage</tt> that has been parsed from the data.
     * @throws IllegalArgumentException
     * @throws IOException
     * @throws TLSAlertException
     */
    static HandshakeMessage parseMessage(byte[] data, Vector currentSuites) throws IllegalArgumentException, IOException, TLSAlertException
    {
        HandshakeMessage message = null;
        ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
        switch (dataStream.read())
        {
            case 0:
                message = new AlertMessage(dataStream);
                break;
            case 1:
                message = new ClientHelloMessage2(dataStream, currentSuites);
                break;
            case 2:
                message = new RsaClientKeyExchange(dataStream);
                break;
            case 3:
                message = new KeyExchangeMessage(1, dataStream);
                break;
            case 4:
                message = new CertificateMessage(dataStream, currentSuites);
                break;
            case 5:
                message = new CookieMessage(dataStream);
                break;
            case 6:
                message = new KeyExchangeMessage(0, dataStream);
                break;
            case 7: // Certificate Request
                message = new ServerRandomMessage(dataStream);
                break;
            case 8:
                message = new ServerCertificateCheck(dataStream);
                break;
            default:
                throw new IllegalArgumentException();
        }
        message.cachedBytes = data;
        return message;
    }
}
