package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.provider.CryptoLabels;
import com.zalmerix.tls.record.handshake.ke.KeException;
import com.zalmerix.tls.record.handshake.ke.KeHandler;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;

/**
 * The TLS handshake keeps track of some internal state while it is
 * handling a handshake.  Unlike the SSL handshake, this handshake
 * class uses a more generic flow of control.
 */
final class TlsState extends HandshakeState implements CryptoNames, CryptoLabels {
	/** The side we are on, client
	 */
	public static final int SIDE_CLIENT = 1;
	/** The side we are on, server
	 */
	public static final int SIDE_SERVER = 2;
	/** Array of the specific TLS handshake messages expected
	 */
	protected MsgInfo hshkMessages[] = {
		new MsgInfo(1,	SIDE_CLIENT),       // client hello
		new MsgInfo(2,	SIDE_SERVER),       // server hello
		new MsgInfo(11,	SIDE_SERVER, true), // certificate
		new MsgInfo(22,	SIDE_SERVER, true), // certificate status
		new MsgInfo(12,	SIDE_SERVER, true), // server key exchange
		new MsgInfo(13,	SIDE_SERVER, true), // certificate request
		new MsgInfo(14,	SIDE_SERVER),       // server hello done
		new MsgInfo(11,	SIDE_CLIENT, true), // certificate
		new MsgInfo(16,	SIDE_CLIENT, true), // client key exchange
		new MsgInfo(15,	SIDE_CLIENT, true), // certificate verify
		new MsgInfo(20,	SIDE_CLIENT),       // finished
		new MsgInfo(20,	SIDE_SERVER)        // finished
		};


	/** State index
	 */
	protected int state;
	/** Have we reached the final state
	 */
	protected boolean done;

	/** Have we generated the premaster
	 */
	private boolean preMasterGenerated = false;

	/** The side we are on, either client or server
	 */
	private int mySide;


	/** Construct a TLS handshake.
	 * @param handler the handler for this handshake
	 */
	TlsState(HandshakeHandler handler) {
		// Each table entry is a message type and the side that sends it, in the fixed order of a
		// full handshake.
		super(handler);
		mySide = handler.isClient() ? SIDE_CLIENT : SIDE_SERVER;
		state = 0;
	}

