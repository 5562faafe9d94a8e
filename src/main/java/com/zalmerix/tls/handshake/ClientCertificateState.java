/*
 * Waits for a message of type 8 and checks it against the key bytes given at construction. On
 * success it sends a key-exchange message built from the session id bytes and ends the handshake,
 * moving the context to ServerHandshake; any other type raises a protocol error.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.connection.SessionId;
import com.zalmerix.tls.event.TLSAlertException;

import java.io.IOException;

// Handles the SSL 2 client certificate message
public final class ClientCertificateState extends HandshakeState implements AlgorithmConstants
{
  /**
   * Byte array handed to verify on the incoming message, stored as the same array the constructor
   * received.
   */
  private byte[] encodedKey;
  private int keyType;

  // constructs a new handshake state based on the context
  ClientCertificateState(HandshakeContext handshakeContext,
                        byte[] bytes, int length)
  {
    super(handshakeContext);

    encodedKey = bytes;
    keyType = length;
  }

  void processMessage(HandshakeMessage handshakeMessage)
  throws IOException, TLSAlertException
  {
    switch(handshakeMessage.getType())
    {
      case 8:
        if (connectionContext.isCloseRequested())
        {
          System.out.println("SSL_MT_CLIENT_CERTIFICATE\nEnd");
        }
        
        ServerCertificateCheck cscm = (ServerCertificateCheck) handshakeMessage;
        int ret = 0;
        // A nonzero code from verify is turned into a string and used as the key for the error
        // text, so each code gets its own message.
        if ((ret = cscm.verify(encodedKey, connectionContext)) != 0)
        {
          connectionContext.throwProtocolError(Resources.getMessage(Integer.toString(ret)));
          connectionContext.sendFatalAlert(4, 2);
        }

        SessionId sessionId = connectionContext.getHandshakeParams();
        HandshakeMessage message = new KeyExchangeMessage(0, sessionId.getBytes());
        connectionContext.sendMessage(message);
        // The reply is flushed before completeHandshake and the switch to ServerHandshake.
        connectionContext.flushOutput();
        connectionContext.completeHandshake();
        connectionContext.setState(new ServerHandshake(connectionContext));
        break;

      default:
        connectionContext.throwProtocolError(Resources.getMessage("137"));
        break;
    } // switch
  } // processMessage
}
