package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Message server sends in response to received Client Master Key Message.
 */
public final class MessageServerVerify extends HandshakeMessage {
   /** Store the challenge.
    */
    private byte[] challenge;

  /**
   * Construct a Server Verify Message for Transmission.
   * @param handler The handshake handler for this Handshake Message.
   * @param challenge stream of challenge data
   */
public MessageServerVerify(HandshakeHandler handler,
                                 byte[] challenge) {
    super(handler);
	this.challenge = challenge;

}

  /**
   * Construct a Server Verify Message from a datastream.
   * @param handler The handshake handler for this Handshake Message.
   * @param in stream of bytes
   * @exception IOException IO Exception.
   */
public MessageServerVerify(HandshakeHandler handler,
                                 InputStream in)
        throws IOException {
   super(handler);
    try {
	// The challenge is taken as every byte currently available, so the message must arrive fully
	// buffered.
	this.challenge = new byte[in.available()];
	Util.readFully(challenge, in);
    } catch (IOException e) {
           // A read failure is logged, not thrown, so construction succeeds with a possibly
           // partial challenge.
           handler.getConnectionImpl().log(0, this, e);
    }
}//constructor

  /**
   * Initialize Data Stream used to transmit Server Verify Message.
   */
public void initMessage() {
    // The SSL2 buffer is initialised with 32 before the challenge bytes are written.
    initBufferVersion2(32);
    try {
        buffer.write(challenge);
    } catch (Exception ie) {}
}//initMessage

  /**
   * Get Handshake Message Type --Not used Here.
   * @return ssl2 message type
   */
public int getMessageType() {
    return 0;
}//getMessageType

byte[] getChallenge() {
    return challenge;
}//getChallenge

  /**
   * Get Handshake Message Type.
   * @return handshake type
   */
public int getHandshakeType() {
    // Type 5 identifies this message among SSL2 handshake messages.
    return 5;
}//getHandshakeType

  /**
   * Print Hex-ascii representation of Server Verify Message to stream.
   * @param s stream to print to
   */
public void dump(PrintStream s) {
    if (verboseLevel >= 1)
    s.println("  SSL2.0 RECORD SSL SERVER VERIFY");

    boolean highVerbose = (verboseLevel >= 3);

    if (verboseLevel >= 2) {
        s.println("    Server Verify ");
        if (highVerbose) {
            MessageDumpUtil.dumpHex(challenge, s, "      ");
        }
    }
}//dump

}//MessageServerVerify
