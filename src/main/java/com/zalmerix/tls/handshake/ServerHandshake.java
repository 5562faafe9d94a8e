/*
 * Server-side handshake state that answers a client hello. processMessage dispatches on message
 * type. A type-1 hello either goes to the SSL2 path or runs version negotiation, a resume attempt,
 * suite selection and the server hello. It then calls a key-exchange helper chosen by the suite's
 * getBlockLength value, optionally sends a certificate request, and finishes with a server hello
 * done. Each helper sends certificate and key exchange messages and installs a
 * ServerCertificateHandler holding the private key the next step needs, while a successful resume
 * installs its own state and returns early. All shared data (session, suite, key exchange data,
 * session id, connection version) lives in connectionContext, so the order of the setters matters.
 * RSA signatures come from computeSignature, which concatenates MD5 and SHA digests and applies
 * raw RSA after block-type-1 padding.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.handshake.MapCipher;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.TLSKeyPairGenerator;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.keys.DhParams;
import com.zalmerix.tls.connection.KeyManager;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.connection.SessionId;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.connection.TLSSessionImpl;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Vector;

final class ServerHandshake extends HandshakeState
    implements AlgorithmConstants {

    /**
     * Initializes new instance of ServerHandshake.
     *
     * @param ctx the {@link HandshakeContext}.
     */
    ServerHandshake(HandshakeContext ctx) {
        super(ctx);
    }

    /**
     * @param message the {@link HandshakeMessage} to process.
     *
     * @throws IOException in case of IO exception.
     * @throws NoSuchAlgorithmException if algorithm is not supported.
     */
    void processMessage(HandshakeMessage message)
        throws IOException, NoSuchAlgorithmException, InvalidKeyException,
        SignatureException, TLSAlertException {

        // Only type 1 starts work; type 0 is ignored, and any other type sends the (2,10) alert
        // and returns normally without throwing.
        switch (message.getType()) {
        case 0: {
            //Server should not recieve this message
            break;
        }
        case 1: {
            // When isCloseRequested is true, message names are printed to standard output;
            // sendServerHello, sendSsl2ServerHello and the certificate request use the same
            // pattern.
            if (connectionContext.isCloseRequested()) {
                System.out.println("CLIENT_HELLO "+"\nEnd.\n");
            }

            ClientHelloMessage clht = null;

            // A ClientHelloMessage2 goes to the SSL2 path if its own version or the connection
            // version already set is SSL2; otherwise toServerHello converts it so the common path
            // below can treat it as a ClientHelloMessage.
            if (message instanceof ClientHelloMessage2) {
                if (((ClientHelloMessage2)message).getVersion().equals(ProtocolVersions.SSL2) ||
                    connectionContext.getConnectionVersion().equals(ProtocolVersions.SSL2)) { //SSL2 attempt
                    handleSsl2ClientHello(message);
                    return;
                }
                clht = ((ClientHelloMessage2)message).toServerHello();
            } else {
                clht = (ClientHelloMessage)message;
            }

            // The cookie info becomes the key exchange data.
            byte[] cookieInfo = clht.getCookieInfo().getBytes();
            HandshakeRandom sr = new HandshakeRandom();
            // The session id stored in the context is the random bytes of sr, the same
            // HandshakeRandom later passed to the server hello.
            byte[] sessionId = sr.getBytes(); 
            byte[] kd = cookieInfo;
            connectionContext.setKeyExchangeData(kd);          
            connectionContext.setSessionId(sessionId);

            // negotiateVersion also stores the client's version as pending security; the result
            // must be the connection version before tryResumeSession, which compares the stored
            // session against it.
            ProtocolVersion conVersion =
                negotiateVersion(clht);
            conVersion.resetSendVersion();
            connectionContext.setConnectionVersion(conVersion);
                        
            // On success the abbreviated handshake has already been sent and a new state
            // installed, so nothing further may be sent here.
            if (tryResumeSession(clht, conVersion, sr)) {
                //abandon sending any other messages
                return;
            }
            
            TLSSessionImpl previousSession = connectionContext.getSessionInfo();
            
            // A full handshake gets a new session with a fresh random SessionId, keeping the
            // previous session's peer id and session database; its cacheable flag is copied next.
            TLSSessionImpl sessionInfo = new TLSSessionImpl(previousSession.getPeerID(), connectionContext.getSessionDB(),
                    new SessionId(TLSConfig.getSecureRandom()));

            //The server's suite order takes preference.
            CipherSuite current_suite =
                selectCertificateSuite(clht.getCipherSuites());

            //Copy the cacheable property.
            sessionInfo.setCacheable(previousSession.isCacheable());
            // The server hello is sent with the suite and session passed in directly, before
            // either is stored in the context.
            sendServerHello(sessionInfo, current_suite, sr);

            // The suite's getBlockLength value selects the key-exchange branch below; a value not
            // listed there sends no key exchange messages and installs no new state.
            int keyExAlg = current_suite.getBlockLength();
            connectionContext.setCipherSuite(current_suite);
            connectionContext.setSessionInfo(sessionInfo);

            // Values 1, 2, 3, 4, 9, 10 and 11 take the Diffie-Hellman path, 5 ECDSA certificates,
            // 12 hybrid certificates, and 6, 7 and 8 the RSA path.
            switch (keyExAlg) {
            case 2:
            case 3:
            case 10:
            case 11:
            case 4:
            case 1:
            case 9:
                sendDhKeyExchange(keyExAlg);
                break;
            case 5:
                sendEcdsaCertificates();
                break;
            case 12:
                sendHybridCertificates();
                break;
            case 6:
            case 7:
            case 8:
                sendRsaKeyExchange(keyExAlg);
                break;
            }
            
            //send the certificate request to the client
            if (connectionContext.needsClientAuth() &&
                    (keyExAlg != 1) &&
                    (keyExAlg != 9)) {
                // Five slots fit the at most five codes added below (1, 2, 6, 7, 5). For example,
                // with RSA and ECDSA supported, no DSA and keyExAlg 5, the list becomes 1, 6, 7, 5
                // and pos ends at 4.
                int pos = 0;
                byte algorithms[] = new byte[5];
                if (CipherSuiteRegistry.isSignatureSupported("RSA_SIGNATURE")) {
                    algorithms[pos++] = 1;
                }
                if (CipherSuiteRegistry.isSignatureSupported("SHA1withDSA")) {
                    algorithms[pos++] = 2;
                }

                if (CipherSuiteRegistry.isSignatureSupported("RSA_SIGNATURE") &&
                    (keyExAlg == 12 || keyExAlg == 5))
                {
                    algorithms[pos++] = 6;
                }

                if (CipherSuiteRegistry.isSignatureSupported("ECDSA") &&
                        ((keyExAlg == 5) || (keyExAlg ==
                                12)))
                    algorithms[pos++] = 7;
                if (CipherSuiteRegistry.isSignatureSupported("ECDSA")) {
                    algorithms[pos++] = 5;
                }
                // Trimmed so the message carries exactly pos algorithm codes.
                byte [] suported_algos = new byte[pos];
                System.arraycopy(algorithms, 0, suported_algos, 0, pos);
                // The subject names of the key manager's CA certificates form the list of
                // acceptable authorities; with no CA certificates the list is empty.
                X509Certificate[] certs = connectionContext.getPeerInfo().getCaCertificates();
                Vector names = new Vector();
                for (int i=0;i<certs.length;i++) {
                    names.addElement(certs[i].getSubjectX500Principal());
                }
                Principal[] cats = new
                    Principal[names.size()];
                names.copyInto(cats);
                CertificateRequestMessage crmsg = new
                    CertificateRequestMessage(cats, suported_algos);
                if (connectionContext.isCloseRequested()) { 
                    System.out.print("Type: CERTIFICATE_REQUEST ");
                }
                connectionContext.sendMessage(crmsg);
            }
            // Closes every full handshake that reaches this point, after whatever the key-exchange
            // helper queued; the flush sends all queued messages at once.
            connectionContext.sendMessage(new ServerHelloDoneMessage());
            connectionContext.flushOutput();
            break;
        }
        default:
                //fatal unexpected_message alert
                connectionContext.sendAlert(2, 10);
                break;
        }
    }


    /**
     *
     * @param message   ClientHelloMessage2
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws TLSAlertException
     */
    void handleSsl2ClientHello(HandshakeMessage message)
    throws IOException, NoSuchAlgorithmException, InvalidKeyException,
        SignatureException, TLSAlertException {

        ClientHelloMessage2 clht2 = (ClientHelloMessage2)message;
        byte[] ssl2Random = clht2.getRandom();
        // SSL2 uses a 16-byte random session id; the client's random sets the IV length and
        // becomes the key exchange data.
        byte[] sessionId = new HandshakeRandom(16).getRandomBytes();

        connectionContext.setIvLength(ssl2Random.length);
        connectionContext.setKeyExchangeData(ssl2Random);
        connectionContext.setSessionId(sessionId);

        ProtocolVersion serverVersion = connectionContext.getProtocolVersion();
        ProtocolVersion clientVersion = clht2.getVersion();

        // Accepted cases: server SSL2 with client SSL2 or a client that allows fallback keeps the
        // server version; a client at SSL2 with a compat-hello server uses the client version. All
        // others send the fatal (2,1) alert.
        if ((serverVersion.equals(ProtocolVersions.SSL2) &&
             clientVersion.equals(ProtocolVersions.SSL2)) ||
            (serverVersion.equals(ProtocolVersions.SSL2) &&
             clientVersion.isFallbackAllowed())){
                serverVersion.resetSendVersion();
                connectionContext.setConnectionVersion(serverVersion);
        }
        else if ((clientVersion.equals(ProtocolVersions.SSL2))
            && (serverVersion.isCompatHello())) {
            //Client is only willing to send SSL20.
            clientVersion.resetSendVersion();
            connectionContext.setConnectionVersion(clientVersion);
        }
        else {
            connectionContext.sendFatalAlert(2, 1);
        }

        //N.B. SSL2 session-id is byte[16] of random.
        if (tryResumeSsl2Session(clht2, clientVersion, sessionId)) {
            //abandon sending any other messages
            return;
        }

        TLSSessionImpl previousSession = connectionContext.getSessionInfo();
        TLSSessionImpl sessionInfo = new TLSSessionImpl(previousSession.getPeerID(),
                        connectionContext.getSessionDB(),
                                         new SessionId(TLSConfig.getSecureRandom()));
        sessionInfo.setCacheable(previousSession.isCacheable());
        connectionContext.setSessionInfo(sessionInfo);

        KeyManager km  = connectionContext.getPeerInfo();
        // The SSL2 path needs an RSA chain, and the key stays null when there is none.
        X509Certificate[] cc = km.getCertificateChain("RSA",
                                    0);
        PrivateKey key = (cc != null) ? km.getPrivateKey(cc[0]) : null;

        CipherSuite cipherSuites[] = clht2.getCipherSuites();

        // Keeps only suites that are enabled here and map to SSL2 ciphers; null means no RSA chain
        // or no common suite.
        cipherSuites = getSupportedCipherSuites(cipherSuites);
        if (cipherSuites == null) {
            // No common suite or no RSA certificate.
            AlertMessage alert = new AlertMessage(1);
            // An AlertMessage(1) is sent and flushed before the fatal (2,1) alert, and no hello
            // follows.
            connectionContext.sendMessage(alert);
            connectionContext.flushOutput();
            connectionContext.sendFatalAlert(2, 1);
            return;
        }

        // cc is non-null here because getSupportedCipherSuites returns null without an RSA chain.
        // The hello carries the filtered suites, the 16-byte id with length argument 0 and the
        // leaf certificate. The next state receives the matching RSA private key.
        sendSsl2ServerHello(cipherSuites, sessionId, 0, cc[0]);
        connectionContext.setState(new ServerHandshakeHandler(connectionContext, key));
    }

    /**
     * Checks if this session should be re-used.
     *
     * @param clht whose client hello message to re-use the session.
     * @param conVersion the protocol version in use.
     * @param sr the HandshakeRandom generated for this session.
     * @return true if session is resumed and handshake is complete.
     * @throws IOException in case of decoding error.
     * @throws TLSAlertException 
     */
    private boolean tryResumeSession( ClientHelloMessage clht,
        ProtocolVersion conVersion, HandshakeRandom sr)
        throws IOException, TLSAlertException {

        // The session database is queried with the client hello's getRandom() value as the key.
        TLSSessionImpl sessionInfo = (TLSSessionImpl)
            connectionContext.getSessionDB().get(clht.getRandom());

        if (sessionInfo != null) {
            CipherSuite current_suite = sessionInfo.getCipher();
            CipherSuite supportedSuites[] =
                connectionContext.getEnabledCipherSuites();
            // The client must still offer the session's cipher suite.
            boolean offered = Arrays.asList(clht.getCipherSuites()).contains(current_suite);

            // sp becomes true if any enabled suite equals the stored suite; the loop does not stop
            // at the first match.
            boolean sp = false;
            for (int i = 0;i< supportedSuites.length;i++) {
                if (supportedSuites[i].equals(current_suite)) {
                    sp = true;
                }
            }
            boolean versionsMatch = false;
            if (sessionInfo.getProtocolVersion().equals(conVersion)) {
                versionsMatch = true;
            }
            // All three must hold; otherwise the method returns false and the caller runs a full
            // handshake.
            if (sp && offered && versionsMatch) { // Can we resume wit sessionInfo ?
                connectionContext.setSessionInfo(sessionInfo);
                connectionContext.setCipherSuite(current_suite);
                // The master secret must be restored before createKeyMaterial, which derives the
                // keys from it.
                connectionContext.setMasterSecret(sessionInfo.getMasterSecret());
                //Generate keys, compute mac, create Ciphers,
                //but don't wrap it into CipherOutputStream yet
                connectionContext.createKeyMaterial();
                // The abbreviated handshake sends server hello, change cipher spec and a Finished
                // built with computeFinishedVerifyData(false), flushes, then moves to
                // ServerHandshakeState.
                sendServerHello(sessionInfo, current_suite, sr);

                connectionContext.sendServerChangeCipherSpec();
                FinishedMessage fmm = new FinishedMessage(
                    connectionContext.computeFinishedVerifyData(false));
                connectionContext.sendMessage(fmm);
                connectionContext.flushOutput();
                ServerHandshakeState shs = new
                ServerHandshakeState(connectionContext);
                connectionContext.setState(shs);
                return true;
            } 
        } //sessionInfo != null)
        return false;
    }      
    /**
     * Checks if this session should be re-used.
     *
     * @param clht whose client hello message to re-use the session.
     * @param conVersion the protocol version in use.
     * @param sessionId SSL2 sessionId.
     * @return true if session is resumed and handshake is complete.
     * @throws IOException in case of decoding error.
     * @throws TLSAlertException 
     */
    private boolean tryResumeSsl2Session(ClientHelloMessage2 clht,
        ProtocolVersion conVersion, byte[] sessionId)
        throws IOException, TLSAlertException {

        // Unlike the TLS path, the lookup key is a SessionId built from the client's session id
        // bytes.
        TLSSessionImpl sessionInfo = (TLSSessionImpl)
                connectionContext.getSessionDB().get(new SessionId(clht.getSessionId()));


        if (sessionInfo != null) { //check
            CipherSuite current_suite = sessionInfo.getCipher();
            CipherSuite supportedSuites[] =
                connectionContext.getEnabledCipherSuites();
            boolean sp = false;
            for (int i = 0;i< supportedSuites.length;i++) {
                if (supportedSuites[i].equals(current_suite)) {
                    sp = true;
                }
            }
            boolean versionsMatch =false;
            // The stored session must be SSL2, and the client must be at SSL2 or allow fallback.
            if (sessionInfo.getProtocolVersion().equals(ProtocolVersions.SSL2) &&
                (conVersion.equals(ProtocolVersions.SSL2) || conVersion.isFallbackAllowed())) {
                versionsMatch = true;
            }

            if (sp && versionsMatch) { // Can we resume with sessionInfo ?
                // The resume hello carries no suites, no certificate and length argument 1, and it
                // is sent before the session is restored into the context.
                sendSsl2ServerHello(null, sessionId, 1, null);
                connectionContext.setSessionInfo(sessionInfo);
                connectionContext.setCipherSuite(current_suite);
                connectionContext.setMasterSecret(sessionInfo.getMasterSecret());
                //Generate keys, compute mac, create Ciphers,
                //but don't wrap it into CipherOutputStream yet
                connectionContext.createKeyMaterial();
                // This ServerHandshakeHandler gets no private key, unlike the one built in
                // handleSsl2ClientHello.
                ServerHandshakeHandler shs = new
                ServerHandshakeHandler(connectionContext);
                connectionContext.setState(shs);
                return true;
            }
        } //sessionInfo != null)
        return false;
    }    

    /**
     * Sends server's hybrid certificates.
     */
    private void sendHybridCertificates() throws
        IOException, TLSAlertException {
        // Fetches the "HYBRID" chain and sends only the certificate message; the leaf's private
        // key goes to the next state.
        KeyManager km  = connectionContext.getPeerInfo();
        X509Certificate cc[] =
            km.getCertificateChain("HYBRID",
                 0);
        PrivateKey key = km.getPrivateKey(cc[0]);
        HandshakeMessage message = null;
        message = new CertificateMessage2(cc);
        connectionContext.sendMessage(message);
        connectionContext.setState(new
            ServerCertificateHandler(connectionContext, key));
    }

    /**
     * Sends server's Ecdsa certificates.
     */
    private void sendEcdsaCertificates() throws
        IOException, TLSAlertException {
        // Same flow as sendHybridCertificates, using the "ECDSA" chain.
        KeyManager km = connectionContext.getPeerInfo();
        X509Certificate cc[] =
            km.getCertificateChain("ECDSA",
                 0);
        PrivateKey key = km.getPrivateKey(cc[0]);
        HandshakeMessage message = null;
        message = new CertificateMessage2(cc);
        connectionContext.sendMessage(message);
        connectionContext.setState(new
            ServerCertificateHandler(connectionContext, key));
    }

    /**
     * Sends Diffie-Hellman key exchange message.
     *
     * @param keyExchange.
     */
    private void sendDhKeyExchange(int keyExchange)
    throws IOException, NoSuchAlgorithmException, InvalidKeyException,
        SignatureException, TLSAlertException {

        KeyManager km  = connectionContext.getPeerInfo();

        //Non Anon suites must send a certificate
        PrivateKey signKey = null;
        // Values 1 and 9 send no certificate and leave signKey null; 10 and 11 use the RSA chain
        // and the rest use the SHA1withDSA chain.
        if ((keyExchange != 1) &&
                (keyExchange != 9)) {
            X509Certificate cc[];
            if ( (keyExchange == 10) ||
                 (keyExchange == 11))
            {
                cc = km.getCertificateChain("RSA", 0);
            }
            else {
                cc = km.getCertificateChain("SHA1withDSA", 0);

            }
            signKey = km.getPrivateKey(cc[0]);
            connectionContext.sendMessage(new CertificateMessage2(cc));
        }

        //send server_key_exchange
        DhParams params = null;
        // Values 3, 9 and 11 use DhParams(512); all others use the default DhParams.
        if ((keyExchange == 3) ||
            (keyExchange == 9) ||
            (keyExchange == 11)) {
            params = new DhParams(512); 
        } else {
            params = new DhParams();
        }
        TLSKeyPairGenerator dhKeyPairGen =
            TLSKeyPairGenerator.getInstance("DiffieHellman");
        dhKeyPairGen.initialize(params, TLSConfig.getSecureRandom());

        KeyPair dhKeyPair = dhKeyPairGen.generateKeyPair();
        PrivateKey dhPrivate =  dhKeyPair.getPrivate();
        // The encoded public value is both what gets signed and what gets sent; the private half
        // is kept for the next state.
        byte[] dhPublic = dhKeyPair.getPublic().getEncoded();

        // Stays empty for values 1 and 9. Values 10 and 11 sign with computeSignature, and the
        // rest sign with DSA over the same three inputs. Either signature is wrapped in a 16-bit
        // length vector.
        byte[] signature = new byte[0];
        //RSA suites sign with MD5 and SHA, the other non anonymous suites with DSA
        if ((keyExchange == 10) ||
            (keyExchange == 11))
        {
            //get rsa signature on dh params
            byte[] sgn = computeSignature(signKey,
                                          connectionContext.getClientRandom(),
                                          connectionContext.getSessionId(),
                                          dhPublic);
            ByteArrayOutputStream ous = new ByteArrayOutputStream();
            EncodingUtil.writeVector16(sgn, ous);
            signature = ous.toByteArray();
        }
        else if ((keyExchange != 1) &&
                 (keyExchange != 9))
        {
            SignatureSpiBase sg = SignatureSpiBase.getInstance("DSA");
            sg.initSign(signKey, TLSConfig.getSecureRandom());
            sg.update(connectionContext.getClientRandom());
            // The context's session id stands in the server-random position, which holds the same
            // HandshakeRandom bytes sent in the server hello.
            sg.update(connectionContext.getSessionId());
            sg.update(dhPublic);
            ByteArrayOutputStream ous = new ByteArrayOutputStream();
            EncodingUtil.writeVector16(sg.sign(), ous);
            signature = ous.toByteArray();
        }

        ServerKeyExchange skm = new ServerKeyExchange(dhPublic, signature);
        connectionContext.sendMessage(skm);
        // The next state receives the DH private key, not the certificate's signing key.
        connectionContext.setState(new
            ServerCertificateHandler(connectionContext, dhPrivate));
    }

    /**
     * Sends RSA key exchange message.
     *
     * @param keyExchange.
     */
    private void sendRsaKeyExchange(int keyExchange)
        throws IOException, NoSuchAlgorithmException, InvalidKeyException,
        SignatureException, TLSAlertException {

        KeyManager km  = connectionContext.getPeerInfo();
        X509Certificate cc[] = km.getCertificateChain("RSA", 0);

        PrivateKey key = km.getPrivateKey(cc[0]);
        HandshakeMessage message = null;
        message = new CertificateMessage2(cc);
        connectionContext.sendMessage(message);

        // signKey keeps the certificate key for signing, while key may be replaced by a temporary
        // one.
        PrivateKey signKey = key;
        KeyPair exportPair = null;
        // Only values 7 and 8 can use a temporary pair. With 8, a certificate modulus over 1024
        // bits gets a 1024-bit pair; with 7, over 512 bits gets a 512-bit pair. For example, a
        // 2048-bit certificate with value 7 gets a 512-bit pair.
        if (keyExchange == 7 ||
            keyExchange == 8) {
            int moduloBits = ((RSAPublicKey)cc[0].getPublicKey()).
                getModulus().bitLength();
            if (moduloBits > 1024 && 
                keyExchange == 8) {
                exportPair = km.getTemporaryRsaKeyPair(1024);
            } else if (moduloBits > 512 && 
                       keyExchange == 7) {
                exportPair = km.getTemporaryRsaKeyPair(512);
            }
        }
        RsaServerKeyExchange rsaKex = null;
        byte[] signature = new byte[0];
        // Without a temporary pair no RsaServerKeyExchange is sent, and the next state holds the
        // certificate key.
        if (exportPair != null) {
            key = exportPair.getPrivate();
            ByteArrayOutputStream ms = new ByteArrayOutputStream();

            RSAPublicKey rsaPubKey = (RSAPublicKey)exportPair.getPublic();
            // The message is the temporary modulus and public exponent as unsigned big-endian
            // bytes, each in a 16-bit length vector, signed with the certificate key.
            byte[] modulo =
                EncodingUtil.toUnsignedBytes(rsaPubKey.getModulus());
            EncodingUtil.writeVector16(modulo, ms);
            byte[] pubEx = EncodingUtil.toUnsignedBytes(rsaPubKey.getPublicExponent());
            EncodingUtil.writeVector16(pubEx, ms);
            byte[] msg = ms.toByteArray();
            //sign hash of client random, server random and msg
            byte[] sgn = computeSignature(signKey,
                                          connectionContext.getClientRandom(),
                                          connectionContext.getSessionId(),
                                          msg);
            ByteArrayOutputStream sgOs = new ByteArrayOutputStream();
            EncodingUtil.writeVector16(sgn, sgOs);
            signature = sgOs.toByteArray();
                rsaKex = new RsaServerKeyExchange(msg, signature);
                connectionContext.sendMessage(rsaKex);
        }
        // The next state receives the temporary private key when one was made, otherwise the
        // certificate key.
        connectionContext.setState(new ServerCertificateHandler(connectionContext, key));
    }

    /**
     * Computes signature for given input
     *
     * @param key private key to use.
     * @param clientRandom client random bytes.
     * @param serverRandom server random bytes.
     * @param data the data.
     *
     * @return signed hash.
     */
    private byte[] computeSignature(PrivateKey key,
                                    byte[] clientRandom, byte[] serverRandom,
                                    byte[] data)
        throws NoSuchAlgorithmException, InvalidKeyException {

        // The MD5 digest comes first and the SHA digest second, giving 16 + 20 = 36 bytes for
        // padding.
        byte[] md5 = computeDigest("MD5",
                                   clientRandom, serverRandom, data);

        byte[] sha = computeDigest("SHA",
                                   clientRandom, serverRandom, data);
        byte[] digestInfo = new byte[md5.length + sha.length];
        System.arraycopy(md5, 0, digestInfo, 0, md5.length);
        System.arraycopy(sha, 0, digestInfo, md5.length, sha.length);

        //sign digest info
        int keyLen = ((RSAPrivateKey)key).getModulus().bitLength();
        // Bits are rounded up to whole bytes: 2048 bits gives 256, and 1023 bits gives 128.
        int modulusLen = (keyLen + 7) / 8;
        digestInfo = connectionContext.padBlockType1(
            modulusLen, digestInfo);
        // NoPadding applies no padding of its own, so padBlockType1 must already have filled the
        // block to modulus length.
        CipherBase cs = CipherBase.getInstance("RSA/ECB/NoPadding");
        cs.init(1, key, TLSConfig.getSecureRandom());
        return cs.doFinal(digestInfo, 0, digestInfo.length);
    }

    /**
     * Computes digest for given input
     *
     * @param algorithm algorithm to use.
     * @param clientRandom client random bytes.
     * @param serverRandom server random bytes.
     * @param data the data.
     *
     * @return digest.
     */
    private byte[] computeDigest(String algorithm,
                                 byte[] clientRandom, byte[] serverRandom,
                                 byte[] data)
        throws NoSuchAlgorithmException {
        // The update order client random, server random, data defines the digest, and a verifier
        // must hash in the same order.
        HashEngine ms = HashEngine.getInstance(algorithm);
        ms.update(clientRandom);
        ms.update(serverRandom);
        ms.update(data);
        return ms.digest();
    }

    /**
     * Sends ServerHello message as a response to the ClientHello message.
     *
     * @param ses the {@link TLSSessionImpl}.
     * @param currentSuite the selected {@link CipherSuite}.
     * @param sr the {@link HandshakeRandom}.
     *
     * @throws IOException in case of failure.
     */
    private void sendServerHello(TLSSessionImpl ses, CipherSuite currentSuite,
        HandshakeRandom sr)
        throws IOException {

        // The hello uses the session's id and the current connection version, so that version must
        // be set in the context before this call.
        ClientHelloMessage3 serverHello =
                new ClientHelloMessage3(ses.getSessionId(),
                                        currentSuite.getId(), sr,
                                        connectionContext.getConnectionVersion());
        if (connectionContext.isCloseRequested()) {
            System.out.print("Type: SERVER_HELLO ");
        }

        connectionContext.sendMessage(serverHello);
    }

    /**
     *  sends ssl2 server_hello message
     */
    private void sendSsl2ServerHello(CipherSuite cipherSuites[],
                                     byte[] session_id,
                                     int session_id_length,
                                     X509Certificate cs) throws IOException, TLSAlertException {
        HandshakeMessage sHello = new
            CertificateMessage(session_id, session_id_length,
                               cipherSuites, cs);
        if (connectionContext.isCloseRequested()) {
            System.out.print("Type: SSL2 SERVER_HELLO ");
        }
        // Unlike sendServerHello, the SSL2 hello is flushed immediately.
        connectionContext.sendMessage(sHello);
        connectionContext.flushOutput();
    }


    /**
     * Negotiates the version of the protocol.
     * @return <code>ProtocolVersion</code> the chosen version.
     * @throws IOException
     */
    private ProtocolVersion negotiateVersion(ClientHelloMessage clht)
        throws IOException, TLSAlertException {
        ProtocolVersion ver = connectionContext.getProtocolVersion();
        // The client's offered version comes from clht.getSessionId() and is stored as pending
        // security before any check.
        ProtocolVersion cliVer = clht.getSessionId();
        connectionContext.setPendingSecurity(cliVer);
        //
        // Negotiate version.
        //
        if (cliVer.equals(ProtocolVersions.SSL3)) { //SSL3 attempt
            // A client at SSL3 is accepted when the server is SSL3, TLS1 with fallback allowed, or
            // SSL2 with compat hello.
            if ((ver.equals(ProtocolVersions.SSL3)) ||
                ((ver.equals(ProtocolVersions.TLS1)) && (ver.isFallbackAllowed())) ||
                ((ver.equals(ProtocolVersions.SSL2)) && (ver.isCompatHello()))) {
                return cliVer; 
            }
        }
                
        if (cliVer.equals(ProtocolVersions.TLS1)) { //TLS attempt
            // A client at TLS1 is accepted when the server is TLS1, or SSL2 or SSL3 with compat
            // hello.
            if ((ver.equals(ProtocolVersions.TLS1)) ||
                ((ver.equals(ProtocolVersions.SSL2)) && (ver.isCompatHello())) ||
                ((ver.equals(ProtocolVersions.SSL3)) && (ver.isCompatHello()))) {
                return cliVer;
            }
        }
                
        // Example: a client at TLS1 with fallback and a plain SSL3 server fail the check above,
        // and here the server's SSL3 is returned.
        if (cliVer.equals(ProtocolVersions.TLS1) && cliVer.isFallbackAllowed()) {
            //Client also accepts lower versions and server speaks SSL3
            if (ver.equals(ProtocolVersions.SSL3)) {
                return ver;
            }
        }
                
        // A client at SSL2 is accepted when the server is SSL2 or allows fallback.
        if (cliVer.equals(ProtocolVersions.SSL2)) { //SSL2 attempt
            if ((ver.equals(ProtocolVersions.SSL2)) ||
                ((ver.isFallbackAllowed()))) {
                return cliVer;
            }
        }
        //fatal protocol_version alert
        connectionContext.sendAlert(2, 70);
        // If no case matches, the (2,70) alert has been sent and null is returned.
        return null;
    }

    /**
     * Selects the first enabled suite, in server order, that the client
     * offers and for which a certificate is available or that is anonymous.
     */
    private CipherSuite selectCertificateSuite(CipherSuite
        cipherSuites[])throws NoSuchAlgorithmException {
        CipherSuite serverSuites[] =
            connectionContext.getEnabledCipherSuites();
        KeyManager km  = connectionContext.getPeerInfo();
        // Server order wins: with enabled suites [A, B], a client offer of [B, A] and both
        // eligible, A is chosen. A suite is eligible if a chain exists for its getKeyExchange name
        // or that name is "Anonymous".
        for (int i=0;i<serverSuites.length;i++) {
            if ((km.getCertificateChain(serverSuites[i].getKeyExchange(), 0) != null) ||
                (serverSuites[i].getKeyExchange().equals("Anonymous")))
            {
                for (int j=0;j<cipherSuites.length;j++) {
                    if (serverSuites[i].equals(cipherSuites[j])) {
                        return serverSuites[i];
                        }
                    }
                }
            }
        // Thrown only when no enabled, eligible suite was offered.
        throw new NoSuchAlgorithmException();
    }

    private CipherSuite[] getSupportedCipherSuites(CipherSuite
        cipherSuites[]) {
        CipherSuite serverSuites[] =
            connectionContext.getEnabledCipherSuites();
        int n = 0;
        Vector supported = new Vector(cipherSuites.length);
        X509Certificate cc[] =
        connectionContext.getPeerInfo().getCertificateChain("RSA", 0);
        // Without an RSA chain the SSL2 path has no usable suite, so null is returned before
        // matching.
        if (cc == null){
            return null;
        }
        // Results follow the server's enabled order. Each matching pair adds one entry, so a suite
        // the client lists twice appears twice, and n always equals the vector's size.
        for (int i=0;i<serverSuites.length;i++) {
            for (int j=0;j<cipherSuites.length;j++) {
                if (serverSuites[i].equals(cipherSuites[j])) {
                    if (MapCipher.isSSL2Cipher(cipherSuites[j].getId()) == 1) {
                        supported.addElement(serverSuites[i]);
                        n++;
                    }
                }
            }
        }
        if (n == 0) {
            return null;
        }
        CipherSuite[] result = new CipherSuite[n];
        supported.copyInto(result);
        return result;
    }

}
