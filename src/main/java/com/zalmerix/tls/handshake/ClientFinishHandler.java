package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

/**
 * This class handles the part of the handshake where the peer's certificate verify and
 * Finished messages are checked. When the peer's Finished message arrives, a change
 * cipher spec and a Finished of our own are sent and the handshake is complete.
 */
public final class ClientFinishHandler extends HandshakeState implements AlgorithmConstants
{
    Object peerCertificates = null;
    HashEngine clientKey = null;
    HashEngine serverKey = null;
    boolean certificateVerified = false;

    /**
     * Creates an instance of a client finish message.
     *
     * @param context The handshake context.
     * @param peerCertificates The certificate to identify the client.
     * @param clientKey The client HashEngine.
     * @param serverKey The server HashEngine.
     */
    ClientFinishHandler(HandshakeContext context, Object peerCertificates, Object clientKey, Object serverKey)
    {
        super(context);
        this.peerCertificates = peerCertificates;
        this.clientKey = (HashEngine) clientKey;
        this.serverKey = (HashEngine) serverKey;
    }

    /**
     * This method accepts a handshake message then based on it's type it
     * will start a particular subprocess then respond depending on that
     * subprocess.
     *
     * @param message The message to validate and act upon.
     * @throws IOException An error occurred sending a message.
     * @throws NoSuchAlgorithmException This exception will be thrown when a particular cryptographic algorithm is not available.
     * @throws InvalidKeyException The key used is invalid.
     * @throws SignatureException A signature could not be validated.
     * @throws TLSAlertException A TLS alert is to be sent to the client.
     */
    void processMessage(HandshakeMessage message) throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, TLSAlertException
    {
        ProtocolVersion version = connectionContext.getConnectionVersion();
        switch (message.getType())
        {
            case 15: // Certificate Verify for client authentication
                if (connectionContext.isCloseRequested())
                    System.out.println("CERTIFICATE_VERIFY \nEnd.");
                if (peerCertificates == null)
                {
                    connectionContext.sendAlert(2, 10);
                    return;
                }
                byte[] hashClientDigest = null;
                byte[] hashServerDigest = null;
                PublicKey publicKey = ((X509Certificate[]) peerCertificates)[0].getPublicKey();
                byte[] signature = EncodingUtil.readVector16(((CertificateVerify) message).getInput(), HandshakeMessage.maxSignatureLength);
                if (signature == null)
                    throw new IOException(Resources.getMessage("281"));
                if (publicKey.getAlgorithm().equalsIgnoreCase("RSA"))
                {
                    if (version.getMajor() == 3 && version.getMinor() == 1)
                    {
                        hashClientDigest = this.clientKey.digest();
                        hashServerDigest = this.serverKey.digest();
                    }
                    else if(version.getMajor() == 3 && version.getMinor() == 0) {
                        hashClientDigest = connectionContext.computeMd5Finished(this.clientKey);
                        hashServerDigest = connectionContext.computeShaFinished(this.serverKey);
                    }

                    if (!verifySignature(publicKey, hashClientDigest, hashServerDigest, signature))
                    {
                        connectionContext.sendAlert(2, 51);
                        return;
                    }
                }
                else if (publicKey.getAlgorithm().equalsIgnoreCase("DSA"))
                {
                    if (version.getMajor() == 3 && version.getMinor() == 1)
                    {
                        hashServerDigest = this.serverKey.digest();
                    }
                    else if(version.getMajor() == 3 && version.getMinor() == 0) {
                        hashServerDigest = connectionContext.computeShaFinished(this.serverKey);
                    }
                    SignatureSpiBase providerSignature = SignatureSpiBase.getInstance("RawDSA");
                    providerSignature.initVerify(publicKey);
                    providerSignature.update(hashServerDigest);
                    if (!providerSignature.verify(signature))
                    {
                        connectionContext.sendAlert(2, 51);
                        return;
                    }
                }
                else if(publicKey.getAlgorithm().startsWith("EC")) {
                    hashClientDigest = this.clientKey.digest();
                    hashServerDigest = this.serverKey.digest();
                    SignatureSpiBase providerSignature = SignatureSpiBase.getInstance("ECDSA");
                    providerSignature.initVerify(publicKey);
                    providerSignature.update(hashServerDigest);
                    if(!providerSignature.verify(signature)) {
                        connectionContext.sendAlert(2, 51);
                        return;
                    }
                }
                else
                {
                    connectionContext.sendAlert(2, 47);
                    return;
                }
                certificateVerified = true;
                break;
            case 20: // Finished
                if (connectionContext.isCloseRequested())
                    System.out.println("FINISHED \nEnd.");
                if (!certificateVerified && peerCertificates != null && ((X509Certificate[]) peerCertificates).length > 0)
                    if(!connectionContext.isResumable())
                    {
                        connectionContext.sendAlert(2, 10);
                        return;
                    }

                connectionContext.sendServerChangeCipherSpec();

                // Compute our Finished now, because it will incorporate the other Finished we got.
                byte[] encodedFinished = connectionContext.computeFinishedVerifyData(connectionContext.isClient());
                FinishedMessage ourFinished = new FinishedMessage(encodedFinished);
                if(connectionContext.isCloseRequested())
                    System.out.print("Type: FINISHED ");
                connectionContext.sendMessage(ourFinished);
                connectionContext.flushOutput();
                connectionContext.completeHandshake();
                break;
            default:
                connectionContext.sendAlert(2, 10);

        }
    }

    /**
     * Verifies the signature received from the client.
     *
     * @param publicKey The client's public key.
     * @param clientDigest An MD5 hash of the current handshake messages.
     * @param serverDigest An SHA-1 hash of the current handshake messages.
     * @param signature The signature received from the client.
     * @return True if the signature has been verified, false otherwise.
     * @throws NoSuchAlgorithmException This exception will be thrown when a particular cryptographic algorithm is not available.
     * @throws InvalidKeyException The key used to verify is not appropriate for the operation.
     */
    private boolean verifySignature(PublicKey publicKey, byte[] clientDigest, byte[] serverDigest, byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException
    {
        // Recover the signed digests with the public key
        CipherBase rsaCipher = CipherBase.getInstance("RSA/ECB/NoPadding");
        rsaCipher.init(2, publicKey, TLSConfig.getSecureRandom());
        signature = rsaCipher.doFinal(signature, 0, signature.length);
        signature = connectionContext.unpadBlock(signature);
        if(connectionContext.regionsEqual(signature, 0, 16, clientDigest, 0, clientDigest.length))
        {
            if(connectionContext.regionsEqual(signature, 16, 20, serverDigest, 0, serverDigest.length)) return true;
        }
        return false;
    }
}
