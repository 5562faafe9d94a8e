/*
 * Verifies RSA signatures on handshake data, choosing the method by the negotiated protocol
 * version. For TLS 1.2, verifySignature reads the hash and signature algorithm from the
 * signature's first two bytes and checks the rest against all handshake messages so far. For TLS
 * 1.0/1.1 and SSL 3.0, it builds MD5 and SHA-1 digests, decrypts the signature with raw RSA,
 * removes the PKCS#1 padding and compares the two hashes. haveEnoughCrypto tells whether RSA is
 * available and, under TLS 1.2, whether an RSA signature algorithm is allowed.
 */
package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.security.pkcs.pkcs1.PKCS1Padding;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.util.SSLLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * Implements RSA signature handling for signature based ciphers
 */
public class RsaSignAuth
    extends ExplicitSignAuth
{
    
    /**
     * Create an instance of RSA signature handling for the hshkHandler
     * which does the handshake
     * @param hshkHandler the HandshakeHandler using this module
     */
    public RsaSignAuth(HandshakeHandler hshkHandler)
    {
        super("RSA_SIGN", "RSA", hshkHandler);
    }

    /**
     * Implement signature verification for RSA
     * @param peerIdentity the key we need to check the signature for
     * @param signature the signature itself
     * @return True if the signature is valid, false otherwise
     * @throws KeException thrown if unexpected exceptions occur
     */
    public boolean verifySignature(PublicKey peerIdentity,
                                   byte[] signature)
        throws KeException
    {
        try
        {
            ProtocolVersion protocolVersion =
                hshkHandler.getProtocolVersion();
                
            // TLS 1.2 is tested first, so the branches below only see older versions; its
            // signatures carry their own algorithm identifiers instead of the fixed MD5 plus SHA-1
            // pair.
            if (protocolVersion.isTLS12() == true)
            {
                return verifyMessageRSASignatureTLS12(peerIdentity, signature);
            }

            byte[] md5Dig;
            byte[] shaDig;
            
            // TLS 1.0 and 1.1 take the finished values of the inherited md5 and sha digests as
            // they stand.
            if ((protocolVersion.isTLS10() == true) ||
                (protocolVersion.isTLS11() == true))
            {
                md5Dig = md5.digest();
                shaDig = sha.digest();
            } else if (protocolVersion.isSSL30() == true) {
                // SSL 3.0 needs its own CertificateVerify hash construction, which the handler
                // derives from the same two digests.
                md5Dig =
                    hshkHandler.getV3CertificateVerifyMD5Hash(md5);
                    
                shaDig = 
                    hshkHandler.getV3CertificateVerifySHAHash(sha);
            } else {
                // Any version matching none of the checks is rejected here rather than verified
                // with the wrong hashes.
                throw new KeException("Internal Error");
            }

            return verifyMessageRSASignature(
                peerIdentity, md5Dig, shaDig, signature);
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

    private boolean verifyMessageRSASignature(
        PublicKey peerPublicKey,
        byte[] md5Hash,
        byte[] sha1Hash,
        byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException
    {
        // Raw RSA applies no padding, so decrypting with the public key yields the whole signed
        // block and the PKCS#1 padding is stripped separately below.
        Cipher cipher =
            (Cipher)TLSSystem.getProviderManager().createObject(
                "TLS", "Cipher", "RawRSA", 0);
        
        // mode 2: decrypt
        cipher.init(
            2,
            peerPublicKey,
            TLSSystem.getRandomNumberGenerator());

        byte[] decryptedPeerHashesPad =
            cipher.doFinal(signature, 0, signature.length);
        
        byte[] decryptedPeerHashes =
            PKCS1Padding.removePKCS1Padding(
                decryptedPeerHashesPad);

        // The unpadded block holds the MD5 hash in bytes 0 to 15 and the SHA-1 hash in bytes 16 to
        // 35; both must match for the signature to count.
        if (hshkHandler.isEqual(
                decryptedPeerHashes, 0, 16, md5Hash, 0, md5Hash.length)
            &&
                hshkHandler.isEqual(
                    decryptedPeerHashes, 16, 20, sha1Hash, 0, sha1Hash.length))
        {
          return true;
        }
        else
        {
          return false;
        }
    }
    
    private boolean verifyMessageRSASignatureTLS12(
        PublicKey peerPublicKey,
        byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException
    {
        // A TLS 1.2 signature starts with a hash byte and a signature algorithm byte; a 258-byte
        // input leaves a 256-byte signature after these two are dropped.
        int hashAlg = signature[0];
        int sigAlg =  signature[1];
        String hashMethod = hshkHandler.
            getHashTypesStr(hashAlg);
        String sigAlgStr = hshkHandler.
            getSigAlgStr(sigAlg);
        byte[] sign = new byte[signature.length - 2];
        System.arraycopy(signature, 2, sign, 0, signature.length-2);
        try
        {
            // The provider algorithm name joins the two strings, for example "SHA256" and "RSA"
            // give "SHA256withRSA".
            Signature sgn = (Signature)
                TLSSystem.getProviderManager().createObject("TLS", "SIG",
                        hashMethod + "with" + sigAlgStr, 0);
            sgn.initVerify(peerPublicKey);
            sgn.update(hshkHandler.getHandshakeMessages());
            return sgn.verify(sign);
        }
        catch (Exception e)
        {
            // Any failure here, such as an unknown algorithm name, counts as a failed verification
            // rather than an exception.
            return false;
        }
    }
    
    /**
     * Check if RSA is available and, for TLS 1.2, whether an RSA based
     * signature/hash algorithm is allowed
     * @return True if RSA signatures can be used, false otherwise
     */
    public boolean haveEnoughCrypto()
    {
        if (CipherSuiteSupport.isCryptoAlgAvail("RSA") == false)
        {
            return false;
        }
        ProtocolVersion protocolVersion =
            hshkHandler.getProtocolVersion();
        if (protocolVersion.isTLS12() == true)
        {
            String[] saha = hshkHandler.getSignatureHashAlgorithms();
            if (saha == null)
            {
                // With no configured list there is no restriction, so RSA counts as allowed.
                return true;
            }
            for (int i = 0; i < saha.length; i++)
            {
                // A substring match suffices: any entry naming an RSA signature enables it.
                if (saha[i].indexOf("withRSA") != -1)
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
