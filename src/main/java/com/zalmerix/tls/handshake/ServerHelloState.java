/*
 * Starts the client side of a handshake. On message type 0 it builds and sends a hello carrying
 * the session id, enabled cipher suites and connection version. It then stores that hello's random
 * as key exchange data and moves to ClientHandshakeHandler. Any other type is answered with an
 * alert.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.SessionId;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.protocol.alert.Alert;

import java.io.IOException;

final class ServerHelloState extends HandshakeState
{

  // constructs a new handshake state based on the context
  ServerHelloState(HandshakeContext handshakeContext)
  {
    super(handshakeContext);
  }


  // processMessage handles a newly arrived handshake message.
  void processMessage(HandshakeMessage handshakeMessage)
  throws IOException, TLSAlertException
  {

    // Fetched before the switch but used only in the type-0 case.
    SessionId sessionID = connectionContext.getHandshakeParams();

    switch(handshakeMessage.getType())
    {
        case 0:
          ProtocolVersion cVersion = connectionContext.getConnectionVersion();
          HandshakeRandom random = null;
          HandshakeMessage message = null;
          CipherSuite[] suites = connectionContext.getEnabledCipherSuites();
          // V2-compatible versions send ClientHelloMessage2 with a 16-byte random and take the
          // random from its server-hello form; other versions send ClientHelloMessage with a
          // default HandshakeRandom.
          if (cVersion.isV2Compatible())
          {
            ClientHelloMessage2 chm = new ClientHelloMessage2(sessionID,
              suites, cVersion,
              new HandshakeRandom(16).getRandomBytes());
            random =  chm.toServerHello().getCookieInfo();
            connectionContext.sendMessage(chm);
            connectionContext.flushOutput();
          }
          else
          {
            ClientHelloMessage clientHello =
              new ClientHelloMessage(sessionID, suites, cVersion, new HandshakeRandom());
            random = clientHello.getCookieInfo();
            connectionContext.sendMessage(clientHello);
            connectionContext.flushOutput();
          }
          // The random is recorded only after the hello is sent and flushed, and before the state
          // switch.
          connectionContext.setKeyExchangeData(random.getBytes());
          connectionContext.setState(new ClientHandshakeHandler(connectionContext));
        break;

        default:
          Alert unexpectedMsgAlert = new Alert (2, 10);
          connectionContext.sendAlertMessage(unexpectedMsgAlert);
    } // switch
  } // processMessage
}
