package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.TrustManager;
import com.zalmerix.net.ssl.impl.TrustManagerImpl;
import com.zalmerix.security.pkcs.pkcs1.PKCS1Padding;
import com.zalmerix.tls.DefaultExportKeyManager;
import com.zalmerix.tls.ExportKeyManager;
import com.zalmerix.tls.cert.BasicConstraintsPolicy;
import com.zalmerix.tls.cert.ExtendedTrustManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.util.SSLLog;
import com.trustpoint.asn.AsnException;
import com.trustpoint.asn.AsnInteger;
import com.trustpoint.pkix.ocsp.BasicOCSPResponse;
import com.trustpoint.pkix.ocsp.CertID;
import com.trustpoint.pkix.ocsp.CertStatus;
import com.trustpoint.pkix.ocsp.OCSPResponse;
import com.trustpoint.pkix.ocsp.SingleResponse;
import com.trustpoint.pkix.pkix1explicit.Certificate;
import com.trustpoint.pkix.pkix1explicit.PKIXGeneralizedTime;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

/**
 * <P>Utility class encapsulating certificate support code: trust checks of
 * certificate chains, OCSP status checks, key matching and export keys.</P>
 *
 */
public final class CertificateSupport {

    /** The user's trust Manager. */
    private TrustManager userTrustManager = new TrustManagerImpl();
    /** The trust manager used to verify certificate chains. */
    private GenericTrustManager trustManager = null;
    /** The certificate specific data structure for the user. */
    private Object certificateCallbackRef = null;
    /** The manager of export keys. */
    private ExportKeyManager exportKeyManager = null;
    /**
     * <CODE>true</CODE> if the server requests client authentication;
     * <CODE>false</CODE> if not.
     */
    private boolean wantClientAuth = false;

    /**
     * Constructs a CertificateSupport object that uses the provided
     * trust manager.
     *
     * @param tm The trust manager to use.
     */
    public CertificateSupport(GenericTrustManager tm) {
        // The trust manager is not checked for null; the basic constraints accessors and
        // validateCertificateChain call it directly.
        trustManager = tm;

        DefaultExportKeyManager defaultExportKeyManager
          = new DefaultExportKeyManager();
        // Key is valid only for current connection by default
        defaultExportKeyManager.setKeyLifetime(0);
        exportKeyManager = defaultExportKeyManager;
    }

    /**
     * Sets the trust manager whose callbacks decide whether certificates
     * are accepted.
     *
     * @param trustManager Importable trust manager interface.
     */
    public void setTrustManager(TrustManager trustManager) {
        userTrustManager = trustManager;
    }

    /**
     * Sets the certificate callback reference passed to the trust manager
     * callbacks when no other reference is given.
     */
    public void setCertificateCallbackRef(Object certificateCallbackRef) {
        this.certificateCallbackRef = certificateCallbackRef;
    }

    /**
     * Returns the BasicConstraintsPolicy currently in use.
     *
     * @return the BasicConstraintsPolicy in use.
     */
    public BasicConstraintsPolicy getBasicConstraintsPolicy() {
        return trustManager.getExtendedTrustManager().getBasicConstraintsPolicy();
    }

    /**
     * Sets the BasicConstraintsPolicy to use.
     *
     * @param policy The BasicConstraintsPolicy to use.
     */
    public void setBasicConstraintsPolicy(BasicConstraintsPolicy policy) {
        trustManager.getExtendedTrustManager().setBasicConstraintsPolicy(policy);
    }
    
    /**
     * Returns the ExportKeyManager currently in use.
     * @return the ExportKeyManager currently in use.
     */
    public ExportKeyManager getExportKeyManager() {
        return exportKeyManager;
    }

    /**
     * Sets the ExportKeyManager to use.
     * @param manager The ExportKeyManager to use.
     */
    public void setExportKeyManager(ExportKeyManager manager) {
        this.exportKeyManager = manager;
    }

    /**
     * Adds an export key to the default export key manager.
     *
     * @param kp the exportable key pair to be added
     */
    public void addRSAExportKey(KeyPair kp)
      throws NoSuchAlgorithmException, InvalidKeyException {
        // Keys can only be added to the built-in manager; once a custom ExportKeyManager has been
        // set, this throws IllegalStateException.
        if (!(exportKeyManager instanceof DefaultExportKeyManager)) {
          throw new IllegalStateException(
            "Cannot add export key after a custom ExportKeyManager is installed.");
        }
        DefaultExportKeyManager dkm = (DefaultExportKeyManager)exportKeyManager;

        if (kp == null)
            throw new InvalidKeyException("KeyPair is null");
        // A KeyPair whose public key is not RSA fails here with ClassCastException.
        int bitLength = ((RSAPublicKey)kp.getPublic()).getModulus().bitLength();
        // Export keys are limited to 1024 bits; for example a 1024-bit modulus is accepted and a
        // 1025-bit one is rejected.
        if (bitLength > 1024) {
		String errMsg = Resources.getMessage("83");
            throw new InvalidKeyException(errMsg);
		}	
        dkm.addExportKey("RSA", bitLength, kp);
    }

