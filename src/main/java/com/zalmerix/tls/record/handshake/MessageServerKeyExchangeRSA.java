package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

/**
 * Message constructor for RSA Key Exchange.
 */
public final class MessageServerKeyExchangeRSA extends HandshakeMessage {
   /** RSA public key for key exchange.
    */
private RSAPublicKey publicKey;
   /** Store of the rsa key component message info
    */
private byte[] message;
   /** Signature of the rsa key component message info
    */
private byte[] signature;

  /**
   * Construct Server Key Exchange Message for Querying Client.
   * @param handler The handshake handler for this Handshake Message.
   * @param message message information
   * @param signature signature of message
   */
public MessageServerKeyExchangeRSA(HandshakeHandler handler,
                                    byte[] message, byte[] signature) {
    super(handler);
    this.message = message;
    this.signature = signature;

}//constructor

  /**
   * Construct Server Key Exchange Message from Datastream.
   * @param handler The handshake handler for this Handshake Message.
   * @param in input stream to read from
   * @exception IOException IO Exception.
   */
public MessageServerKeyExchangeRSA(HandshakeHandler handler,
                                  ByteArrayInputStream in)
        throws IOException {
    super(handler);

    byte[] nbytes = null;
    byte[] ebytes = null;

    nbytes = Util.readBytesLength16(in,
							maxServerKeyExchangeComponentLength);
    if (nbytes == null) {
        throw new IOException(Resources.getMessage("280"));
        }
    ebytes = Util.readBytesLength16(in,
							maxServerKeyExchangeComponentLength);
    if (ebytes == null) {
        throw new IOException(Resources.getMessage("280"));
        }
    // Rewind to the stream's mark so the raw modulus and exponent, with their two 2-byte length
    // prefixes, are reread into message exactly as received.
    in.reset();
	// Example: a 128-byte modulus and 3-byte exponent give 128 + 3 + 4 = 135 bytes.
	this.message = new byte[nbytes.length + ebytes.length + 4];//4 bytes is add. length for 2 2-byte fields
    Util.readFully(message, in);
    // The signature follows the key components, and this read passes 0 where the key component
    // reads pass maxServerKeyExchangeComponentLength.
    this.signature = Util.readBytesLength16(in, 0);

    // Signum 1 reads the bytes as unsigned, so a leading 0x80 byte still yields a positive modulus
    // or exponent.
    BigInteger n = new BigInteger(1, nbytes);
    BigInteger e = new BigInteger(1, ebytes);

    try {
        KeyFactory kf =
                (KeyFactory)TLSSystem.getProviderManager().createObject("TLS",
                "KF", "RSA", 0);
        this.publicKey = (RSAPublicKey)kf.createPublicKey(n,e);
    } catch (NoSuchAlgorithmException ex) {
        handler.getConnectionImpl().log(3, this, ex);
        // The provider failure is rethrown as IOException so callers handle it like a malformed
        // message.
        throw new IOException(ex.toString());
    }

}//constructor

  /**
   * Set up buffer to contain message body.
   */
public void initMessage() {
    try {
        // The body is the length-prefixed key components followed by the signature bytes as
        // stored, each written once in that order.
        initBuffer(message.length + signature.length);
        buffer.write(message);
        buffer.write(signature);

    } catch (IOException e) {
        // A write failure is only logged; the buffer may then hold a partial body.
        handler.getConnectionImpl().log(3, this, e);
    } //try

}//initMessage

  /** Get RSA public key.
   * @return public key
   */
public RSAPublicKey getPublicKey() {
    return publicKey;
}//getPublicKey


  /**
   * Get enum of this Handshake Message type.
   * @return handshake message type
   * @see com.zalmerix.tls.record.handshake.HandshakeMessage
   */
public int getHandshakeType() {
    // Handshake type 12 is the server key exchange entry in the TLS state table.
    return 12;
}//getHandshakeType

  /**
   * Get the encoded RSA key components.
   * @return key component message
   */
public byte[] getRSAMessage() {
    return message;
}
  /**
   * Get the signature of the key component message.
   * @return signature
   */
public byte[] getSignature() {
    return signature;
}

  /**
   * Print Hex-ascii representation of Key Exchange to stream.
   * @param s stream to print to
   */
public void dump(PrintStream s) {
    // Level 1 prints only the header, level 2 adds the algorithm, and level 3 adds hex dumps.
    if (verboseLevel >= 1)
        s.println("  SERVER KEY EXCHANGE");

    boolean highVerbose = (verboseLevel >= 3);

    if (verboseLevel >= 2) {
        s.println("    RSA Algorithm");

        if (highVerbose) {
            s.println("      Encoded RSA Public Key: ");
            if (publicKey != null)
                MessageDumpUtil.dumpHex(publicKey.getEncoded(), s, "        ");
            else
                s.println("        NULL");
            s.println("      Message: ");
            if (message != null)
                MessageDumpUtil.dumpHex(message, s, "        ");
            else
                s.println("        NULL");

            s.println("      Signature of Message: ");
            if (signature != null)
                MessageDumpUtil.dumpHex(signature, s, "        ");
            else
                s.println("        NULL");
        }
    }
}//dump

}//MessageServerKeyExchangeRSA
