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
 * needed to compute the premaster secret when using an anonymous/PSK SSL/TLS cipher
 * suite.
 *
 */

public final class MessageClientKeyExchangeDHPSK extends HandshakeMessage {

    //  The public value Y from the client
    BigInteger y;
    private byte[] pskIdentity;

    /**
     * Initialize a Message client key exchange with the given public value y
     *
     * @param handler the handshake handler that handles the handshake
     * @param y the public value from a Client Key Exchange
     * @param psk the client PSK identity
     */
    public MessageClientKeyExchangeDHPSK(final HandshakeHandler handler, final BigInteger y, 
                                            final byte[] psk) {
        super(handler);
        this.y = y;
        this.pskIdentity = psk;
    }

    /**
     * Initializes the message from a given {@link InputStream} to this
     * message representation.
     *
     * @param handler the handshake handler that handles the handshake
     * @param is the InputStream containing the raw data stream
     * @throws java.io.IOException if an error occurs reading the stream.
     */
    public MessageClientKeyExchangeDHPSK(final HandshakeHandler handler, final InputStream is) throws IOException {
      super(handler);
      byte[] pkbytes;
      
      // The PSK identity comes first and Y second, each with a two-byte length; both are bounded
      // and a missing one fails the whole message.
      this.pskIdentity = Util.readBytesLength16(is, maxClientKeyExchangeMessageLength);
      if (pskIdentity == null){
        throw new IOException(Resources.getMessage("279"));    
      }
      pkbytes = Util.readBytesLength16(is, maxClientKeyExchangeMessageLength);
      if (pkbytes == null){
        throw new IOException(Resources.getMessage("279"));
      }
      y = new BigInteger(1, pkbytes);

    }

    /**
     * Initializes the message to be sent through the wire
     */
    @Override public void initMessage() {
        // Room for the identity plus its two-byte length, on top of the estimate for Y;
        // pskIdentity must not be null.
        initBuffer(1024 + pskIdentity.length + 2 );  // public key don't take up much
        try {
            // Write order must match the parsing constructor: identity, then Y.
            Util.writeBytesLength16(pskIdentity, buffer);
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
     * Returns the identity array itself, not a copy.
     */
    public byte[] getPSKIdentity(){
        return pskIdentity;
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
            out.println("    PSK Identity");
            if (highVerbose) {
                // The identity is shown as hex since it is handled as raw bytes.
                MessageDumpUtil.dumpHex(pskIdentity, out, "      ");
            }
            out.println("    DH Algorithm");
            if (highVerbose) {
                if (y != null) {
                    out.println("      BigInteger: ");
                    MessageDumpUtil.dumpHex(y.toByteArray(), out, "        ");
                }
            }
        }
    }
}