	/**
	 * Handle the next message in the handshake.
	 * @param handshakeMessage The message to be handled.
	 * @exception IOException the IO exception we might thrown
	 * @exception SignatureException if signing fails
	 * @exception InvalidKeyException if the keys are invalid
	 * @exception HandshakeWouldBlockException if Security would block
	 * @exception NoSuchAlgorithmException the Algorithm expectd
	 */
	void handle(HandshakeMessage handshakeMessage)
			throws IOException, SignatureException, InvalidKeyException, HandshakeWouldBlockException, NoSuchAlgorithmException {
		nextMessage = handshakeMessage;
		handle();
	}
	/** We advanced the state of the handshake one message.  If there are
	 *  more messages to process, go ahead and process them since this verion
	 *  of handler knows they always come in a fixed sequence.
	 */
	void handle()
             throws IOException, SignatureException, InvalidKeyException,
                 HandshakeWouldBlockException, NoSuchAlgorithmException {

		needFlush = false;

		try {
			KeHandler ke = handler.getKeHandler();

			boolean needMessage = false;
	
			// The loop runs until the table ends, or until a peer message is needed and none is
			// pending.
			while ((needMessage == false || nextMessage != null) && state < hshkMessages.length) {
				messageType = hshkMessages[state].getType();
				messageSide = hshkMessages[state].getSide();
				// the key material is derived once the client key exchange is done
				if ((preMasterGenerated == false) && (messageType == 15)) {
					handler.setPremasterSecret(ke.generatePreMasterSecret());
					handler.generateMasterSecret();
					handler.generateSecurityParameters();
	
					preMasterGenerated = true;
				}

				if (nextMessage != null) {
					nextMessageHandshakeType = nextMessage.getHandshakeType();

					// A peer's optional message whose type does not match the received one is
					// assumed omitted and skipped.
					if ((messageSide != mySide) && (messageType != nextMessageHandshakeType) && (hshkMessages[state].isOptional() == true) && (state < hshkMessages.length)) {
						state++;
						continue;
					}
				}
	
				if (messageSide != mySide) {
	
					// Our turn is blocked by the peer; the loop leaves with state still at this
					// entry until the next message arrives.
					if (nextMessage == null) {
						needMessage = true;
	
						continue;
					}
	
					// A fatal alert on mismatch; processing still continues unless fireAlert
					// throws.
					if (messageType != nextMessageHandshakeType)
						handler.fireAlert(2, 10,
								"TLSState: Handshake Message type does not match.");
					ke.processMessage(nextMessage);

                    // After the server certificate arrives, the RSA modulus size can make a server
                    // key exchange mandatory.
                    if (nextMessage. getHandshakeType() == 11
                          && mySide == SIDE_CLIENT) {
                        CipherSuite pendingCipherSuite = handler.getPendingCipherSuite();
                        // longer RSA keys make the server key exchange mandatory for these key agreements
                        if (pendingCipherSuite != null && handler.getServerCertificate().getPublicKey() instanceof RSAPublicKey) {
                                int bitLength = ((RSAPublicKey)handler.getServerCertificate().getPublicKey()).getModulus().bitLength();

                                switch (pendingCipherSuite.getKeyAgreementAlgorithm()) {
                                    case 7:
                                        if (bitLength > 512)
                                          hshkMessages[3] = new MsgInfo(12,SIDE_SERVER, false);
                                        break;
                                    case 8:
                                        if (bitLength > 1024)
                                          hshkMessages[3] = new MsgInfo(12,SIDE_SERVER, false);
                                        break;
                                     default: break;
                                }
                             }
                    }

					int warning = ke.getNextWarning();
					if (warning >= 0)
						handler.fireAlert(1, warning,
                                       "TLSState Warning Message: " + warning);

					// The received message is consumed, so the next peer entry waits for another
					// one.
					nextMessage = null;
				} else {// me
					// change cipher spec before sending our finished
					if (messageType == 20) {
						// Cipher spec must change before our Finished so it is sent under the new
						// keys.
						handler.changeCipherSpec();
					}

					HandshakeMessage msg = ke.generateMessage(messageType);
	
					// A null result means the key exchange has nothing to send for this optional
					// entry.
					if (msg != null) {
						needFlush = true;
						handler.write(msg);
					}
				}

				state++;
			}
			// Past the last entry, the handshake has both Finished messages.
			if (state >= hshkMessages.length)//just check this since it is used for final states
				done = true;
	
		} catch (KeException e) {
			SSLLog.log(1, this, e);

			// A key exchange error carrying its own alert code is sent as is; otherwise alert 40
			// is used.
			if (e.getAlertCode() != -1)
				handler.fireAlert(2, e.getAlertCode(),"TLSState: Key Exchange Alert." );
			else
				handler.fireAlert(2, 40,
   					                  "TLSState: Non Key Exchange Alert. -"+e.toString());
		} 

		// All messages written in this pass are flushed together before waiting for the peer.
		if (needFlush)
			handler.flush();

		if (done) {
			HandshakeState newState;

			if (mySide == SIDE_SERVER) {
				newState = new ServerStateNoHandshake(handler);
			}
			else {
				newState = new ClientStateNoHandshake(handler);
			}

			handler.setState(newState);
			handler.completeHandshake();

			// A message received after the handshake ended is passed on to the new idle state.
			if (nextMessage != null) {
				newState.handle(nextMessage);
			}
		}

	}

	/**
	 * Print Message to stream
	 * @param msg message to print out.
	 */
	protected void dbgPrint(String msg)
	{
		String marker = handler.isClient() ? "- " : "+ ";
		handler.getConnectionImpl().log(0, this, marker + msg);
	}

	/** Handshake messages.
	 */
	protected static class MsgInfo {
		/** Type of message
		 */
		private int type;
                /** Side that sends the message
		 */
		private int side;
		/** optional message indicator
		 */
		private boolean optional = false;
	
		/** Construct a Message Info structure for the handshake.
		 * @param type the handshake message type
		 * @param side the sending side
		 */
		public MsgInfo(int type, int side) {
			this.type = type;
			this.side = side;
		}
	
		/** Construct a Message Info structure for the handshake.
		 * @param type the handshake message type
		 * @param side the sending side
		 * @param optional the optional indicator
		 */
		public MsgInfo(int type, int side, boolean optional) {
			this(type, side);
			this.optional = optional;
		}
	
		/** return the sending side
		 * @return side the side
		 */
		public int getSide() {
			return side;
		}
	
		/** return the message type
		 * @return type the type
		 */
		public int getType() {
			return type;
		}
	
		/** return the optional state
		 * @return boolean the optional state of the message
		 */
		public boolean isOptional() {
			return optional;
		}
	
	}
	/** Store the type of next message to do
	 */
	private int messageType;
	/** Store the next message type 
	 */
	private int nextMessageHandshakeType;
	/** Store the side sending the expected message
	 */
	private int messageSide;

	/**Need to do a flush prior to a getMessage, need to send all info
	 */
	private boolean needFlush;

	/** The message we're processing
	 */
	HandshakeMessage nextMessage;

}
