/*
 * Runs the server side of a handshake's first message: it accepts or rejects a ClientHello,
 * whether it arrives in TLS form or in SSL 2.0 form, then either resumes a cached session or
 * starts a new one. On the TLS path, handle checks renegotiation rules and processes extensions,
 * then chooseProtocolVersion picks a version and, through matchCipherSuites, a cipher suite. Next
 * resumeSession tries the session cache; if that fails, sendServerHello writes the reply and
 * control passes to TlsState. The SSL 2.0 path runs through handleVersion2, resumeSessionVersion2
 * and matchCipherSuiteList. The fields enabledCurves and enabledPF are written while suites are
 * matched and read when the ServerHello's extensions are built, so matching must happen before the
 * hello is sent.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.pkcs.pkcs1.PKCS1Padding;
import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.TLSUtils;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.event.EventAction;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.extension.ExtensionHandler;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.extension.TLSMaxFragmentLengthExtension;
import com.zalmerix.tls.extension.TLSRenegotiationIndicationExtension;
import com.zalmerix.tls.extension.TLSServerNameIndicationExtension;
import com.zalmerix.tls.extension.TLSSignatureHashAlgorithmsExtension;
import com.zalmerix.tls.extension.TLSStatusRequestExtension;
import com.zalmerix.tls.extension.TLSStatusRequestV2Extension;
import com.zalmerix.tls.extension.TLSSupportedEllipticCurvesExtension;
import com.zalmerix.tls.extension.TLSSupportedPointFormatsExtension;
import com.zalmerix.tls.extension.TLSTruncatedHmacExtension;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Handshake state a server sits in while no handshake is in progress. Each accepted ClientHello
 * replaces it: a resumed TLS session moves to ServerStateSentFinished, a full TLS handshake to
 * TlsState, and SSL 2.0 to ServerStateSentSSL2HelloDone.
 */
