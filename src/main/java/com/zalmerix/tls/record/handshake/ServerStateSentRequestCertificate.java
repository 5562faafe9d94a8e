package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.SessionID;

import java.io.IOException;

/**
 * The handshake keeps track of some internal state while it is
 * handling a handshake.  When a certain message is received, this
 * state object may be replaced.  If a method is called that also
 * changes the internal state, then it is wrapped in a State object,
 * which performs the same method.
 * This class represents a state the server can be in, that being
 * that it has sent its Request Certificate message to the client.
 */
public final class ServerStateSentRequestCertificate
                                   extends HandshakeState implements CryptoNames {
   /** Store byte array of random certificate challenge data
    */
   private byte[] Certificate_Challenge;
   /** Store the sent Authentication Type tag
    */
   private int Authenticate_Type;

    /**
     * Construct State.
     * @param handler the handler for this state.
     * @param Certificate_Challenge array of bytes representing the challenge
     *        data.
     * @param Authenticate_Type the authentication type. 
     */
ServerStateSentRequestCertificate (HandshakeHandler handler,byte[] Certificate_Challenge, int Authenticate_Type ) {
      super(handler);
      this.Certificate_Challenge = Certificate_Challenge;
      this.Authenticate_Type = Authenticate_Type; 
   }//Constructor

    /**
     * Handle the next message in the handshake.
     * @param handshakeMessage The message to be handled.
     * @exception IOException IO Exception
     * @exception HandshakeWouldBlockException Non Blocking in progress.
     */
   void handle(HandshakeMessage handshakeMessage)
        throws IOException, HandshakeWouldBlockException {

      switch (handshakeMessage.getHandshakeType()) {
           // Type 8 is the SSL2 client certificate answering the server's certificate request.
           case 8:
	        if (handler.returnDebugFlag())
	           handler.getConnectionImpl().log(0, this, 
			                                   "SSL_MT_CLIENT_CERTIFICATE\nEnd");
           MessageClientCertificate ClientCertificate = 
	                      (MessageClientCertificate)handshakeMessage;
		   
	        int Returncode=0;
	        // A nonzero return code is both the failure flag and the resource key for the error
	        // text.
	        if( (Returncode=ClientCertificate.VerifyResponseData(Certificate_Challenge,handler)) != 0)
						{
	       handler.fireSSL2ErrorException(Resources.getMessage(Integer.toString(Returncode)));
		   handler.handleSSL2Error(4, 2, Resources.getMessage(Integer.toString(Returncode)));
			}	
//     send Finished Message	
	    SessionID session = handler.getPendingSessionID();
        // The server Finished carries the pending session ID, which the client must see before the
        // handshake completes.
        MessageFinishedVersion2 serverfinished = 
	                      new MessageFinishedVersion2(handler, 0, session.getID());
        handler.write(serverfinished);
        handler.flush();

        handler.setState(new ServerStateNoHandshake(handler));
	    handler.completeHandshake();
	    break;


 	default:
        // Any message other than a client certificate is rejected in this state.
        handler.fireSSL2ErrorException(Resources.getMessage("137"));
    }

   }//handle

}
