/*
 * Processes server handshake messages on the client side, choosing each step from the message type
 * and from the ciphersuite value read at the start of processMessage. A server key exchange is
 * checked by signature and its parameters lead to a pre-master secret. A certificate request
 * stores its types and authorities on the context. Hello-done makes the client send an optional
 * certificate, its own key exchange, an optional certificate verify, change cipher spec and
 * finished. Every path that yields a secret calls setPreMasterSecret, computeMasterSecret and
 * createKeyMaterial in that order before switching the context to another state.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.connection.KeyManager;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.TLSKeyAgreement;
import com.zalmerix.tls.provider.TLSKeyPairGenerator;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.SslPads;
import com.zalmerix.tls.provider.keyinterfaces.ProviderPublicKey;
import com.zalmerix.tls.provider.keys.DhParams;
import com.zalmerix.tls.provider.keys.DhPublicKeyImpl;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

// Client state that handles the server key exchange, certificate request and
// server hello done messages
final class ClientKeyExchangeState extends HandshakeState
        implements AlgorithmConstants, SslPads {

    /**
     * Server key used to verify signatures, to encrypt the RSA pre-master secret and as the peer
     * key in both ECDH paths.
     */
    private PublicKey serverPublicKey;
    /**
     * Filled only on the key-manager ECDH path, from the first certificate of the chain chosen
     * there.
     */
    private PrivateKey privateKey;
    /**
     * Passed to KeyExchangeMessage2 when the client sends a freshly generated public key.
     */
    private boolean compressPoints;

    ClientKeyExchangeState(HandshakeContext handshakeContext,
            PublicKey serverPublicKey, boolean compressPoints) {

        super(handshakeContext);
        this.serverPublicKey = serverPublicKey;
        this.compressPoints = compressPoints;
    }

    void processMessage(HandshakeMessage handshakeMessage)
            throws IOException, NoSuchAlgorithmException,
            SignatureException, TLSAlertException {
        // Read once per call; this value, not a field of the message, selects DH, RSA or ECDH
        // handling below.
        int ciphersuite = connectionContext.getCipherSuite().getBlockLength();

        switch (handshakeMessage.getType()) {

            // Type 0 is accepted without any action.
            case 0:
                break;
            case 12:
                if (connectionContext.isCloseRequested()) {
                    System.out.println("SERVER_KEY_EXCHANGE \n" + "End.");
                }

                try {
                    // DH option
                    if (ciphersuite == 2
                            || ciphersuite == 3
                            || ciphersuite == 10
                            || ciphersuite == 11
                            || ciphersuite == 4
                            || ciphersuite == 1
                            || ciphersuite == 9) {
                        // Values 1, 2, 3, 4, 9, 10 and 11 take the DH path. Values 10 and 11 check
                        // an RSA signature through verifySignature, while 2, 3 and 4 check a
                        // SHA1withDSA signature over client random, session id and parameters.
                        // Values 1 and 9 go on to key agreement without a check.
                        ServerKeyExchange dhParams = (ServerKeyExchange) handshakeMessage;

                        if (ciphersuite == 10 || ciphersuite == 11) {
                            if (!verifySignature(dhParams.getParamBytes(), dhParams.getSignature())) {
                                connectionContext.sendAlert(2, 51);
                                return;
                            }
                        } else if (ciphersuite != 1 && ciphersuite != 9) {
                            SignatureSpiBase sigAlg;

                            if (ciphersuite != 10 && ciphersuite != 11) {
                                sigAlg = SignatureSpiBase.getInstance("SHA1withDSA");
                            } else {
                                sigAlg = SignatureSpiBase.getInstance("RSA");
                            }
                            sigAlg.initVerify(serverPublicKey);
                            // The signed data is fed as client random, then session id, then the
                            // parameter bytes; this order has to match what was signed.
                            sigAlg.update(connectionContext.getClientRandom());
                            sigAlg.update(connectionContext.getSessionId());
                            sigAlg.update(dhParams.getParamBytes());
                            if (!sigAlg.verify(dhParams.getSignature())) {
                                connectionContext.sendAlert(2, 51);
                                return;
                            }
                        }
                        DhParams dhKeyParams = dhParams.getParameters();
                        DhPublicKeyImpl dhPublicKey = dhParams.getPublicKey();

                        // The client key pair is generated on the server's DH parameters, so both
                        // public keys belong to the same group.
                        TLSKeyPairGenerator dhKeyPairGenerator
                                = TLSKeyPairGenerator.getInstance("DiffieHellman");
                        dhKeyPairGenerator.initialize(dhKeyParams, TLSConfig.getSecureRandom());
                        KeyPair dhKeyPair = dhKeyPairGenerator.generateKeyPair();
                        PublicKey clientPublicKey = dhKeyPair.getPublic();

                        TLSKeyAgreement keyAgreement = TLSKeyAgreement.getInstance("DiffieHellman");
                        keyAgreement.init(dhKeyPair.getPrivate(), TLSConfig.getSecureRandom());
                        // One phase with the server's public key; the shared secret it produces
                        // becomes the pre-master secret.
                        keyAgreement.doPhase(dhPublicKey, true);

                        byte[] preMaster = keyAgreement.generateSecret();
                        connectionContext.setPreMasterSecret(preMaster);
                        connectionContext.computeMasterSecret();
                        connectionContext.createKeyMaterial();

                        // The next state gets the client public key and null, while the RSA path
                        // below passes the server key and the raw pre-master.
                        connectionContext.setState(
                                new ClientStateHandler(connectionContext, clientPublicKey, null));
                    } // RSA option
                    else if (ciphersuite == 7
                            || ciphersuite == 8) {
                        // Values 7 and 8 take the RSA path. The signed key block is checked, then
                        // createPreMasterSecret makes a fresh pre-master and derives key material.
                        // The server's RSA key and the raw pre-master go to the next state.
                        RsaServerKeyExchange rsaParams = (RsaServerKeyExchange) handshakeMessage;

                        if (!verifySignature(rsaParams.getKeyBlock(), rsaParams.getKeySignature())) {
                            connectionContext.sendAlert(2, 51);
                            return;
                        }

                        RSAPublicKey rsaPublicKey = rsaParams.getRsaPublicKey();
                        byte[] preMaster = createPreMasterSecret();

                        connectionContext.setState(
                                new ClientStateHandler(connectionContext, rsaPublicKey, preMaster));
                    }
                } catch (NoSuchAlgorithmException noSuchException) {
                    // A missing algorithm likewise ends the handshake with a failure instead of
                    // being thrown out of processMessage.
                    connectionContext.sendHandshakeFailure();
                } catch (InvalidKeyException invalidKeyException) {
                    // an unusable key ends the handshake
                    connectionContext.sendHandshakeFailure();
                }

                break;
            case 13:
                if (connectionContext.isCloseRequested()) {
                    System.out.println("CERTIFICATE_REQUEST \n" + "End.");
                }
                CertificateRequestMessage certReqMesage = (CertificateRequestMessage) handshakeMessage;
                // The certificate types are stored as finished data; at hello-done a non-null
                // value there means a client certificate must be sent or declined.
                connectionContext.setFinishedData(certReqMesage.getCertificateTypes());
                connectionContext.setTrustedIssuers(certReqMesage.getCertificateAuthorities());
                break;
            case 14:
                if (connectionContext.isCloseRequested()) {
                    System.out.println("SERVER_HELLO_DONE \n" + "End.");
                }

                // Set by the certificate request case above.
                if (connectionContext.getFinishedData() != null) {
                    CertificateRequestMessage.selectClientCertificate(connectionContext);
                    ProtocolVersion version = connectionContext.getConnectionVersion();
                    if (connectionContext.getPeerCertificates() == null
                            && version.equals(ProtocolVersions.SSL3)) {
                        // only SSL 3.0 warns about a missing client certificate
                        connectionContext.sendAlert(1, 41);
                    } else {
                        // Sent whenever the selection found certificates, and on any version other
                        // than SSL 3.0 even when it found none.
                        CertificateMessage2 cert = new CertificateMessage2(
                                connectionContext.getPeerCertificates());
                        connectionContext.sendMessage(cert);
                    }
                }
                if (connectionContext.isCloseRequested()) {
                    System.out.print("\nType: CLIENT_KEY_EXCHANGE ");
                }
                try {

                    // Any value other than 5 and 12 uses RSA. A 48-byte pre-master is encrypted
                    // with the server key under PKCS1 padding and sent in an
                    // RsaKeyExchangeMessage.
                    if (ciphersuite != 5 && ciphersuite != 12) {
                        byte[] preMaster = createPreMasterSecret();
                        CipherBase cipher = CipherBase.
                                getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(Cipher.ENCRYPT_MODE,
                                serverPublicKey, TLSConfig.getSecureRandom());
                        byte[] encrypted = cipher.doFinal(preMaster, 0, preMaster.length);
                        HandshakeMessage message = new RsaKeyExchangeMessage(encrypted,
                                connectionContext.getConnectionVersion());
                        connectionContext.sendMessage(message);
                    } else if (!connectionContext.isResumable() && !connectionContext.isResumed()) {
                        TLSKeyPairGenerator clientKeyPairGenerator = TLSKeyPairGenerator.getInstance("ECDSA");
                        clientKeyPairGenerator.initialize(0, TLSConfig.getSecureRandom());
                        KeyPair keyPair = clientKeyPairGenerator.generateKeyPair();

                        PublicKey clientPublicKey = keyPair.getPublic();
                        TLSKeyAgreement keyAgreement = TLSKeyAgreement.getInstance("ECDH");
                        keyAgreement.init(keyPair.getPrivate(), TLSConfig.getSecureRandom());
                        keyAgreement.doPhase(this.serverPublicKey, true);
                        byte[] preMaster = new byte[20];
                        byte[] secret = keyAgreement.generateSecret();
                        connectionContext.setPreMasterSecret(secret);
                        connectionContext.computeMasterSecret();
                        connectionContext.createKeyMaterial();
                        KeyExchangeMessage2 ClientKeyExchange = new KeyExchangeMessage2((ProviderPublicKey) clientPublicKey, compressPoints);
                        connectionContext.sendMessage(ClientKeyExchange);
                    } else {
                        // Otherwise the key comes from the key manager: the ECDSA chain when
                        // resumable, the HYBRID chain when resumed. The private key of that
                        // chain's first certificate drives ECDH, and the message sent is built
                        // with no arguments.
                        KeyManager keyManager = connectionContext.getPeerInfo();
                        X509Certificate[] certificates = null;
                        if (connectionContext.isResumable()) {
                            certificates = keyManager.getCertificateChain("ECDSA", 0);
                        } else {
                            if (connectionContext.isResumed()) {
                                certificates = keyManager.getCertificateChain("HYBRID", 0);
                            }
                        }

                        privateKey = keyManager.getPrivateKey(certificates[0]);
                        SecureRandom random = TLSConfig.getSecureRandom();
                        TLSKeyAgreement keyAgreement = TLSKeyAgreement.getInstance("ECDH");
                        keyAgreement.init(this.privateKey, random);
                        keyAgreement.doPhase(this.serverPublicKey, true);
                        byte[] preMaster = new byte[20];
                        byte[] secret = keyAgreement.generateSecret();
                        connectionContext.setPreMasterSecret(secret);
                        connectionContext.computeMasterSecret();
                        connectionContext.createKeyMaterial();
                        KeyExchangeMessage2 clientKeyExchange = new KeyExchangeMessage2();
                        connectionContext.sendMessage(clientKeyExchange);
                    }

                    // Certificate verify is sent only when neither flag is set and peer
                    // certificates exist.
                    if (!connectionContext.isResumable()
                            && !connectionContext.isResumed()
                            && connectionContext.getPeerCertificates() != null) {
                        CertificateVerify cvm = new CertificateVerify(connectionContext);
                        connectionContext.sendMessage(cvm);
                    }
                    // Change cipher spec, finished and the flush come after key material is
                    // created on every path; the finished data is computed with the argument true.
                    connectionContext.sendServerChangeCipherSpec();
                    FinishedMessage cfinishMessage = new FinishedMessage(
                            connectionContext.computeFinishedVerifyData(true));
                    connectionContext.sendMessage(cfinishMessage);
                    connectionContext.flushOutput();
                    connectionContext.setState(new ClientHandshakeState(connectionContext));
                } catch (NoSuchAlgorithmException | InvalidKeyException keyException) {
                    connectionContext.sendHandshakeFailure();
                }
                break;
            default:
                // Any other message type is answered with alert 2, 10, and this method leaves the
                // state unchanged.
                connectionContext.sendAlert(2, 10);
                break;
        } // switch
    } // processMessage

    /**
     * Recovers the signed content by raw RSA with the server key and strips padding through
     * unpadBlock. It accepts only a 36-byte result whose first 16 bytes equal the MD5 digest and
     * whose next 20 bytes equal the SHA digest of client random, session id and the block. Because
     * 16 + 20 = 36, any other length fails at once without hashing.
     */
    private boolean verifySignature(byte[] signedBlock, byte[] signature)
            throws NoSuchAlgorithmException, InvalidKeyException {

        CipherBase rsaCipher = CipherBase.getInstance("RSA/ECB/NoPadding");
        rsaCipher.init(Cipher.DECRYPT_MODE, serverPublicKey, TLSConfig.getSecureRandom());
        byte[] encrypted = rsaCipher.doFinal(signature, 0, signature.length);
        encrypted = connectionContext.unpadBlock(encrypted);
        if (encrypted.length != 36) {
            return false;
        }

        byte[] digest = computeDigest("MD5", signedBlock);
        byte[] cmpDigest = computeDigest("SHA", signedBlock);

        if (!connectionContext.regionsEqual(encrypted, 0, 16, digest, 0, digest.length)
                || !connectionContext.regionsEqual(encrypted, 16, 20, cmpDigest, 0, cmpDigest.length)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hashes client random, session id and the block in that order, the same input the DSA check
     * feeds its verifier.
     */
    private byte[] computeDigest(String algorithm, byte[] paramBlock)
            throws NoSuchAlgorithmException {

        HashEngine digest = HashEngine.getInstance(algorithm);
        digest.update(connectionContext.getClientRandom());
        digest.update(connectionContext.getSessionId());
        digest.update(paramBlock);
        return digest.digest();

    }

    /**
     * Builds a 48-byte pre-master that starts fully random, then has its first two bytes
     * overwritten with the major and minor version. For example, version 3.1 gives bytes 3 and 1
     * followed by 46 random bytes.
     */
    private byte[] createPreMasterSecret()
            throws IOException, NoSuchAlgorithmException,
            InvalidKeyException, TLSAlertException {

        byte[] preMaster = new byte[48];
        TLSConfig.getSecureRandom().nextBytes(preMaster);
        ProtocolVersion clientVersion = connectionContext.getProtocolVersion();
        // While auth is pending, the connection version supplies those two bytes instead of the
        // protocol version.
        if (connectionContext.isAuthPending()) {
            clientVersion = connectionContext.getConnectionVersion();
        }

        preMaster[0] = (byte) clientVersion.getMajor();
        preMaster[1] = (byte) clientVersion.getMinor();

        // Master secret and key material are derived here, so callers get the plain pre-master
        // back only to encrypt it or pass it on.
        connectionContext.setPreMasterSecret(preMaster);
        connectionContext.computeMasterSecret();
        connectionContext.createKeyMaterial();

        return preMaster;
    }
} // ClientKeyExchangeState
