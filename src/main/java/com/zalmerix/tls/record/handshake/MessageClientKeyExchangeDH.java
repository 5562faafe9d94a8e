package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;

/**
* Marshal or unmarshal the message containing the public value (Y) which is
 * needed to compute the premaster secret when using an anonymous SSL cipher
 * suite.
 *
 */
public final class MessageClientKeyExchangeDH extends HandshakeMessage {

    //  The public value Y from the client
    BigInteger y;

    /**
     * Initialize a Message client key exchange with the given public value y
     *
     * @param handler the handshake handler that handles the handshake
     * @param y the public value from a Client Key Exchange
     */
    public MessageClientKeyExchangeDH(final HandshakeHandler handler, final BigInteger y) {
        super(handler);
        this.y = y;
    }

    /**
     * Initializes the message from a given {@link InputStream} to this
     * message representation.
     *
     * @param handler the handshake handler that handles the handshake
     * @param is the InputStream containing the raw data stream
     * @throws java.io.IOException if an error occurs reading the stream.
     */
    public MessageClientKeyExchangeDH(final HandshakeHandler handler, final InputStream is) throws IOException {
      super(handler);
      byte[] pkbytes;
      // The length prefix is bounded by maxClientKeyExchangeMessageLength; a null result means the
      // value could not be read and fails the message.
      pkbytes = Util.readBytesLength16(is, maxClientKeyExchangeMessageLength);
      if (pkbytes == null){
        throw new IOException(Resources.getMessage("279"));
      }
      // Signum 1 reads the bytes as unsigned, so a leading 0x80 byte does not make Y negative.
      y = new BigInteger(1, pkbytes);

    }

    /**
     * Initializes the message to be sent through the wire
     */
    @Override public void initMessage() {
        initBuffer(1024);  // public key don't take up much
        try {
            // Y is written unsigned with a two-byte length, matching the parse above. A null y
            // would fail here.
            Util.writeBytesLength16(Util.toUnsignedInteger(y), buffer);
        } catch (IOException e) {
            // should never happen
            handler.getConnectionImpl().log(3, this, e);
        }
    }

    /** Returns the Y value */
    public BigInteger getY() {
        return y;
    }

    /**
     * Returns the Client Key Exchange type (16).
     * {@inheritDoc}
     */
    @Override
    public int getHandshakeType() {
        return 16;
    }

    /**
     * Writes a dump of this message to the {@link PrintStream},
     * with varying amounts of detail, depending upon <code>verboseLevel</code>.
     * {@inheritDoc}
     */
    @Override public void dump(PrintStream out) {
        if (verboseLevel >= 1) {
            out.println("  CLIENT KEY EXCHANGE");
        }
        boolean highVerbose = verboseLevel >= 3;
        if (verboseLevel >= 2) {
            out.println("    DH Algorithm");
            if (highVerbose) {
                if (y != null) {
                    out.println("      BigInteger: ");
                    // toByteArray is two's complement and can show an extra leading zero byte that
                    // the wire form lacks.
                    MessageDumpUtil.dumpHex(y.toByteArray(), out, "        ");
                }
            }
        }
    }
}
