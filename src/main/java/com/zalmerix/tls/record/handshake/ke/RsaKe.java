package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.psk.PSK;
import com.zalmerix.tls.psk.PSKManager;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageCertificateVerify;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangeRSA;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangeRSAPSK;
import com.zalmerix.tls.record.handshake.MessageServerKeyExchangePSK;
import com.zalmerix.tls.record.handshake.MessageServerKeyExchangeRSA;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Implements the RSA key exchange algorithm
 */
public class RsaKe
    extends KeHandlerBase
{
    
    /**
     * On the server this holds the decrypted secret or the random fallback. On the client it is
     * filled by genPreMasterSecret and reused there.
     */
    byte[] preMaster;
    
    /**
     * True if the server has sent a server key exchange
     */
    boolean skeSent = false; 
    
    PSK psk;
    byte[] pskIdentityHint;
    
    /**
     * Field initializers run after the superclass constructor, so this relies on hshkHandler being
     * set by super(hshkHandler).
     */
    PSKManager pm = hshkHandler.getTLSSystem().getPSKManager();
    
    public RsaKe(
        HandshakeHandler hshkHandler)
    {
        super(hshkHandler);
    }
    
    /**
     * Processes a given ServerKeyExchange message. If the message does not have
     * a valid signature embedded then a KeException is thrown.
     * 
     * @param msg The MessageServerKeyExchange to be processed from the message
     *            input stream.
     * 
     * @throws KeException
     *                 An exception occurs in this class or one of its helpers.
     */ 
    public void processServerKeyExchange(HandshakeMessage msg)
        throws KeException
    {

        // The key agreement id of the pending suite selects the message type that msg is cast to,
        // so the caller must pass the message matching that suite.
        int kaAlgorithm =
            hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm();

        // RSA_PSK
        if (kaAlgorithm == 19)
        {
            // An RSA_PSK ServerKeyExchange carries only an identity hint and no signature. The
            // hint is kept for generateClientKeyExchange to find the PSK.
            MessageServerKeyExchangePSK rsapskSKE = (MessageServerKeyExchangePSK)msg;
            pskIdentityHint = rsapskSKE.getPSKHint();
            return;
        }

        MessageServerKeyExchangeRSA rsaSKE = (MessageServerKeyExchangeRSA)msg;

        try
        {
            // A signature that fails to verify throws before the peer key is touched, so the
            // certificate key stays in place.
            if (!verifyMessageRSASignature(rsaSKE.getRSAMessage(), rsaSKE
                .getSignature()))
            {
                throw new KeException("Could not verify message RSA signature",
                                      51);
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        }
        catch (InvalidKeyException e)
        {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        }
        
        // if no exceptions thrown, it means the signature
        // was verified.
        replacePeerPublicSecure(rsaSKE.getPublicKey());
    }

    /**
     * Processes a ClientKeyExchange message. On any key exchange failure a
     * random pre-master secret is used instead.
     * 
     * @param msg
     * @throws java.io.IOException
     * @throws KeException
     */
    public void processClientKeyExchange(HandshakeMessage msg)
        throws KeException, IOException, HandshakeWouldBlockException
    {
        // Drawn on every call before decryption is tried; it becomes the pre-master secret
        // whenever a KeException reaches the outer catch.
        byte[] fakePreMasterSecret = new byte[48];

        try {
            Prng random = TLSSystem.getRandomNumberGenerator();
            random.nextBytes(fakePreMasterSecret);
            // IOException and HandshakeWouldBlockException from here propagate and do not fall
            // back to the random secret.
            super.processClientKeyExchange(msg);

            try
            {
                if (getMyPrivate() == null)
                {
                    // IllegalStateException is not caught below, so a missing private key ends
                    // processing instead of using the random secret.
                    throw new IllegalStateException(
                        "Cannot process CKE without my Private Key!");
                }
                
                byte[] encryptedSecret = null;
                
                int kaAlgorithm =
                    hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm();
                    
                // RSA_PSK
                if (kaAlgorithm == 19)
                {
                    MessageClientKeyExchangeRSAPSK clientRSAPSK = (MessageClientKeyExchangeRSAPSK)msg;
                    encryptedSecret = clientRSAPSK.getEncryptedSecret();
                    
                    // The server looks up the PSK by the identity the client sent. It is recorded
                    // before decryption, even if decryption then fails.
                    psk = pm.getPSK(clientRSAPSK.getPSKIdentity());
                    
                    // Save the psk which was used to generate the master secret.
                    hshkHandler.setPSKUsed(psk);
                } else {
                    MessageClientKeyExchangeRSA clientRSA =
                        (MessageClientKeyExchangeRSA)msg;
                    encryptedSecret = clientRSA.getEncryptedSecret();
                }
                
                Cipher rsaDecryptionCipher =
                    (Cipher)TLSSystem.getProviderManager().createObject(
                        "TLS",
                        "Cipher",
                        "RSA",
                        0);
                
                // mode 2: decrypt
                rsaDecryptionCipher.init(
                    2, getMyPrivate(),
                    (Prng)null);
                    
                preMaster = rsaDecryptionCipher.doFinal(
                    encryptedSecret, 0, encryptedSecret.length);
            
                // A pre-master secret is two version bytes followed by 46 random bytes, 48 in all.
                if (preMaster.length != 48)
                {
                    throw new KeException("Wrong pre master secret length");
                }
                
                ProtocolVersion psVer;
                
                try
                {
                    // The constructor rejects unknown version bytes with IllegalArgumentException.
                    // It is rethrown, turned into a KeException below, and so ends in the random
                    // secret.
                    psVer =
                        new ProtocolVersion(
                            preMaster[0], preMaster[1]);
                }
                catch (IllegalArgumentException iae)
                {
                    if (hshkHandler.getHandshakeRollBackBugVerbose())
                    {
                        SSLLog.log(0, this, "HandshakeRollBackBug: version "
                           + preMaster [0] + " " + preMaster [1]);
                    }
                    
                    throw iae;
                }
                // The check is against the version the peer offered in its hello, not the
                // negotiated one.
                ProtocolVersion expected = hshkHandler.getPeerHelloProtocol();
                
                if (!expected.equals(psVer))
                {
                    if (hshkHandler.getHandshakeRollBackBugVerbose())
                    {
                        SSLLog.log(0, this, "HandshakeRollBackBug: "
                           + expected + " != " + psVer
                           + " (" + preMaster [0] + " " + preMaster [1] + ")");
                    }
                    
                    // With the rollback-bug setting on, a mismatch is only logged and the
                    // decrypted secret is kept.
                    if (hshkHandler.getHandshakeRollBackBug() != true)
                    {
                        throw new KeException("Protocol version rollback detected");
                    }
                }
            }
            catch (IllegalArgumentException e)
            {
                SSLLog.log(3,this,e);
                throw new KeException(e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                SSLLog.log(3,this,e);
                throw new KeException(e.toString());
            }
            catch (InvalidKeyException e)
            {
                SSLLog.log(3,this,e);
                throw new KeException(e.toString());
            }

            // Reached only when decryption and the version checks succeed.
            replacePeerPublic(null);
        } catch (KeException e) {
            // Every KeException from this method, including wrong length and version rollback,
            // ends here. The handshake then continues with the random secret.
            SSLLog.log(3, this, e);
            SSLLog.log(1, this, "Using fake pre-master secret!");
            preMaster = fakePreMasterSecret;
        }
    }

    /**
     * Generates (and sends) a ClientKeyExchange message
     * 
     * @return
     * @throws KeException
     */
    public HandshakeMessage generateClientKeyExchange()
        throws KeException
    {
        // Must run first so preMaster is set before it is encrypted to the peer key.
        genPreMasterSecret();
        try
        {
            Cipher cipher =
                (Cipher)TLSSystem.getProviderManager().createObject(
                    "TLS",
                    "Cipher",
                    "RSA",
                    0);
                    
            // mode 1: encrypt
            cipher.init(
                1,
                getPeerPublic(),
                TLSSystem.getRandomNumberGenerator());
                
            byte[] encryptedSecret =
                cipher.doFinal(
                    preMaster, 0, preMaster.length);                    
            
            // RSA_PSK
            if (hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm()
                == 19)
            {
                // Lookup order is the server hint first, then the alias configured on the
                // handshake. If neither finds a PSK, a KeException is thrown.
                if (pskIdentityHint != null)
                {
                    psk = pm.getPSKByHint(pskIdentityHint);
                }

                // But If we did not get the hint from the server,
                // then we have to be explicity set on the client.
                // This only applies to the client.
                if (psk == null)
                {
                    psk = pm.getPSKByAlias(hshkHandler.getPSKParam());
                }
                
                if (psk != null)
                {
                    hshkHandler.setPSKUsed(psk);
                    // Only the PSK identifier goes on the wire; the key itself is mixed in by
                    // generatePreMasterSecret.
                    return new MessageClientKeyExchangeRSAPSK(hshkHandler,
                                                              encryptedSecret,
                                                      hshkHandler.getProtocolVersion(),
                                                      psk.getIdentifier());
                } else {
                    throw new KeException("We do not have a pskIdentity according " +
                                          "to the hint or explicitly specified.");
                }
            }
            
            return new MessageClientKeyExchangeRSA(hshkHandler, encryptedSecret,
                                             hshkHandler.getProtocolVersion());
        }
        catch (NoSuchAlgorithmException e)
        {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        }
        catch (InvalidKeyException e)
        {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        }
            
    }

    /**
     * Generates (and sends) the ServerKeyExchange Message, which is signed by
     * myPrivate. This key exchange message will only be generated if an explict
     * key exchange method is chosen.
     * 
     * @return A MessageServerKeyExchange which has been constructed and sent.
     * @throws KeException
     *                 If an exception occurs in this class and cannot be
     *                 resolved.
     */
    public HandshakeMessage generateServerKeyExchange()
        throws KeException
    {
        int ka = hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm();

        // RSA_PSK
        if (ka == 19)
        {
            // Local variable; the psk field is left unchanged. On the server it is set from the
            // client identity in processClientKeyExchange.
            PSK psk = pm.getPSKByAlias(hshkHandler.getPSKParam());
            
            // If no PSK matches the alias, pskIdentityHint keeps whatever value it already held.
            if (psk != null)
            pskIdentityHint = psk.getHint();

            // Without a hint no ServerKeyExchange is sent for RSA_PSK.
            if (pskIdentityHint == null)
            {
                // We don't need to send a ServerKeyExchange
                return null;
            }
            else
            {
                return new MessageServerKeyExchangePSK(hshkHandler,
                                                       pskIdentityHint);
            }
        }
        
        // 7: export RSA (512 bit), 8: export RSA (1024 bit)
        if ((ka != 7) && (ka != 8))
        {
            // Plain RSA suites send no ServerKeyExchange; the certificate key is used for the
            // exchange.
            return null;
        }
        
        try
        {
            CertificateSupport certificateSupport =
                hshkHandler.getCertificateSupport();                
                
            int bitLength =
                ((RSAPublicKey)myChain[0].getPublicKey()).
                    getModulus().bitLength();

            KeyPair rsaEphKP = null;

            // This logic is tricky because we may have an RSA cipher suite
            // active, and if so, it may not be EXPORT_RSA
            if ((bitLength > 1024) && (ka == 8))
            {
                // We are to generate a 1024 bit ephemeral key of this type
                rsaEphKP = certificateSupport.getRSAExportKey(1024);
            } else if ((bitLength > 512) && (ka == 7)) {
                // We are to generate a 512 bit ephemeral key of this type.
                rsaEphKP = certificateSupport.getRSAExportKey(512);
            }
            
            if (rsaEphKP == null) {
                // We don't need to generate this message
                return null;
            }
            
            // isKeFixed reads this flag, so it must be set whenever the ephemeral key replaces my
            // key pair.
            skeSent = true;
            
            setMyKeyPair(rsaEphKP);
            
            KeyCodec keyCodec =
                KeyCodecManager.getCodec(null, true, "RSA", 0, "SSL", false);

            RSAPublicKey rsaPublicKey = (RSAPublicKey)getMyPublic();
            
            RSAPublicKeySpec serverPublicKeySpec =
                new RSAPublicKeySpec(
                    rsaPublicKey.getModulus(),
                    rsaPublicKey.getPublicExponent());
                    
            byte[] skeData = keyCodec.encode(serverPublicKeySpec);
                
            // Signed with the identity (certificate) key, because my key pair is now the ephemeral
            // one.
            byte[] skeSignature =
                signKeyExchangeData(myIdentityPrivate, skeData);
                    
            ByteArrayOutputStream skeSignatureStream =
                new ByteArrayOutputStream();

            Util.writeBytesLength16(skeSignature, skeSignatureStream);
            
            byte[] skeSignatureWithLength = skeSignatureStream.toByteArray();
                    
            return new MessageServerKeyExchangeRSA(hshkHandler, skeData,
                                             skeSignatureWithLength);
        }
        catch (IOException e)
        {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        }
        catch (NoSuchAlgorithmException e)
        {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        } catch (InvalidKeyException e) {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        }
    }

    /**
     * Generates (and sends) the CertificateVerify message from the
     * MessageType.CLIENT.
     * 
     * @return
     * @throws KeException
     */
    public HandshakeMessage generateCertificateVerify()
        throws KeException
    {
        //is this a clientAuth handler?
        if ( clientAuth == null )
        {
            // Null unless client authentication is in use.
            return null;
        }

        //If the client isn't doing an explicit signature, no need to send.
        if ( !clientAuth.isExplicitVerifyRequired() )
        {
            return null;
        }
        
        //if we don't have a client cert, just return null,
        //we wouldn't know what signature alg to use.
        if ( hshkHandler.getClientCertChain() == null )
        {
            return null;
        }
        return new MessageCertificateVerify(hshkHandler);
    }

    /**
     * The server reuses any existing value, either decrypted or the random fallback. The client
     * reuses it only if its first two bytes still match the hello version; otherwise a new secret
     * is drawn.
     */
    public byte[] genPreMasterSecret()
        throws KeException
    {
        ProtocolVersion helloVersion =
            hshkHandler.getHelloProtocol();
            
        if (preMaster != null) {
            if ((hshkHandler.isClient() == true) && 
                (preMaster[0] == (byte)helloVersion.getMajor()) && 
                (preMaster[1] == (byte)helloVersion.getMinor())) {
                return preMaster;
            } else if(hshkHandler.isClient() == false) {
                return preMaster;
            }
        }
        
        try
        {
            byte[] preMasterSecret = new byte[48];
            
            Prng random =
                TLSSystem.getRandomNumberGenerator();
                
            random.nextBytes(preMasterSecret);

            // With the rollback-bug setting, the negotiated version is written into the first two
            // bytes instead of the hello version.
            if (hshkHandler.getHandshakeRollBackBug() == true)
            {
                helloVersion =
                    hshkHandler.getProtocolVersion();
            }
            
            preMasterSecret[0] = (byte)helloVersion.getMajor();
            preMasterSecret[1] = (byte)helloVersion.getMinor();
            
            preMaster = preMasterSecret;
                
            return preMasterSecret;
        }
        catch (Throwable e)
        {
            SSLLog.log(3,this,e);
            throw new KeException(e.toString());
        }
    }

    /**
     * Generates the pre-master secret from our key exchange information.
     * 
     * @return The generated pre-master secret.
     * @throws KeException
     */
    public byte[] generatePreMasterSecret()
        throws KeException
    {
        int ka =
            hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm();

        byte[] otherSecret = null;

        // reuse the existing pre master secret or create one
        preMaster = genPreMasterSecret();

        // RSA_PSK
        if (ka == 19)
        {
            // RSA_PSK layout is a 16-bit length, the RSA secret, another 16-bit length, then the
            // PSK. A 48-byte secret and a 16-byte key give 68 bytes, starting 0x00 0x30 and with
            // 0x00 0x10 at offset 50.
            otherSecret = preMaster;
            
            // PSK cannot be null
            if (psk == null)
            {
                throw new KeException("PSK not found.");
            }
            
            byte[] key = new byte[0];
            if (psk != null)
            {
                key = psk.getKey();
            }
            
            int otherLen = otherSecret.length;
            int pskLen = key.length;
            byte[] pskPreMaster =
                new byte[otherLen + pskLen + 4];
            
            // Lengths are written big-endian in two bytes, so only the low 16 bits of each length
            // are kept.
            pskPreMaster[0] = (byte)(otherLen >> 8);
            pskPreMaster[1] = (byte)otherLen;
            System.arraycopy(otherSecret, 0, pskPreMaster, 2, otherLen);

            pskPreMaster[otherLen + 2] = (byte)(pskLen >> 8);
            pskPreMaster[otherLen + 3] = (byte)pskLen;
            System.arraycopy(key, 0, pskPreMaster,
                             otherLen + 4, pskLen);
            return pskPreMaster;
        }
        
        // we already have the pre master secret..
        return preMaster;
    }

    /**
     * Always reports the certificate as unsuitable for this exchange.
     */
    public boolean isCertSuitable(X509Certificate cert)
        throws KeException
    {
        return false;
    }
    
    /**
     * Implements a check on an RSA key exchange, the key is fixed for any
     * client, but not for the server if a server key exchange was sent
     */
    public boolean isKeFixed()
    {
        // A client always encrypts to the server certificate key. A server is not fixed only when
        // an export suite made it send an ephemeral key.
        if (hshkHandler.isClient() == true)
        {
            return true;
        }
        
        int ka =
            hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm();
            
        if ((ka == 7) || (ka == 8))
        {
            // We are the server and we used an export Ke so we have to 
            // renegotiate someday
            return (skeSent == false);
        } else {
            return true;
        }
    }
    
    /**
     * Generates (and sends) a CertificateRequest Message from the server.
     * 
     * @return The MessageCertificateRequest which was generated.
     * @throws KeException
     */
    public HandshakeMessage generateCertificateRequest()
        throws KeException, IOException, HandshakeWouldBlockException
    {
        
        int ka =
            hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm();
        
        // RSA_PSK
        if (ka == 19) {
            return null;
        }
        
        return super.generateCertificateRequest();
    }

}
