/*
 * Handles the server side of an SSL2 handshake after the hello messages are sent. A client master
 * key message (type 2) picks the pending cipher suite, gets the server's private key, and leads to
 * generating security parameters; the state stays the same. A client finished message (type 3)
 * must echo the server random. The server then sends a server verify and either requests a client
 * certificate or sends its own finished and completes the handshake. Any other type fires an SSL2
 * error.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.SessionID;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

/**
 * This class represents a state the server can be in, that being
 * that it has sent its SSL2 hello messages to the client.
 */
public final class ServerStateSentSSL2HelloDone extends HandshakeState implements CryptoNames {

   /** The servers private key
    */
   private PrivateKey privateKey;

/**
 * Construct State.
 * @param handler the handler for this state.
 */
ServerStateSentSSL2HelloDone(HandshakeHandler handler) {
	super(handler);
    }//constructor

/**
 * Construct State.
 * @param handler the handler for this state.
 * @param privateKey the private key
 */
ServerStateSentSSL2HelloDone(HandshakeHandler handler, PrivateKey privateKey) {
        super(handler);
	    this.privateKey = privateKey;
}//constructor

void handle(HandshakeMessage handshakeMessage)
        throws IOException, HandshakeWouldBlockException {
    switch (handshakeMessage.getHandshakeType()) {
           case 2:
   	      if (handler.returnDebugFlag())
	         handler.getConnectionImpl().log(0, this, 
			                            "SSL_MT_CLIENT_MASTER_KEY\nEnd");
           MessageClientMasterKey messageClientMasterKey =
	                 (MessageClientMasterKey)handshakeMessage;
           int clientCipherTag =
    		messageClientMasterKey.getCipherSuiteTag();

		   // Get the Cipher chosen.
        CipherSuite clientCipher =
			CipherSuiteSupport.getCipherSuite(handler.getProtocolNumbers(),clientCipherTag);
		// The cipher tag from the client is looked up among the handler's protocol numbers; a null
		// result means no supported suite matches it.
		if(clientCipher == null) {
		        handleError("No Cipher Suite available.");
			        return;
			}

		try {
		// The private key is handed to the message so it can set the client master key; an
		// InvalidKeyException aborts through the SSL2 error path.
		messageClientMasterKey.setClientMasterKey(handler, privateKey); 
		} catch (InvalidKeyException e) {
			handleError("Cannot set Client Master Key. --Invalid Key");
			return;
		}

	    handler.setPendingCipherSuite(clientCipher);
        handler.generateSecurityParameters();
	    // No state change here, so the next message is handled by this same state, which expects
	    // the client finished.
	    break;

	case 3:
        if (handler.returnDebugFlag())
			handler.getConnectionImpl().log(0, this, "SSL_MT_CLIENT_FINISHED\nEnd.");
    
       	MessageFinishedVersion2 finished = (MessageFinishedVersion2)handshakeMessage;
	    byte[] connection_id = finished.getID();
		byte []conn_id = handler.getServerRandom();
//Compare to connection id
		if(connection_id.length != conn_id.length) {
		        handler.fireSSL2ErrorException(Resources.getMessage("49"));
			return;
		}
		int j=0;
		for(j=0; j< conn_id.length; j++) {
			if(conn_id[j] != connection_id[j]) {
          		    handler.fireSSL2ErrorException(Resources.getMessage("49"));
			    return;
			}
		}
//Construct server verify message        
        int challengeLength  = handler.getChallengeLength();
        byte[] challenge = new byte[challengeLength];
        byte[] clientrandom = handler.getClientRandom();
        // The challenge is the tail of the client random. With a 32-byte client random and a
        // challenge length of 16, bytes 16 to 31 are copied. The challenge length must not exceed
        // the random's length, or arraycopy throws.
        System.arraycopy(clientrandom, clientrandom.length - challengeLength,
                         challenge, 0, challengeLength);
		 
		MessageServerVerify verify = 
		         new MessageServerVerify(handler,challenge);
		handler.write(verify);
		handler.flush();
       
        if (handler.getNeedClientAuth()) {
            byte[] Cert_Challenge = new byte[challengeLength];
            Cert_Challenge =  (new MessageRandom(challengeLength)).toByteArray();
            // The same challenge bytes and authentication type 1 go into the next state, which
            // checks the client's certificate response against them.
            MessageRequestCertificate RequestCertificate=
				         new MessageRequestCertificate(handler, 1, Cert_Challenge);
            handler.write(RequestCertificate);
            handler.flush();
            handler.setState(new ServerStateSentRequestCertificate(handler, Cert_Challenge, 1));
		} else {
	        SessionID session = handler.getPendingSessionID();
            MessageFinishedVersion2 serverfinished = 
        	              new MessageFinishedVersion2(handler, 0, session.getID());
            handler.write(serverfinished);
            handler.flush();

			handler.setState(new ServerStateNoHandshake(handler));
			handler.completeHandshake();
		}
	    break;
    default:
        handler.fireSSL2ErrorException(Resources.getMessage("137"));
    }

   }//handle


    private void  handleError(String message)
             throws IOException, HandshakeWouldBlockException {
        // The SSL2 error message is written and flushed before handleSSL2Error, so the peer
        // receives it before local error handling runs.
        HandshakeMessage error =
		     new MessageSSL2Error(handler, 1);
        handler.write(error);
        handler.flush();

		handler.handleSSL2Error(
		                  2,
                          1, message);
    }

}