    /**
     * Selects the RSA export key to be used during the handshake.
     *
     * @param bitLength The ideal size of the key, in bits.
     * @return The appropriate export keypair to be plugged into the encrypted
     * key PDU.
     */
    public KeyPair getRSAExportKey(int bitLength) {
        KeyPair retval = null;

      // The same 1024-bit limit applies on lookup; a larger request throws instead of returning
      // null.
      if (bitLength > 1024)
        throw new IllegalArgumentException(Resources.getMessage("43"));
        try {
            retval = exportKeyManager.getExportKey("RSA", bitLength);
        } catch (NoSuchAlgorithmException exception) {
            // A missing RSA algorithm is logged and the method returns null, so callers must
            // handle a null key pair.
            SSLLog.log(3, this, exception);
        }
        return retval;
    }

    /**
     * Proves that a key pair belongs together by signing a fixed message with the private key and
     * checking it with the public key; failures inside the checks are wrapped as
     * KeyManagementException.
     */
    public final boolean CheckIfKeyMatch(PublicKey publicKey,
                                         PrivateKey privateKey)
        throws KeyManagementException {
        String hello = "Hello, Sample Java Toolkit developed by EXAMPLE";
        byte [] src = hello.getBytes();

        //support ECDSA
        byte[] seed = ("CT"+System.currentTimeMillis()).getBytes();

        Prng random = TLSSystem.getRandomNumberGenerator();

        try {
            String pubAlg = publicKey.getAlgorithm();
            String privAlg = privateKey.getAlgorithm();

            // The algorithm names are matched by substring, so RSA is tested before DSA and EC,
            // and the first match decides the branch.
            if (pubAlg.indexOf("RSA") >= 0) {
                if (!privAlg.equalsIgnoreCase("RSA")) {
                    SSLLog.log(1, this,
                               "Algorithms do not match: pub = " + pubAlg +
                               " priv = " + privAlg);
                    return false;
                }

                // This only probes that the RSA cipher exists; if it is missing, the keys are
                // reported as not matching rather than causing an error.
                try {
                      TLSSystem.getProviderManager().createObject(
                          "TLS", "Cipher", "RSA", 0);
                }
                catch (NoSuchAlgorithmException e) {
                    SSLLog.log(1, this,
                               "Cannot get RSA pkcs1 - so not going to check keys for match", e);
                    return false;
                }
                SSLLog.log(3, this, "Verifying keys.");

                Cipher sigCipher
                    = (Cipher) TLSSystem.getProviderManager().createObject(
                        "TLS", "Cipher", "RawRSA", 0);

                // Mode 1 encrypts with the private key, which signs the padded block; mode 2 below
                // decrypts with the public key to recover it.
                sigCipher.init(1, privateKey, random);

                // The modulus size is rounded up to whole bytes, so a 1023-bit modulus gives (1023
                // + 7) / 8 = 128 bytes.
                int modulusSize =
                    (((RSAPrivateKey)
                      privateKey).getModulus().bitLength() + 7) / 8;
                byte [] paddedSrc = PKCS1Padding.addPKCS1Padding(
                    modulusSize, src);
                byte[] sig = sigCipher.doFinal(paddedSrc, 0, paddedSrc.length);

                Cipher verifyCipher = (Cipher) TLSSystem.getProviderManager().createObject(
                    "TLS", "Cipher", "RawRSA", 0);

                verifyCipher.init(2, publicKey, random);

                byte [] decryptedSrcPad = verifyCipher.doFinal(sig, 0,
                    sig.length);
                byte [] decryptedSrc = PKCS1Padding.removePKCS1Padding(
                    decryptedSrcPad);

                // The recovered message must match the source byte for byte, including length, or
                // the keys are treated as not belonging together.
                if (src.length != decryptedSrc.length) {
                    SSLLog.log(1, this,
                            "Length of input != length of output.");
                    return false;
                }

                for (int i = 0; i < src.length; i++) {
                    if (src[i] != decryptedSrc[i]) {
                        SSLLog.log(1, this, "Bytes do not match.");
                        return false;
                    }
                }
                SSLLog.log(1, this, "Keys match");
                return true;
            }


            else if(pubAlg.indexOf("DSA") >= 0) {
                if (privAlg.indexOf("DSA") < 0)
                    return false;

                BigInteger pubG = ((DSAPublicKey) publicKey).getParams().getG();
                BigInteger pubP = ((DSAPublicKey) publicKey).getParams().getP();
                BigInteger pubQ = ((DSAPublicKey) publicKey).getParams().getQ();

                BigInteger privG = ((DSAPrivateKey) privateKey).getParams().getG();
                BigInteger privP = ((DSAPrivateKey) privateKey).getParams().getP();
                BigInteger privQ = ((DSAPrivateKey) privateKey).getParams().getQ();

                // The DSA domain parameters g, p and q must be equal before the sign and verify
                // check is worth running.
                if (!pubG.equals(privG))
                    return false;
                if (!pubP.equals(privP))
                    return false;
                if (!pubQ.equals(privQ))
                    return false;
                // When the DSA provider is not available, the method returns false instead of
                // reporting that it could not check.
                if(!CipherSuiteSupport.isCryptoAlgAvail("DSA"))
                    return false;

                /**
                 * Create signer for private key and update data
                 */
                Signature signer;
                signer = (Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", "DSA", 0);
                signer.initSign(privateKey, TLSSystem.getRandomNumberGenerator());

                signer.update(src);
                /**
                 * Sign the data
                 */
                byte[] sig = signer.sign();

                /**
                 * Create signer for public key and update data
                 */
                Signature dsa = (Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", "DSA", 0);
                dsa.initVerify(publicKey);

                dsa.update(src);

                if (!dsa.verify(sig)) {
                    return false;
                }
            }
            else if(pubAlg.indexOf("EC") >= 0) {
                if(privAlg.startsWith("EC")==false) 
                    return false;
                if(!CipherSuiteSupport.isCryptoAlgAvail("ECDSA")) 
                    return false;

                /* Compute SHA */
                MessageDigest md = (MessageDigest)TLSSystem.getProviderManager().createObject("TLS", "MD", "SHA1", 0);
                md.update(seed);
                md.update(src);

                byte [] sha = md.digest();

                /* Now sign and verify */
                /**
                 * Create signer for private key and update data
                 */
                Signature signer;
                signer = (Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", "ECDSA", 0);
                signer.initSign(privateKey, TLSSystem.getRandomNumberGenerator());
                signer.update(sha);

                /**
                 * Sign the data
                 */
                byte[] sig = signer.sign();

                /**
                 * Create signer for public key and update data
                 */
                Signature ecdsa = (Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", "ECDSA", 0);
                ecdsa.initVerify(publicKey);
                ecdsa.update(sha);

                if (ecdsa.verify(sig)) 
                    return true;
                else
                    return false;
            }
            else {
                // An algorithm not matched by any branch is rejected, and this exception is then
                // wrapped by the catch below.
                throw new KeyManagementException(Resources.getMessage("153"));
                // Certificate - key not found for the given algorithm
            }

            // Only reached for DSA keys that passed all the checks above
            return true;

        }
        catch (Exception e) {
            // Every failure, including class casts and provider errors, ends as a
            // KeyManagementException built from message key 3.
            SSLLog.log(3, this, e);
            throw new KeyManagementException(Resources.getMessage("3"));
            // Certificate - key error
        }
    }


    /**
     * Validates a client's certificate chain; the user trust manager's
     * callback decides whether it is accepted.
     *
     * @param chain The certificate chain to be validated.
     * @param cipherSuite The ciphersuite used for the current connection.
     * @param protocolVersion The protocol version used for the current
     * connection.
     * @param certificateCallbackRef The reference passed to the trust manager
     * callback; if <CODE>null</CODE>, the registered one is used.
     * @return true if the trust manager trusts the certificate, or if no
     * certificate was sent while client authentication is only requested.
     */
    public boolean isClientTrusted(X509Certificate [] chain,
            String cipherSuite,
            ProtocolVersion protocolVersion,
            Object certificateCallbackRef) {
        // true: the chain comes from a client
      if (!validateCertificateChain(true, chain, cipherSuite,
                protocolVersion, certificateCallbackRef)) {
            // Validation failed, but an empty or missing chain is still accepted when client
            // authentication is only wanted, not required.
            if ((chain == null || chain.length == 0) && wantClientAuth)
                return true; // client is not required to have a certificate
            else
                return false;
        }
        else {
            return true;
        }
    }

    /**
     * Validates a server's certificate chain; the user trust manager's
     * callback decides whether it is accepted.
     *
     * @param chain The certificate chain to be validated.
     * @param cipherSuite The ciphersuite used for the current connection.
     * @param protocolVersion The protocol version used for the current
     * connection.
     * @param certificateCallbackRef The reference passed to the trust manager
     * callback; if <CODE>null</CODE>, the registered one is used.
     * @return true if the trust manager trusts the certificate.
     */

    public boolean isServerTrusted(X509Certificate [] chain,
            String cipherSuite,
            ProtocolVersion protocolVersion,
            Object certificateCallbackRef) {
        // false: the chain comes from a server
        return validateCertificateChain(false, chain, cipherSuite,
            protocolVersion, certificateCallbackRef);
    }

    /**
     * Verifies a certificate chain and then asks the user trust manager
     * whether to accept it.
     *
     * @param isServerCheck <CODE>true</CODE> if the chain comes from a client;
     * <CODE>false</CODE> if it comes from a server.
     * @param certs The certificate chain to be validated.
     * @param cipherSuite The ciphersuite used for the current connection.
     * @param protocolVersion The protocol version used for the current
     * connection.
     * @param certificateCallbackRef The reference passed to the trust manager
     * callback; if <CODE>null</CODE>, the registered one is used.
     * @return true if the chain is accepted
     */
    private boolean validateCertificateChain(boolean isServerCheck,
            X509Certificate [] certs,
            String cipherSuite,
            ProtocolVersion protocolVersion,
            Object certificateCallbackRef) {


        // set some extended attributes here    
        ExtendedTrustManager etm = trustManager.getExtendedTrustManager();
        if (etm != null) {
	    etm.setBasicConstraintsBug(TLSSystem.getX509BasicConstraintBug());
	    etm.setProtocolVersion(protocolVersion);
        }

        // Only suite names that start with TLS_ and contain _WITH_ are accepted; the key exchange
        // name lies between them, so TLS_RSA_WITH_X gives RSA.
        if (!cipherSuite.startsWith("TLS_"))
            return false;
        int withIndex = cipherSuite.indexOf("_WITH_");
        if (withIndex == -1)
            return false;
        String keyExchangeName = cipherSuite.substring(4, withIndex);

        int validateError = trustManager.verifyChain(certs,
                keyExchangeName, isServerCheck);

        // -1 from verifyChain is a hard failure; any other value is an error bit mask that goes to
        // the user callback to decide.
        if (validateError == -1) {
		return false;
	}

       /*
        * pass certificateCallbackRef if provided as a param,
        * otherwise pass the one registered with this cert support obj
        *
        */
        Object useThis = certificateCallbackRef;
        if (useThis == null) {
            useThis = this.certificateCallbackRef;
        }

        // the application will be called to check whether the certs is
        // acceptable or not
        if (! userTrustManager.certificateCallback(certs, validateError,
                useThis)) {
            return false;
        }
        else {
            return true;
        }
    }


    /*
    ** Checks the OCSP responses against the server chain and lets the
    ** user trust manager decide on the result.
    */
    public boolean checkCertificateStatus(X509Certificate[] serverChain,
        OCSPResponse[] responses, boolean isMulti,
        int timeTolerance, int nextUpdateTolerance) {

        int validateError = 0;

        // With no responses the callback still decides, using the 0x20 bit for missing status.
        if (responses == null || responses.length == 0) {
            validateError |= 0x20;
            SSLLog.log(3, this, "Nothing to check, empty OCSP responses.");
            return userTrustManager.certificateStatusCallback(serverChain, responses, validateError);
        }

        // In multi mode every certificate except the root needs its own response; missing ones set
        // 0x20, but the check continues with the responses that exist.
        if (isMulti && (responses.length<serverChain.length-1)) {
            validateError |= 0x20;
            SSLLog.log(3, this, "Incomplete OCSP responses.");
        }

        // Response i is checked against certificate i, and certificate i+1 is its issuer, so the
        // last certificate is never checked.
        for (int i=0; i<responses.length && (i+1)<serverChain.length; i++) {
            // Check status only if the response is successful
            if (!responses[i].isSuccessful()) {
                SSLLog.log(3, this, "Unsuccessful response: ["+i+"]");
                validateError |= 0x80;
                continue;
            }

            // The helper adds bits to the running mask, or returns -1 when a certificate cannot be
            // decoded, which ends the whole check.
            validateError = checkCertificateStatus(serverChain[i], serverChain[i+1],
                               responses[i], timeTolerance, nextUpdateTolerance, validateError);
            if (validateError == -1) {
                SSLLog.log(3, this, "Failed to check status for certificate: ["+i+"]");
                return false;
            }
        }

        return userTrustManager.certificateStatusCallback(serverChain, responses, validateError);
    }

    /**
     * Adds OCSP problem bits to validateError: 0x40 bad signature, 0x800 serial mismatch, 0x400
     * outside the time window, 0x100 revoked, 0x200 unknown.
     */
    private int checkCertificateStatus(X509Certificate x509Cert,
        X509Certificate x509CaCert, OCSPResponse response,
        int timeTolerance, int nextUpdateTolerance, int validateError) {

        // 1) Retrieve and decode the certificate
        Certificate cert   = new Certificate(); // server cert to be accepted or not
        Certificate caCert = new Certificate(); // CA that signed the server cert
        try {
            cert.decode(x509Cert.getEncoded(), 1); // server cert
            caCert.decode(x509CaCert.getEncoded(), 1); // [i+1] is CA of [i]
        } catch (CertificateEncodingException cectexx) {
            // Fatal error: response is unusable
            SSLLog.log(3, this, "Failed to decode certificate", cectexx);
            return -1;
        } catch (AsnException asnexx) {
            // Fatal error: response is unusable
            SSLLog.log(3, this, "Failed to decode certificate", asnexx);
            return -1;
        }

        // 2) Verify the response signature with the CA certificate
        BasicOCSPResponse basicOCSPResponse = response.getBasicOCSPResponse();
        try {
            if (!basicOCSPResponse.verify( caCert )) {
                SSLLog.log(3, this, "Failed to verify response signature");
                validateError |= 0x40;
            }
        } catch (IOException ioex) {
            // response not usable but try to continue
            SSLLog.log(3, this, "Failed to verify response signature", ioex);
            validateError |= 0x40;
        }

        // Only the first SingleResponse is read; any others in the response are ignored.
        SingleResponse signleResponse = basicOCSPResponse.getResponses()[0];
        PKIXGeneralizedTime thisUpdate = signleResponse.getThisUpdate();
        PKIXGeneralizedTime nextUpdate = signleResponse.getNextUpdate();
        CertID certId = signleResponse.getCertId();
        BigInteger sn = ((AsnInteger)certId.getValue( 3 )).getBigInteger();

        // 3) Has same serial number as certificate in check
        if (!x509Cert.getSerialNumber().equals(sn)) {

            validateError |= 0x800;
        }

        long now = (new Date()).getTime();
        long thisUpdateTime = thisUpdate.getValue().getTime().getTime();
        // check the status validity window: thisUpdate must not be in the future
        if ( ((now + (timeTolerance*1000)) < thisUpdateTime) ) {
            validateError |= 0x400;
        }

        // if no real nextUpdate, create a virtual one here
        long nextUpdateTime = (nextUpdate != null) ?
                               nextUpdate.getValue().getTime().getTime() :
                               thisUpdateTime + (nextUpdateTolerance*1000);

        // nextUpdate must not be in the past
        if (now > (nextUpdateTime + (timeTolerance*1000)) ) {
            validateError |= 0x400;
        }

        // 4) Check status: revoked or unknown
        CertStatus certStatus = signleResponse.getCertStatus();

        if (certStatus.isRevoked()) {
            validateError |= 0x100;
        } else if (certStatus.isUnknown()) {
            validateError |= 0x200;
        }

        return validateError;
    }

    public KeyPair generateRSAExportKey(int keySize, SecureRandom random)
      throws NoSuchAlgorithmException {
        // Generation is delegated to the built-in manager only; with a custom manager installed,
        // this throws IllegalStateException.
        if (!(exportKeyManager instanceof DefaultExportKeyManager)) {
          throw new IllegalStateException(
            "Cannot generate export key after a custom ExportKeyManager is installed.");
        }
        DefaultExportKeyManager dkm = (DefaultExportKeyManager)exportKeyManager;

        return dkm.generateRSAExportKey(keySize, random);
    }

    /**
     * Sets whether or not client authentication is requested.
     *
     * @param aValue <CODE>true</CODE> if client authentication is requested;
     * <CODE>false</CODE> if not.
     */
    public void setWantClientAuth(boolean aValue) {
        wantClientAuth = aValue;
    }

    /**
     * Returns whether or not client authentication is requested.
     *
     * @return <CODE>true</CODE> if client authentication is requested;
     * <CODE>false</CODE> if not.
     */
    public boolean getWantClientAuth() {
        return wantClientAuth;
    }

    /**
     * Returns the GenericTrustManager kept by this object.
     * @return the GenericTrustManager kept by this object.
     */
    public GenericTrustManager getTrustManager() {
        return trustManager;
    }
} /* class CertificateSupport */