final class ServerStateNoHandshake
extends HandshakeState
implements CryptoNames
{
    /**
     * Curves both sides can use, filled by matchCipherSuites. When no client curve list was seen
     * it is the server's own list, and a context policy can narrow it to a single curve.
     */
    int[]       enabledCurves    = null;     // ECC curves enabled for agreement.
    /**
     * Point formats to announce in the ServerHello. It is set to the server's list only when the
     * client sent a point formats extension, and it is cleared again when the chosen suite's
     * description lacks "EC", so sendServerHello adds the extension only for EC suites.
     */
    int[]       enabledPF        = null;     // ECC curve point formats.
    EventAction sniAction        = null;
    
    /**
     * The handler gives access to the connection, session database, key manager, enabled suites
     * and message output used by every method here.
     */
    ServerStateNoHandshake(HandshakeHandler handler)
    {
        super(handler);
    }

    // This state is called to handle incoming handshake messages.
    void handle(HandshakeMessage msg)
        throws
            IOException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            SignatureException,
            HandshakeWouldBlockException
    {
        // Only the message types listed below are accepted in this state; any other type raises an
        // alert naming the NoHandshake state.
        switch(msg.getHandshakeType())
        {
        // Type 0 is ignored and leaves the state unchanged.
        case 0:
            break;
        // A ClientHello, in TLS form or as an SSL 2.0 compatible hello, begins a handshake.
        case 1:
            if (handler.returnDebugFlag())
            {
                handler.getConnectionImpl().
                        log(0, this, "CLIENT_HELLO \nEnd.\n");
            }
            MessageClientHello clientHello = null;
            TLSConnectionImpl connection = handler.getConnectionImpl();
            // Renegotiation protection counts as present if the TLS hello carries the indication
            // extension or the signalling cipher suite value. An SSL 2.0 style hello can only
            // signal it through that cipher suite value.
            boolean haveRenegotiationIndication = false;
            if(msg instanceof MessageClientHello) {
            	haveRenegotiationIndication = ((MessageClientHello)msg).hasRenegotiationIndication() || ((MessageClientHello)msg).getSCSVRenegotiationProtection();
            }
            if(msg instanceof MessageClientHelloVersion2) {
            	haveRenegotiationIndication = ((MessageClientHelloVersion2)msg).getSCSVRenegotiationProtection();
            }
            // A nonzero handshake count means this hello is a renegotiation. The connection then
            // returns null to accept it, or else the severity, type and message of the alert to
            // send. A first hello is checked separately with a plain yes or no.
            if (connection.getNumberOfCompletedHandshakes() != 0)
            {
            	TLSConnectionImpl.SeverityTypeMessage rej = connection.isRenegotiationHelloAcceptable(haveRenegotiationIndication);
            	if (rej != null)
            	{
            		SSLLog.log(3, this, "Rejecting client hello");
            		handler.fireAlert(rej.severity, rej.type, rej.message);
            		return;
            	}            		
            }
            else if (!connection.isInitialHelloAcceptable(haveRenegotiationIndication))
            {
            	handler.fireAlert(2, 40, "Hello not acceptable");
            	return;
            }            	            	
			SSLLog.log(3, this, "Accepting client hello");
			// Operator precedence makes this (client said SSL 2.0 and the server allows an SSL2
			// hello) or (the handler itself is set to SSL 2.0); either way the pure SSL 2.0
			// handshake runs and this method returns.
			if (msg instanceof MessageClientHelloVersion2)
            {
                if (((MessageClientHelloVersion2)msg).getProtocolVersion().
                    equals(ProtocolVersion.SSL20) &&
                    handler.getProtocolVersion().isSSL2Hello() ||
                    handler.getProtocolVersion().equals(ProtocolVersion.SSL20))
                {
                	handleVersion2(msg);
                    return;
                }
                else
                {
                    // Otherwise the SSL 2.0 style hello is rewritten as a TLS ClientHello, so the
                    // rest of this method deals with one message type.
                    clientHello = 
                        ((MessageClientHelloVersion2)msg).createTLSClientHello();
                }
            }
            else
            {
                clientHello = (MessageClientHello)msg;
            }
            
            // Copy randoms into the handler.
            byte[] clientRandomBytes  = clientHello.getRandom().getRandomBytes();
            // The same MessageRandom object is later passed to sendServerHello, so the random
            // stored in the handler matches the bytes the client receives.
            MessageRandom serverRandom = new MessageRandom();
            byte[] serverRandomBytes  = serverRandom.getRandomBytes();
            handler.setClientRandom(clientRandomBytes);
            handler.setServerRandom(serverRandomBytes);

            // update Security Parameters and check for session resume
            TLSSessionImpl oldSession = handler.getPendingSession();
            // A fresh session with a new random ID is built before resumption is tried; it is used
            // only if resumeSession declines. It keeps the peer ID of the pending session.
            TLSSessionImpl newSession = new TLSSessionImpl(oldSession.getPeerID(), handler.getSessionDB(), new SessionID(TLSSystem.getRandomNumberGenerator()));
            
            TLSExtension[] tlsExt = clientHello.getTLSExtensions();
            boolean hasSNI = false;
            int maxFragLength = 0;
            boolean isTruncatedHmac = false;
            if (tlsExt != null) {
            	// Each extension first goes to any handler registered under its default name; a
            	// returned action of 1 or 2 fires an alert with the severity and type the action
            	// supplies. The built-in checks below then run for that extension, whether or not
            	// a handler was found.
            	for(int i=0; i<tlsExt.length; i++) {
            	  ExtensionHandler extHandler = handler.getExtensionHandler(tlsExt[i].getDefaultExtName());
            	  if(extHandler != null) {
	            	  EventAction extAction = extHandler.handleExtension(tlsExt[i]);
	            	  if ((extAction.getAction() == 2) ||
	                          (extAction.getAction() == 1))
	                  {
	                      handler.fireAlert(extAction.getAlertSeverity(),
	                              extAction.getAlertType(), "User Specified Alert in Case of NACK.");
	                  }
            	  }
            	  // Max fragment length is honoured only when this side has a positive limit
            	  // configured. The client's value then replaces the limit and is echoed in the
            	  // ServerHello through maxFragLength, while a value of zero or below raises an
            	  // alert.
            	  if (tlsExt[i] instanceof TLSMaxFragmentLengthExtension && handler.getMaxFragmentLength() > 0) {
                     int maxFragLen = ((TLSMaxFragmentLengthExtension)tlsExt[i]).getMaxFragmentLength();
                     if(maxFragLen > 0) {
                    	 handler.setMaxFragmentLength(maxFragLen);
                    	 handler.handleMaxFragmentLengthExtension(maxFragLen);
                    	 maxFragLength = maxFragLen;
                     } else {
                    	 handler.fireAlert(2, 47, "The Max Fragment Length extension value is wrong.");
                     }
                  }
	              // Truncated HMAC is agreed only if the handler already has it enabled;
	              // isTruncatedHmac later adds the extension to the ServerHello.
	              if (tlsExt[i] instanceof TLSTruncatedHmacExtension && handler.getTruncatedHmac()){
	            	  isTruncatedHmac = true;
	            	  handler.setTruncatedHmac(true);
	            	  handler.handleTruncatedHmacExtension();
	              }
	              if (tlsExt[i] instanceof TLSStatusRequestExtension && handler.isStatusRequestEnabled()) {
	            	  handler.handleStatusRequestExtension();
	              }
	              if (tlsExt[i] instanceof TLSStatusRequestV2Extension && handler.isStatusRequestV2Enabled()) {
	            	  handler.handleStatusRequestV2Extension();
	              }
            	  
            	         	  
	              // The client's renegotiation verify data must equal the client verify data from
	              // the previous handshake. Missing previous data is treated as an empty array, so
	              // on a first handshake an empty value matches. A null value from the client
	              // never equals that array and therefore also gets the mismatch alert. The
	              // connection can switch the whole check off.
	              if (tlsExt[i] instanceof TLSRenegotiationIndicationExtension) {
	            	  haveRenegotiationIndication = true;
	            	  TLSRenegotiationIndicationExtension ri = (TLSRenegotiationIndicationExtension)tlsExt[i];
	                     
	            	  byte[] extensionClientVerifyData = ri.getVerifyData();
                     
	                  if (Boolean.TRUE.equals(connection.isForceSkipVerifyDataCheck())) {
	                	  SSLLog.log(3, this, "Skipping check on verify data");
	                  } else {
	                	  if (extensionClientVerifyData == null) {
	                    	 SSLLog.log(0, this, "Renegotiation Indication Extension invalid!");
	                     }
	                     byte[] previousClientVerifyData = handler.getLastClientVerifyData(false);
	                     if(previousClientVerifyData == null) previousClientVerifyData = new byte[0];
                     
	                     if(Arrays.equals(previousClientVerifyData, extensionClientVerifyData)){
	                    	 SSLLog.log(3, this, "Client verify data as expected." );
	                     }else{
	                    	 SSLLog.log(0, this, "Renegotiation data does not match!");
		                     handler.fireAlert(2, 40, "Client verify data mismatch");
	                     }
	                  }
	              }
            	}
            }
            // The signalling cipher suite value counts as renegotiation protection, but it is
            // allowed only when no earlier client verify data exists. With any nonempty earlier
            // data it raises the same mismatch alert as the extension check.
            boolean scsv = clientHello.getSCSVRenegotiationProtection();
            if(scsv) {
            	haveRenegotiationIndication = true;
            	byte[] previousClientVerifyData = handler.getLastClientVerifyData(false);
                if (Boolean.TRUE.equals(connection.isForceSkipVerifyDataCheck())) {
              	  SSLLog.log(3, this, "Skipping check on verify data");
                } else {
		            if (previousClientVerifyData != null && previousClientVerifyData.length != 0)
		            {
		            	 // scsv not allowed with non zero verify data
		            	 SSLLog.log(0, this, "TLS_RENEGO_PROTECTION_REQUEST sent when non zero data expected");
				         handler.fireAlert(2, 40, "Client verify data mismatch");
		            }
		            else SSLLog.log(3, this, "TLS_RENEGO_PROTECTION_REQUEST sent - verify data as expected.");
                }
            }
            
           
            
            
            // Choosing the version also stores the matched cipher suite as the pending suite. That
            // suite is read back below once resumption has been ruled out.
            ProtocolVersion protocolVersion = chooseProtocolVersion(clientHello);
            protocolVersion.resetRecord();
            handler.setProtocolVersion(protocolVersion);

            // On a successful resume, resumeSession has already sent ServerHello and Finished and
            // changed state, so nothing further is done here.
            if (resumeSession(clientHello, protocolVersion, serverRandom, haveRenegotiationIndication))
            		return;

            // Only reached for full handshakes. The SNI acknowledgement is echoed only for
            // extension number 0 when the chosen version's description contains "TLS1". The
            // client's signature and hash list is recorded only under TLS 1.2.
            if (tlsExt != null) {
            	for (int i=0; i<tlsExt.length; i++) {
		        	  if(tlsExt[i].getDefaultExtNumber() == 0 &&
		        		 protocolVersion.getDescription().indexOf("TLS1") > -1)
		        		  hasSNI = true;
		        	  if (protocolVersion.isTLS12() &&
		        		  tlsExt[i] instanceof TLSSignatureHashAlgorithmsExtension)
		        		      handler.setPeerSignatureHashAlgorithms(((TLSSignatureHashAlgorithmsExtension)tlsExt[i]).getSupportedHashTypesStr());
            	}
            }
            // Let's get the cipher suite now. It was chosen along with the protocol version.
            CipherSuite cipherSuite = handler.getPendingCipherSuite();

            // Now, we send the Server_Hello message for new session. And indicates to the client that
            // we are not resuming.
            newSession.setCacheOn( oldSession.getCacheOn() );
            // The false argument marks a new session, so the ServerHello carries the negotiated
            // extensions and the new session's ID.
            sendServerHello(newSession, cipherSuite, serverRandom, false, hasSNI, maxFragLength,
            		        isTruncatedHmac, haveRenegotiationIndication);

            cipherSuite.getKeyAgreementAlgorithm();
            
            // The pending suite and the new session are installed only after the hello is written;
            // resumeSession installs its own session instead.
            handler.setPendingCipherSuite(cipherSuite);
            handler.setPendingSession(newSession);
            // a new key exchange for each full handshake (a renegotiation may change the suite)
            handler.setKeHandler(null);
            
            // The same ClientHello is passed on to the new state before that state is installed.
            // Whatever both states wrote is flushed together at the end.
            HandshakeState newState = new TlsState(handler);
            
            newState.handle(msg);
            handler.setState(newState);
            
            handler.flush();

            break;
            
        // Any handshake type other than 0 or 1 is unexpected in this state.
        default:
            handler.fireAlert(2,
                10,
                "ServerState: Unexpected Message During Handling NoHandshake Message.");
            break;
        }
    }

    /**
     * Runs the SSL 2.0 handshake for a hello that resumes a cached session or starts a fresh one.
     * The client's challenge is used as the client random, and 16 fresh bytes serve as the server
     * random and connection ID. The method ends by sending an SSL 2.0 server hello and moving to
     * ServerStateSentSSL2HelloDone.
     */
    void handleVersion2(HandshakeMessage msg)
        throws
            IOException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            SignatureException,
            HandshakeWouldBlockException
    {
        MessageClientHelloVersion2 clientHello = (MessageClientHelloVersion2)msg;

        // Copy randoms into the handler.
        byte[] clientRandomBytes  = clientHello.getChallenge();
        byte[] serverRandomBytes =
            new MessageRandom(16).
                                    toByteArray();
        // The challenge length is recorded because SSL 2.0 challenges can vary in length, unlike
        // the fixed TLS random.
        handler.setChallengeLength(clientRandomBytes.length);
        
        handler.setClientRandom(clientRandomBytes);
        handler.setServerRandom(serverRandomBytes);

        ProtocolVersion version     = handler.getHelloProtocol();
        ProtocolVersion peerVersion = clientHello.getProtocolVersion();
        // Precedence groups this as (server SSL 2.0 and client SSL 2.0) or (server SSL 2.0 and
        // client marked as rollback); in both cases the server's own version is used.
        if (version.equals(ProtocolVersion.SSL20) &&
            peerVersion.equals(ProtocolVersion.SSL20) ||
            version.equals(ProtocolVersion.SSL20) &&
            peerVersion.isRollBack())
        {   
            version.resetRecord();
            handler.setProtocolVersion(version);
        }
        else if (peerVersion.equals(ProtocolVersion.SSL20) &&
                 version.isSSL2Hello())
        {
            peerVersion.resetRecord();
            handler.setProtocolVersion(peerVersion);
        }
        else
        {
            // Any other combination sends an SSL 2.0 error message, flushed at once, before the
            // error is raised through the handler.
            HandshakeMessage error = new MessageSSL2Error(handler, 1);
            handler.write(error);
            handler.flush();
            handler.handleSSL2Error(2, 1,
                                    "Unsupported SSL2 Protocol Version.");
        }
        
        // The server random doubles as the connection ID sent back when a cached session is
        // resumed.
        if (resumeSessionVersion2(clientHello, peerVersion, serverRandomBytes))
            return;

        // Start a new session.
        TLSSessionImpl oldSession = handler.getPendingSession();
        // New sessions inherit the cache flag from the pending session, just as on the TLS path.
        TLSSessionImpl newSession =
            new TLSSessionImpl(oldSession.getPeerID(),
                          handler.getSessionDB(), 
                          new SessionID(TLSSystem.getRandomNumberGenerator()));
        newSession.setCacheOn( oldSession.getCacheOn() );
        handler.setPendingSession(newSession);

        // SSL 2.0 uses only RSA, so the key manager is asked for an RSA alias, and its certificate
        // chain and private key are taken from that alias.
        String            serverAlias       = handler.getKeyManager().
                                                chooseServerAlias("RSA", null, null);
        X509Certificate[] certChain         = handler.getKeyManager().
                                                getCertificateChain(serverAlias);
        PrivateKey privKey                  = handler.getKeyManager().
                                                getPrivateKey(serverAlias);


        // A null list means no RSA key or no shared SSL2 suite; an SSL 2.0 error is then sent and
        // the handshake stops here.
        CipherSuite[] ciphers = matchCipherSuiteList(clientHello.getCipherSuites());
        if (ciphers == null)
        {
            HandshakeMessage error = new MessageSSL2Error(handler, 1);
            handler.write(error);
            handler.flush();
            handler.handleSSL2Error(2, 1,
                                    "No SSL2 Cipher Suite available.");
            return;
        }

        // Now, we send the Server_Hello message for new session. And indicates
        // to the client that we are not resuming.
        sendServerHelloVersion2(ciphers, serverRandomBytes, 0, certChain[0]);
        // The private key goes with the next state, which needs it to decrypt the client's master
        // key.
        handler.setState(new ServerStateSentSSL2HelloDone(handler, privKey));
    }

    /**
     * Resumes the session named by the client's session ID, if the cache still holds one that fits
     * the negotiated parameters. It returns true after sending ServerHello, ChangeCipherSpec and
     * Finished. It returns false, without side effects, when the ID is unknown or the session no
     * longer fits.
     */
    private boolean resumeSession(MessageClientHello clientHello, ProtocolVersion protocolVersion, MessageRandom serverRandom, boolean haveRenegotiation)
        throws IOException, HandshakeWouldBlockException
    {
        boolean retVal = false;
        // The connection is fetched only when logging at level 3 is on, and every log call below
        // is guarded by the same flag.
        boolean willLog = handler.getConnectionImpl().willLog(3, this);
        TLSConnectionImpl connection = willLog ?  handler.getConnectionImpl() : null;
        TLSSessionDB sessionDB    = handler.getSessionDB();
        SessionID clientSessionID = clientHello.getSessionID();
        TLSSessionImpl retrievedSession = (TLSSessionImpl)sessionDB.get(clientSessionID);
        if (willLog)
        	connection.log(3, this, "Retreived Session: " + retrievedSession);
        CipherSuite retrievedCipherSuite = null;
        // Let's see if we can resume.
        if (retrievedSession != null)
        {
            retrievedCipherSuite = retrievedSession.getCipher();
            // Let's see if the retrieved session is still valid.
            CipherSuite[] suites = handler.getEnabledCipherSuites();
            boolean haveSuite = false;
            // The cached suite must still be enabled on this server. The next line also requires
            // the client to offer it in this hello.
            for (int i = 0; i < suites.length; i++)
            {
                if (suites[i].equals(retrievedCipherSuite))
                    haveSuite = true;
            }
            // The client must still offer the session's cipher suite.
            haveSuite = haveSuite && Arrays.asList(clientHello.getCipherSuites()).contains(retrievedCipherSuite);
            ProtocolVersion retrievedVersion =
                retrievedSession.getProtocolVersion();
            // The cached session's version must equal the version just negotiated; a session from
            // another version is never resumed.
            boolean protocolSync =
                retrievedVersion.equals(protocolVersion);
            if (!protocolSync && willLog)
            	connection.log(3, this, "No protocol sync: " + retrievedVersion + " " + protocolVersion);
            if (haveSuite && protocolSync)
            {
                // The cached master secret is reused and the key material is derived from it with
                // the new randoms, which must already be set in the handler.
                handler.setPendingSession(retrievedSession);
                handler.setPendingCipherSuite(retrievedCipherSuite);
                handler.setMasterSecret(retrievedSession.getMasterSecret());
                handler.generateSecurityParameters();
                // Resumed hellos carry the cached session's ID and no negotiated extensions, apart
                // from a possible renegotiation indication.
                sendServerHello(retrievedSession, retrievedCipherSuite, serverRandom, true, false, 0, false, haveRenegotiation);

                // On resumption the server sends ChangeCipherSpec and Finished straight after
                // ServerHello, then waits for the client's Finished in ServerStateSentFinished.
                handler.changeCipherSpec();
                MessageFinished finished = new MessageFinished(handler, handler.getVerifyData(false));
                handler.write(finished);
                handler.flush();
                handler.setState(new ServerStateSentFinished(handler));
                retrievedSession.updateLastConnectionCreationTime();
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * SSL 2.0 counterpart of resumeSession: it resumes a cached session when the suite is still
     * enabled and the cached session was made with SSL 2.0. The peer version must also be SSL 2.0
     * or a rollback.
     */
    private boolean  resumeSessionVersion2(MessageClientHelloVersion2 clientHello,
                                           ProtocolVersion protocolVersion,
                                           byte [] connectionId)
        throws IOException, HandshakeWouldBlockException
    {
        boolean retVal = false;
        TLSSessionDB sessionDB    = handler.getSessionDB();
        // The SSL 2.0 hello gives the session ID as raw bytes, so it is wrapped before the cache
        // lookup.
        SessionID clientSessionID = new SessionID(clientHello.getSessionID());
        TLSSessionImpl newSession   = (TLSSessionImpl)sessionDB.get(clientSessionID);
        CipherSuite cipherSuite = null;
        if (newSession != null)
        {
            cipherSuite = newSession.getCipher();
            // Let's see if the retrieved session is still valid.
            CipherSuite[] suites = handler.getEnabledCipherSuites();
            boolean haveSuite = false;
            for (int i = 0; i < suites.length; i++)
            {
                if (suites[i].equals(cipherSuite))
                    haveSuite = true;
            }
            boolean protocolSync = false;
            ProtocolVersion newVersion =
                newSession.getProtocolVersion();
            if (newVersion.equals(ProtocolVersion.SSL20) &&
                (protocolVersion.equals(ProtocolVersion.SSL20) ||
                 protocolVersion.isRollBack()))
            {
                protocolSync = true;
            }
            if (haveSuite && protocolSync)
            {
                // This is the case when resuming on a new connection. We send
                // the HELLO message
                sendServerHelloVersion2(null, connectionId, 1, null);
                handler.setPendingSession(newSession);
                handler.setPendingCipherSuite(cipherSuite);
                handler.setMasterSecret(newSession.getMasterSecret());
                handler.generateSecurityParameters();
                // No private key is handed on, since the master secret comes from the cache.
                handler.setState(new ServerStateSentSSL2HelloDone(handler));
                newSession.updateLastConnectionCreationTime();
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Sign the various exchange data with an RSA private key.
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    private byte[]  signKeyExchangeData(PrivateKey privateKey, byte[] clientRandom, byte[] serverRandom, byte[] serverParams) 
        throws NoSuchAlgorithmException, InvalidKeyException 
    {
        byte[] md5_hash = hashRandomAndParams("MD5",  clientRandom, serverRandom, serverParams);
        byte[] sha_hash = hashRandomAndParams("SHA1", clientRandom, serverRandom, serverParams);

        byte[] hashes = new byte[md5_hash.length + sha_hash.length];
        System.arraycopy(md5_hash, 0, hashes, 0, md5_hash.length);
        System.arraycopy(sha_hash, 0, hashes, md5_hash.length, sha_hash.length);

        // add PKCS 1 padding.
        int modulusSize = (((RSAPrivateKey)privateKey).getModulus().bitLength() + 7) / 8;
        byte[] paddedHashes = PKCS1Padding.addPKCS1Padding(modulusSize, hashes);
        // Sign the hashes with the RSA private key.
        Cipher cipher = (Cipher) TLSSystem.getProviderManager().createObject("TLS", "Cipher", "RawRSA", 0);
        cipher.init(1, privateKey, TLSSystem.getRandomNumberGenerator());
        return cipher.doFinal(paddedHashes, 0, paddedHashes.length);
    }



    /*
     * Hash the client and server randoms and the params for digital signing.
     */
    private byte[] hashRandomAndParams(String hashAlgorithm, byte[] clientRandom, byte[] serverRandom, byte[] serverParams) 
        throws NoSuchAlgorithmException 
    {
        MessageDigest md = (MessageDigest) TLSSystem.getProviderManager().createObject("TLS", "MD", hashAlgorithm, 0);
        
        md.update(clientRandom);
        md.update(serverRandom);
        md.update(serverParams);
        return md.digest();
    }



    /**
     * Send the Server_Hello message to the client.
     */
    private void sendServerHello(TLSSessionImpl session, CipherSuite cipherSuite, 
                                 MessageRandom messageRandom, boolean isResumed, boolean hasSNI, int maxFragLength, boolean isTruncatedHmac, boolean haveRenegotiationIndication)
        throws IOException, HandshakeWouldBlockException
    {
    	TLSExtension[] tlsExt = null;
        ArrayList extList = new ArrayList();
        ProtocolNumbers pn = handler.getProtocolNumbers();
        if (!isResumed) { 
    	    // EC point formats in extension
	        if(enabledPF != null) {
	        	TLSExtension ext = (TLSSupportedPointFormatsExtension)TLSExtension.getInstance(pn, (int)pn.getProtocolNumber
	        			(
	        				"TLS1", "TLSExt", "ECPointFormats"));
	        	((TLSSupportedPointFormatsExtension)ext).init(enabledPF);
	        	extList.add(ext);
	        }
	        
	        //server name in extension
	     	if (hasSNI) {
	     		TLSExtension sniExt = (TLSServerNameIndicationExtension)TLSExtension.
	     		                     getInstance(pn,(int)pn.getProtocolNumber("TLS1",
	     		                      "TLSExt", "ServerNameIndication"));
	     		extList.add(sniExt);
	     	}
	     	
	     	// TLS Max Fragment Length Extension
	     	if(maxFragLength > 0) {
	     		TLSExtension mflExt = (TLSMaxFragmentLengthExtension) TLSExtension.getInstance(pn, (int)pn.getProtocolNumber("TLS1", 
	     				                            "TLSExt", "MaxFragmentLength"));
	     		if(mflExt != null)mflExt.init(new int[]{maxFragLength});
	     		extList.add(mflExt);
	     	}
	     	
	     	if(isTruncatedHmac){
	     		TLSExtension thmacExt = (TLSTruncatedHmacExtension) TLSExtension.getInstance(pn, (int)pn.getProtocolNumber("TLS1", 
                    "TLSExt", "TruncatedHmac"));
	     		extList.add(thmacExt);
	     		
	     	}
			// At most one status request extension is echoed, and version 2 wins when both are
			// set.
			if (handler.getStatusRequestV2()) {
				TLSExtension statusRequestV2Ext = (TLSStatusRequestV2Extension)TLSExtension.
			     		getInstance(pn, (int)pn.getProtocolNumber("TLS1",
			     			"TLSExt", "StatusRequestV2"));
				extList.add(statusRequestV2Ext);
			} else if (handler.getStatusRequest()) {
	     		TLSExtension statusRequestExt = (TLSStatusRequestExtension)TLSExtension.
	     		                     getInstance(pn,(int)pn.getProtocolNumber("TLS1",
	     		                      "TLSExt", "StatusRequest"));
	     		extList.add(statusRequestExt);
	     	}
          
	     	
        }
        // The indication is echoed only when the client signalled protection and the connection
        // agrees to send it. Its verify data comes from getLastClientAndServerVerifyData.
        if(haveRenegotiationIndication && handler.getConnectionImpl().getSendRenegotiationIndicationExtension(true))
        {
         	// Add the Renegotiation Indication Extension
         	    TLSRenegotiationIndicationExtension ri = 
         	     (TLSRenegotiationIndicationExtension)TLSExtension.getInstance(pn,
					(int)pn.getProtocolNumber("TLS1","TLSExt", "RenegotiationIndication"));
         	    ri.setVerifyData(handler.getLastClientAndServerVerifyData(true));
                          
                extList.add(ri);
        }
         
        // With no extensions, tlsExt stays null and the hello is built without an extension block.
        if(extList != null && extList.size() > 0) {
              tlsExt = new TLSExtension[extList.size()];
           	  tlsExt = (TLSExtension[]) extList.toArray(tlsExt);
        }
        
        // The suite is sent as its numeric tag under the handler's protocol numbers, with the
        // version already stored in the handler.
        HandshakeMessage serverHello = new MessageServerHello(handler, session.getSessionID(), cipherSuite.getTag(handler.getProtocolNumbers()), messageRandom,
                                              handler.getProtocolVersion(), tlsExt);

        if (handler.returnDebugFlag())
        {
            handler.getConnectionImpl()
                .log(0, this, "Type: SERVER_HELLO ");
        }
        handler.write(serverHello);
    }

    /**
     * Send the Server_Hello message to the client.
     */
    private void sendServerHelloVersion2(CipherSuite[]      cipherSuite,
                                         byte []            challenge,
                                         int sessionIdHit,
                                         X509Certificate certificate)
    throws IOException, HandshakeWouldBlockException
    {
        HandshakeMessage serverHelloVersion2 =
            new MessageServerHelloVersion2(handler, challenge,
                                           sessionIdHit, cipherSuite, certificate);

        if (handler.returnDebugFlag())
        {
            handler.getConnectionImpl()
                .log(0, this, "Type: SSL2 SERVER_HELLO ");
        }
        handler.write(serverHelloVersion2);
        handler.flush();
    }

    /**
     * Picks the highest version in the range both sides support for which some client suite
     * matches, storing that suite as pending. When the range is empty or no suite fits, an error
     * or alert is raised and null is returned.
     */
    private ProtocolVersion
    chooseProtocolVersion(MessageClientHello clientHello)
    throws IOException, HandshakeWouldBlockException
    {
        // The server's hello protocol is the configured range, which is compared with the version
        // the client announced.
        ProtocolVersion version     = handler.getHelloProtocol();
        ProtocolVersion peerVersion = clientHello.getProtocolVersion();

        // Sets the peer's protocol version obtained from client hello
        handler.setPeerHelloProtocol(peerVersion);
        
        // Returns the higher and the lower version supported
        int[] range = ProtocolVersion.getCompatiableRange(peerVersion, version);
        
        int versionHigh = range[0];
        int versionLow = range[1];
        
        // With no overlap, a server configured for SSL 2.0 reports an SSL 2.0 error, and any other
        // server sends an alert.
        if (versionHigh < versionLow)
        {
            if (version.isSSL20())
            {
                handler.fireSSL2ErrorException("ServerState: No protocol agreed upon.");
            }
            else 
            {
                handler.fireAlert(
                                2,
                                70, 
                                "ServerState: No protocol agreed upon.");
            }
        }
        // Try and get the higher version and match cipher suites.
        for (int i = versionHigh; i >= versionLow; i--) 
        {
            ProtocolVersion curVersion =  new ProtocolVersion(i);
            CipherSuite c = matchCipherSuites(clientHello.getCipherSuites(), clientHello.getTLSExtensions(), curVersion);
            if(c != null) 
            {
            	handler.setPendingCipherSuite(c);
            	if(c.getDescription().indexOf("EC") == -1) enabledPF = null; 
                return curVersion;
            }
        }

        // When the only candidate was SSL2-SSL2, the failure is reported as an SSL 2.0 error;
        // otherwise the handler's version is set to the highest candidate before the alert goes
        // out.
        if (versionHigh == versionLow &&
            versionHigh ==
            (new ProtocolVersion("SSL2-SSL2")).getProtocolVer())
        {
            handler.fireSSL2ErrorException("None of client suites is enabled on server.");
        }
        else
        {
        	handler.setProtocolVersion(new ProtocolVersion(versionHigh));
            handler.fireAlert(2,
                    40, "None of client suites is enabled on server or ECC ciphersuite curve and/or pointformat does not match.");
        }
        return null;
    }

    /**
     * Get a cipher to operate for TLS.
     */
    private CipherSuite matchCipherSuites(CipherSuite[] clientSuites, TLSExtension[] tlsExt, ProtocolVersion protocolVersion) 
    {
        boolean acceptECCipher = true;
        int[] supportedCurves = handler.getSupportedCurves();
        int[] supportedPF = handler.getSupportedPointFormats();
        int[] clientCurves = null;
        int[] clientPF = null;
        String[] saha = null;
        String sahaStr = "";
        handler.getProtocolNumbers();
        // The server's first supported curve becomes the ECDH default, so getSupportedCurves is
        // expected to return at least one entry.
        handler.setECDHcurve(handler.getCurvesName(supportedCurves[0]));
        if(tlsExt != null) {
        	for(int i=0; i<tlsExt.length; i++) {
        		if(tlsExt[i] instanceof TLSSupportedEllipticCurvesExtension) {
        			clientCurves = ((TLSSupportedEllipticCurvesExtension)tlsExt[i]).getSupportedCurves();
        			// both must either reject or both accept
        			enabledCurves = TLSUtils.matchArrayItem(supportedCurves, clientCurves);
        		} else if(tlsExt[i] instanceof TLSSupportedPointFormatsExtension) {
        			clientPF = ((TLSSupportedPointFormatsExtension)tlsExt[i]).getSupportedPointFormats();
        			enabledPF = supportedPF;
        		} else if(tlsExt[i] instanceof TLSSignatureHashAlgorithmsExtension && protocolVersion.isTLS12()) {
        			saha = ((TLSSignatureHashAlgorithmsExtension)tlsExt[i]).getSupportedHashTypesStr();
        			sahaStr = " saha";
        			for(int n=0;n<saha.length;n++){
        				sahaStr += " " + saha[n];
        			}
        		}
        		
        	}
        	// Without a client curve list the server's full list counts as shared. With a list and
        	// no overlap, the handler's curves stay untouched and EC suites are barred.
        	if(clientCurves == null) enabledCurves = supportedCurves;
            if (clientCurves != null &&
                enabledCurves  == null) acceptECCipher = false;
            else
                {
                handler.setSupportedCurves(enabledCurves);
                if (clientPF != null) handler.setPeerPointFormats(clientPF);
                }
        }
        // We iterate through the client list in its order, and
        // through our enabled list. The first ciphersuite found
        // in both that we have a key for and that suits the
        // protocol version is returned.
        
        CipherSuite[] enabledCipherSuites = handler.getEnabledCipherSuites();
            
        // The client's list is the outer loop, so the client's order decides. With client [B, A]
        // and server [A, B], B is chosen when the server holds keys for both.
        for (int j = 0; j < clientSuites.length; j++)
        {
            for (int i = 0; i < enabledCipherSuites.length; i++) 
            {
            	if (enabledCipherSuites[i].equals(clientSuites[j]))
                {
                    // For certificate-based suites, keyAlg is extended into the query string given
                    // to the key manager. It is the certificate type plus either the policy curve
                    // or the shared curves and peer point formats, followed by the signature and
                    // hash part.
                    String keyAlg = enabledCipherSuites[i].getCertificateType();
                    String policyCurve = handler.getContextPolicy().getCurve(enabledCipherSuites[i].getDescription());
                    String policyHash = handler.getContextPolicy().getHash(enabledCipherSuites[i].getDescription());
                    if (!keyAlg.equalsIgnoreCase("Anonymous") && !keyAlg.equalsIgnoreCase("PSK")){
                    	// Under TLS 1.2 with no signature list from the client, SHA-1 with the
                    	// certificate's algorithm is assumed, and HYBRID certificates are queried
                    	// as RSA.
                    	if(protocolVersion.isTLS12() && (saha == null || saha.length == 0) ){
                    		if(keyAlg.equalsIgnoreCase("HYBRID")){
                    			sahaStr = " saha SHA1with" + "RSA";                    			
                    		} else {
                    			sahaStr = " saha SHA1with" + keyAlg;
                    		}
                    	}
						
                    	// A suite with a policy curve is skipped unless the policy accepts the
                    	// shared curves and client hashes. When accepted, the policy's curve and
                    	// hash go into the query.
                    	if(policyCurve!=null){
                    		if(handler.getContextPolicy().isPolicyvalid(enabledCipherSuites[i].getDescription(), enabledCurves, saha)){
                    			keyAlg  += ";" + policyCurve;
                    			sahaStr = " saha " + policyHash;
                    		}
                    		else continue;
                    	}else if(( keyAlg.indexOf("EC") >= 0 || keyAlg.indexOf("HYBRID") >= 0) && handler.getSupportedCurvesStr() != null) {
                    		keyAlg += ";"+ handler.getSupportedCurvesStr() + "pointformat:" + handler.getPeerPointFormatStr();
                    	}
                    	keyAlg   += sahaStr;
                    }
                    
                    // The suite must be anonymous or PSK, or the key manager must find an alias
                    // for keyAlg. It must also be valid for this version, and must not be an EC
                    // suite when acceptECCipher is false.
                    if ((enabledCipherSuites[i].getCertificateType().
                                    equals("Anonymous") ||
                         enabledCipherSuites[i].getCertificateType().
                                    equalsIgnoreCase("PSK") ||
                         handler.getKeyManager().chooseServerAlias(keyAlg, null, null) != null) &&
                        enabledCipherSuites[i].validProtocol(protocolVersion) &&
                        enabledCipherSuites[i].equals(clientSuites[j]) &&
                        // a client's curve list without a curve in common rules out EC suites only
                        (acceptECCipher || enabledCipherSuites[i].getDescription().indexOf("EC") == -1))
                    {
                    	// A policy suite narrows the handler's curves and signature algorithms to
                    	// the single curve and hash the policy prescribes.
                    	if(policyCurve!=null){
                    		enabledCurves = new int[] {(handler.getContextPolicy().getCurveInt(enabledCipherSuites[i].getDescription()))};
                    		saha = new String[]{handler.getContextPolicy().getHash(enabledCipherSuites[i].getDescription())};
                    		handler.setSupportedCurves(enabledCurves);
                    		handler.setSignatureHashAlgorithms(saha);
                    	}
                        return enabledCipherSuites[i];
                    }
                }
            }
        }
            
        return null;
    }

    /**
     * Get a cipher to operate for SSL2.
     */
    private CipherSuite[] matchCipherSuiteList(CipherSuite[] clientSuites) 
    {
        CipherSuite[] enabledCipherSuites = handler.getEnabledCipherSuites();
        int cipherCount = 0; 
        Vector cipherSuiteVector = new Vector(clientSuites.length);
        CipherSuite[] selectedCipherSuites;
        
        // server has an algorithm for RSA.
        if (handler.getKeyManager().chooseServerAlias("RSA", null, null) == null)
        {
            return null;
        }

        // Server suites form the outer loop here, unlike the TLS matcher, so the list follows the
        // server's preference order.
        for (int i = 0; i < enabledCipherSuites.length; i++) 
        {
            for (int j = 0; j < clientSuites.length; j++)
            {
                if (enabledCipherSuites[i].equals(clientSuites[j]) &&
                    (MapCipher.isSSL2Cipher(
                       clientSuites[j].getTag(handler.getProtocolNumbers())) == 1 )
                   )
                {
                    cipherSuiteVector.addElement(enabledCipherSuites[i]);
                    cipherCount++;
                }
            }
        }

        // An empty match gives null rather than a zero-length array, which handleVersion2 checks
        // for.
        if (cipherCount != 0)
        {
            selectedCipherSuites = new CipherSuite[cipherCount];
            cipherSuiteVector.copyInto(selectedCipherSuites);
            return selectedCipherSuites;
        }
        else
            return null;
    }

    /**
     * This state is the resting point between handshakes, so it never reports a handshake in
     * progress.
     */
    public boolean isInHandshake()
    {
        return(false);
    }
}
