package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.event.HandshakeWouldBlockException;

import java.io.IOException;

/**
 * The handshake keeps track of some internal state while it is
 * handling a handshake.  When a certain message is received, this
 * state object may be replaced.  If a method is called that also
 * changes the internal state, then it is wrapped in a State object,
 * which performs the same method.
 * This class represents a state the server can be in, that being
 * that it has sent the Finished message.
 */
public final class ServerStateSentFinished extends HandshakeState {
    /**
     * Construct State.
     * @param handler the handler for this state.
     */
    ServerStateSentFinished(HandshakeHandler handler) {
        super(handler);
    }//constructor

    /**
     * Handle the next message in the handshake.
     * @param handshakeMessage The message to be handled.
     * @exception IOException IO Exception
     * @exception HandshakeWouldBlockException Non Blocking in progress.
     */
    void handle(HandshakeMessage handshakeMessage)
        throws IOException, HandshakeWouldBlockException {
       switch (handshakeMessage.getHandshakeType()) {
           // Type 20 is Finished; it is the only message accepted once the server has sent its own
           // Finished.
           case 20:
       	      if (handler.returnDebugFlag())
	         handler.getConnectionImpl().log(
		           0, this, "FINISHED \nEnd.");
   
              // The state is switched before completeHandshake so any later message is routed to
              // the idle state.
              handler.setState(new ServerStateNoHandshake(handler));
	           handler.completeHandshake();
	           break;
        default:
           // Any other message raises a fatal unexpected-message alert, level 2 with code 10.
           handler.fireAlert(2, 10,
                   "ServerState: Unexpected Message After Finished Sent.");
       }
    }//handle

}
