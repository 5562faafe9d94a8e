/*
 * Runs one side of a TLS/SSL handshake and is the base that concrete key-exchange handlers extend.
 * processMessage and generateMessage map each handshake type number to a per-message hook, and
 * most hooks are empty or return null here. The shared work on certificates, certificate requests,
 * OCSP status, CertificateVerify and Finished is done here and stored in fields that later steps
 * read, so calls must follow handshake order. The peer's Certificate fills peerChain and peerCert,
 * ClientKeyExchange clones the MD5 and SHA digests, CertificateVerify checks against those clones,
 * and Finished insists on a CertificateVerify once needCertVerify is set. The signing and
 * verification helpers cover client random, server random and parameters: MD5 plus SHA-1 before
 * TLS 1.2, and a signature prefixed with algorithm numbers in TLS 1.2.
 */
package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.security.cert.internal.x509.PrincipalImpl;
import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.security.pkcs.pkcs1.PKCS1Padding;
import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.cert.OcspCacheManager;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.extension.TLSMaxFragmentLengthExtension;
import com.zalmerix.tls.extension.TLSStatusRequestExtension;
import com.zalmerix.tls.extension.TLSStatusRequestV2Extension;
import com.zalmerix.tls.extension.TLSSupportedEllipticCurvesExtension;
import com.zalmerix.tls.extension.TLSSupportedPointFormatsExtension;
import com.zalmerix.tls.extension.TLSTruncatedHmacExtension;
import com.zalmerix.tls.extension.ocsp.CertificateStatus;
import com.zalmerix.tls.extension.ocsp.CertificateStatusType;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.HandshakeTypes;
import com.zalmerix.tls.record.handshake.MessageCertificate;
import com.zalmerix.tls.record.handshake.MessageCertificateRequest;
import com.zalmerix.tls.record.handshake.MessageCertificateStatus;
import com.zalmerix.tls.record.handshake.MessageCertificateVerify;
import com.zalmerix.tls.record.handshake.MessageFinished;
import com.zalmerix.tls.record.handshake.MessageServerHelloDone;
import com.zalmerix.tls.util.SSLLog;
import com.trustpoint.asn.AsnException;
import com.trustpoint.pkix.ocsp.CertID;
import com.trustpoint.pkix.ocsp.OCSPResponse;
import com.trustpoint.pkix.ocsp.OCSPSimpleClient;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Subclasses supply the pre-master secret, the certificate suitability rule, and isKeFixed, which
 * decides whether getMyPublic and getMyPrivate return the certificate identity keys or a
 * separately set key pair.
 */
public abstract class KeHandlerBase
  implements KeHandler, HandshakeTypes, CryptoNames
{
  
  /**
   * Every method reads session, protocol and crypto settings through this handler, so it must not
   * be null.
   */
  protected KeHandlerBase(HandshakeHandler handler)
  {
    this.hshkHandler = handler;
  }
  
  public void processMessage(HandshakeMessage msg)
    throws KeException, IOException, HandshakeWouldBlockException
  {
    // The case values are TLS handshake type numbers; any type not listed here, including unknown
    // values, is ignored without error.
    switch (msg.getHandshakeType())
    {
    case 0: 
      processHelloRequest(msg);
      
      break;
    case 1: 
      processClientHello(msg);
      
      break;
    case 2: 
      processServerHello(msg);
      
      break;
    case 11: 
      processCertificate(msg);
      
      break;
    case 12: 
      processServerKeyExchange(msg);
      
      break;
    case 13: 
      processCertificateRequest(msg);
      
      break;
    case 14: 
      processServerHelloDone(msg);
      
      break;
    case 15: 
      processCertificateVerify(msg);
      
      break;
    case 16: 
      processClientKeyExchange(msg);
      
      break;
    case 22: 
      processCertificateStatus(msg);
      
      break;
    case 20: 
      processFinished(msg);
      
      break;
    }
  }
  
  /**
   * Checks the extensions the peer sent against what this side enabled on the handler, then
   * applies them; any mismatch ends in a KeException, which may stop processing partway through
   * the array.
   */
  public void processTLSExtension(TLSExtension[] tlsExt)
    throws KeException
  {
    this.hshkHandler.getProtocolNumbers();
    int[] pf = null;
    for (int i = 0; i < tlsExt.length; i++) {
      if ((tlsExt[i] instanceof TLSSupportedPointFormatsExtension)) {
        try
        {
          // Only the last point-formats extension in the array is kept; it is stored on the
          // handler after the loop.
          pf = ((TLSSupportedPointFormatsExtension)tlsExt[i]).getSupportedPointFormats();
        }
        catch (IllegalArgumentException iae)
        {
          SSLLog.log(3, this, iae);
          throw new KeException("Invalid protocol name : " + iae.getMessage());
        }
      }
      if ((tlsExt[i] instanceof TLSSupportedEllipticCurvesExtension))
      {
        try
        {
          int[] eccCurve = 
            ((TLSSupportedEllipticCurvesExtension)tlsExt[i]).getSupportedCurves();
          
          // With no local curve list, the peer's list is adopted as is; otherwise every peer curve
          // must be in the local list, e.g. local {1, 2} and peer {1} passes and narrows the
          // stored list to {1}, while peer {1, 3} throws.
          int[] myCurves = this.hshkHandler.getSupportedCurves();
          if (myCurves == null)
          {
            this.hshkHandler.setSupportedCurves(eccCurve);
          }
          else
          {
            for (int j = 0; j < eccCurve.length; j++)
            {
              boolean flag = false;
              for (int k = 0; k < myCurves.length; k++) {
                if (eccCurve[j] == myCurves[k]) {
                  flag = true;
                }
              }
              if (!flag) {
                // Caught just below and rethrown as KeException, so callers only ever see
                // KeException from this method.
                throw new IllegalArgumentException("Server send Elliptic Curves Extension with unsupported curve: " + 
                  eccCurve[j]);
              }
            }
            this.hshkHandler.setSupportedCurves(eccCurve);
          }
        }
        catch (IllegalArgumentException iae)
        {
          SSLLog.log(3, this, iae);
          throw new KeException(iae.getMessage());
        }
      } else if ((tlsExt[i] instanceof TLSMaxFragmentLengthExtension)) {
        int maxLength = ((TLSMaxFragmentLengthExtension)tlsExt[i]).getMaxFragmentLength();
        // The echoed length must be positive and equal to the locally requested length; a local
        // value of 0 means none was requested, which produces the "unsupported" message instead of
        // "invalid".
        if ((maxLength <= 0) || (maxLength != this.hshkHandler.getMaxFragmentLength())) {
          if (this.hshkHandler.getMaxFragmentLength() == 0) {
            throw new KeException("unsupported extension: Max Fragment Length extension");
          }
          throw new KeException("Invalid MaxFragmentLength : " + maxLength);
        }
        this.hshkHandler.handleMaxFragmentLengthExtension(maxLength);
      } else if ((tlsExt[i] instanceof TLSTruncatedHmacExtension)) {
        // Truncated HMAC and both status request variants are accepted only when enabled locally;
        // receiving one that this side did not request aborts the handshake.
        if (!this.hshkHandler.getTruncatedHmac()) {
          throw new KeException("unsupported extension: Truncated HMAC extension");
        }
        this.hshkHandler.setTruncatedHmac(true);
        this.hshkHandler.handleTruncatedHmacExtension();
      } else if ((tlsExt[i] instanceof TLSStatusRequestExtension)) {
        if (!this.hshkHandler.getStatusRequest()) {
          throw new KeException("unsupported extension: Status Request extension");
        }
        
        this.hshkHandler.handleStatusRequestExtension();
      } else if ((tlsExt[i] instanceof TLSStatusRequestV2Extension)) {
        if (!this.hshkHandler.getStatusRequestV2()) {
          throw new KeException("unsupported extension: Status Request V2 extension");
        }
        
        this.hshkHandler.handleStatusRequestV2Extension();
      }
    }
    if (pf != null) {
      this.hshkHandler.setPeerPointFormats(pf);
    }
    // Read again after the extensions are handled, so later steps use the handler's current
    // compression preference.
    this.preferCompressed = this.hshkHandler.getPreferCompressed();
  }
  
  /**
   * Empty hook; subclasses that handle this message override it, as with the other empty process
   * and generate hooks.
   */
  public void processHelloRequest(HandshakeMessage msg)
    throws KeException
  {}
  
  public void processClientHello(HandshakeMessage msg)
    throws KeException
  {}
  
  public void processServerHello(HandshakeMessage msg)
    throws KeException
  {}
  
  /**
   * Stores the peer chain and checks trust through CertificateSupport, using the pending suite's
   * description, the protocol version and the connection's certificate callback.
   */
  public void processCertificate(HandshakeMessage msg)
    throws KeException
  {
    MessageCertificate cert = (MessageCertificate)msg;
    
    this.peerChain = cert.getCertificateChain();
    // An empty chain leaves peerCert, peerIdentity and peerPublic as they were, which are null
    // unless set earlier.
    if (this.peerChain.length > 0)
    {
      this.peerCert = this.peerChain[0];
      this.peerPublic = (this.peerIdentity = this.peerCert.getPublicKey());
    }
    // Client side: the chain is the server's; if isServerTrusted rejects it, the exception carries
    // code 42, and if it passes, both the trust manager's verified chain and the raw chain go to
    // the pending session.
    if (this.hshkHandler.isClient())
    {
      CertificateSupport certsupp = this.hshkHandler.getCertificateSupport();
      if (!certsupp.isServerTrusted(cert.getCertificateChain(), this.hshkHandler
        .getPendingCipherSuite().getDescription(), 
        this.hshkHandler.getProtocolVersion(), this.hshkHandler
        .getConnectionImpl().getCertificateCallbackRef())) {
        throw new KeException("Certificate verification failed", 42);
      }
      this.hshkHandler.getPendingSession().setVerifiedPeerCertChain(certsupp
        .getTrustManager().getVerifiedChain());
      this.hshkHandler.getPendingSession().setPeerCertChain(cert.getCertificateChain());
      // read by the export RSA check in TlsState and by the ECDH/ECMQV curve lookups
      this.hshkHandler.SetServerCertificate(this.peerCert);
      // With server gated crypto on, an SGC chain of type 1 or 2 replaces the handler's flags with
      // {true, false}, unless the second flag is already true.
      if (this.hshkHandler.getConnectionImpl().getServerGatedCrypto())
      {
        ServerGatedCryptoCert sgcCert = new ServerGatedCryptoCert(cert.getCertificateChain());
        int sgcType = sgcCert.getSGCCertificateType(this.hshkHandler.getTLSSystem().checkSGCPublicKey());
        if (((sgcType == 1) || (sgcType == 2)) && 
          (!this.hshkHandler.getSGCFlags()[1]))
        {
          boolean[] flags = new boolean[2];
          
          flags[0] = true;
          flags[1] = false;
          this.hshkHandler.setSGCFlags(flags);
        }
      }
    }
    else
    {
      // Server side: the chain is the client's; a rejected empty chain fails with code 40 and a
      // rejected non-empty chain with code 42.
      CertificateSupport certsupp = this.hshkHandler.getCertificateSupport();
      if (!certsupp.isClientTrusted(this.peerChain, this.hshkHandler
        .getPendingCipherSuite().getDescription(), this.hshkHandler
        .getProtocolVersion(), this.hshkHandler
        .getConnectionImpl().getCertificateCallbackRef())) {
        throw new KeException("Client certificate verification failed", this.peerChain.length == 0 ? 40 : 42);
      }
      this.hshkHandler.getPendingSession().setPeerCertChain(cert.getCertificateChain());
      // read back by the CertificateVerify parser and the ECDH client-auth checks
      this.hshkHandler.setClientCertChain(this.peerChain);
      // Without a client certificate there is nothing to verify, so processFinished must not
      // demand a CertificateVerify.
      if (this.peerCert == null) {
        needCertVerify = false;
      }
    }
  }
  
  public void processCertificateStatus(HandshakeMessage msg)
    throws KeException
  {
    // CertificateStatus is valid only after this side enabled a status request, V1 or V2;
    // otherwise it fails with code 10.
    if ((!this.hshkHandler.getStatusRequest()) && (!this.hshkHandler.getStatusRequestV2())) {
      throw new KeException("Unexpected certificate status", 10);
    }
    
    MessageCertificateStatus cs = (MessageCertificateStatus)msg;
    OCSPResponse[] responses = cs.getCertificateStatus().getOcspResponses();
    // Responses are only stored here; processServerHelloDone checks them against the server chain.
    this.hshkHandler.getPendingSession().setOcspResponses(responses);
  }
  
  public void processServerKeyExchange(HandshakeMessage msg)
    throws KeException
  {}
  
  public void processCertificateRequest(HandshakeMessage msg)
    throws KeException
  {
    MessageCertificateRequest cr = (MessageCertificateRequest)msg;
    this.hshkHandler.setClientCertSignatureTypes(cr.getSignatureTypes());
    this.hshkHandler.setClientCertDistinguishedNames(cr
      .getDistinguishedNames());
    byte[] sigTypes = cr.getSignatureTypes();
    Principal[] issuers = cr.getDistinguishedNames();
    // Set before either early return, so generateCertificate still sends a Certificate message
    // (with the handler's client chain, possibly none) even when no key is chosen here.
    this.certificateRequested = true;
    if (sigTypes == null) {
      return;
    }
    // For SSL 2.0, SSL 3.0 and TLS 1.0, a request with no issuer names gets no key chosen unless
    // TLSSystem accepts empty requests; only a log note is written.
    if ((issuers == null) && (!TLSSystem.getAcceptEmptyCertRequest()) && ((this.hshkHandler.getProtocolVersion().isSSL20()) || (this.hshkHandler.getProtocolVersion().isSSL30()) || (this.hshkHandler.getProtocolVersion().isTLS10())))
    {

      if (this.hshkHandler.getConnectionImpl().willLog(1, this)) {
        this.hshkHandler
          .getConnectionImpl()
          .log(1, this, 
          "Alert: Empty certificate request message received and an empty certificate message (or NO_CERTIFICATE alert for ssl3) will be sent. \n--To avoid this alert by sending any available certificate: use TLSContext.setAcceptEmptyCertRequest(true)");
      }
      
      return;
    }
    // Tries the requested certificate types in order and stops at the first whose key-manager
    // alias yields a chain that passes both suitability checks; if none does, clientAuth stays
    // null and no CertificateVerify is produced.
    for (int i = 0; i < sigTypes.length; i++)
    {
      ClientAuth auth;
      try
      {
        // The byte is masked to an unsigned value, so a type byte of -1 is looked up as 255.
        auth = ClientAuthBase.getClientAuth(
        
          sigTypes[i] & 0xFF, this.hshkHandler);
      }
      catch (KeException e)
      {
        // Unknown authentication types are skipped; any other lookup failure aborts the handshake.
        if (e.getMessage().startsWith(
          "Unknown client authentication type"))
        {
          continue;
        }
        throw e;
      }
      int keType = this.hshkHandler.getPendingCipherSuite()
        .getKeyAgreementAlgorithm();
      if (auth.isKESuitable(keType))
      {
        String certAlg = auth.getPublicKeyAlgorithm();
        
        String curve = this.hshkHandler.getServerCertificateCurve();
        // The key-manager query names the server certificate's curve only for fixed-ECDH
        // authentication, or for key agreement type 13, and only when that curve is known;
        // otherwise EC-named types get the full supported-curve list and the peer point formats.
        if (((auth.getName().indexOf("_FIXED_ECDH") < 0) && 
          (keType != 13)) || 
        
          (curve == null))
        {
          if (auth.getName().indexOf("EC") >= 0) {
            certAlg = 
              certAlg + ";" + this.hshkHandler.getSupportedCurvesStr() + "pointformat:" + this.hshkHandler.getPeerPointFormatStr();
          }
        }
        else {
          certAlg = certAlg + "; curve=" + curve + "pointformat:" + this.hshkHandler.getPeerPointFormatStr();
        }
        if (this.hshkHandler.getProtocolVersion().isTLS12())
        {
          String[] saha = this.hshkHandler.getPeerSignatureHashAlgorithms();
          String ciphersuite = this.hshkHandler.getPendingCipherSuite().getDescription();
          // If the context policy names a hash for this suite, the TLS 1.2 list is cut to that
          // single entry when the peer offered it, or to nothing when it did not; e.g. policy
          // "SHA256withRSA" with peer {"SHA1withRSA", "SHA256withRSA"} gives " saha
          // SHA256withRSA".
          String policyHash = this.hshkHandler.getContextPolicy().getHash(ciphersuite);
          boolean validHash = false;
          if (policyHash != null) {
            for (int j = 0; j < saha.length; j++) {
              if (policyHash.equalsIgnoreCase(saha[j]))
              {
                validHash = true;
                saha = new String[] { policyHash };
                break;
              }
            }
            if (!validHash) {
              saha = new String[0];
            }
          }
          String sahaStr = " saha";
          for (int j = 0; j < saha.length; j++) {
            sahaStr = sahaStr + " " + saha[j];
          }
          certAlg = certAlg + sahaStr;
        }
        GenericKeyManager km = this.hshkHandler.getKeyManager();
        
        String alias = km.chooseClientAlias(new String[] { certAlg }, issuers, null);
        
        // The alias is recorded on every attempt, so after a loop with no match the handler holds
        // the last result, which may be null.
        this.hshkHandler.setClientAlias(alias);
        if (alias != null)
        {
          X509Certificate[] chain = km.getCertificateChain(alias);
          // The chain is used when the authentication mode accepts its leaf for this protocol and
          // either that mode requires explicit verification or the subclass's isCertSuitable
          // accepts the leaf.
          if ((auth.isCertSuitable(chain[0], this.hshkHandler.getProtocolVersion())) && (
            (auth.isExplicitVerifyRequired()) || 
            (isCertSuitable(chain[0]))))
          {
            // These fields are read later by generateCertificateVerify and, for fixed key
            // exchanges, by getMyPublic and getMyPrivate.
            this.clientAuth = auth;
            this.hshkHandler.setClientCertChain(chain);
            this.hshkHandler.getPendingSession().setLocalCertChain(chain);
            this.myChain = chain;
            this.myIdentityPrivate = km.getPrivateKey(alias);
            this.myIdentityPublic = this.myChain[0].getPublicKey();
            
            return;
          }
        }
      }
    }
  }
  
  public void processServerHelloDone(HandshakeMessage msg)
    throws KeException
  {
    // Client-side OCSP check, run when the server's flight ends, by which point its Certificate
    // chain and any CertificateStatus responses are on the pending session.
    if ((this.hshkHandler.getStatusRequest()) || (this.hshkHandler.getStatusRequestV2()))
    {
      X509Certificate[] serverChain = this.hshkHandler.getPendingSession().getVerifiedPeerCertChain();
      if (serverChain == null)
      {
        // Falls back to the raw peer chain when no verified chain was stored.
        serverChain = (X509Certificate[])
          this.hshkHandler.getPendingSession().getPeerCertificates();
        
        SSLLog.log(3, this, "Empty verified server certificate chain, use original server chain, size=" + serverChain.length);
      }
      else {
        SSLLog.log(3, this, "Verified server certificate chain size:" + serverChain.length);
      }
      OCSPResponse[] responses = 
        this.hshkHandler.getPendingSession().getOcspResponses();
      CertificateSupport certsupp = this.hshkHandler.getCertificateSupport();
      
      this.hshkHandler.getTLSSystem();int timeTolerance = TLSSystem.getOcspResponderTimeTolerance();
      this.hshkHandler.getTLSSystem();int nestUpdateTolerance = TLSSystem.getOcspNextUpdateTolerance();
      // The tolerances from TLSSystem widen the accepted window for the responder time and
      // next-update values; a failed check aborts with code 113.
      if (!certsupp.checkCertificateStatus(serverChain, responses, this.hshkHandler
        .getStatusRequestV2(), timeTolerance, nestUpdateTolerance)) {
        throw new KeException("Certificate status failure", 113);
      }
      SSLLog.log(3, this, "Server certificate status verified");
    }
  }
  
  public void processCertificateVerify(HandshakeMessage msg)
    throws KeException
  {
    // Recorded first, so processFinished sees that a CertificateVerify arrived once needCertVerify
    // is set.
    this.hadCertVerify = true;
    if (this.clientAuth == null) {
      // When processCertificateRequest chose no mode, the mode is derived from the peer
      // certificate's key algorithm and signature algorithm, which requires processCertificate to
      // have set peerCert.
      this.clientAuth = ClientAuthBase.getClientAuth(this.peerCert.getPublicKey().getAlgorithm(), this.peerCert
        .getSigAlgName(), false, this.hshkHandler);
    }
    if (this.clientAuth == null) {
      throw new KeException(
        "Could not find client authentication mode for " + this.peerCert.getPublicKey().getAlgorithm() + " public key, " + this.peerCert
        .getSigAlgName() + " signature and needCertVerify = true");
    }
    // Checks against the digest clones taken in processClientKeyExchange, not against the
    // handler's live digests.
    this.clientAuth.processCertificateVerify((MessageCertificateVerify)msg, this.peerIdentity, new MessageDigest[] {
      this.md5, this.sha });
  }
  
  public void processClientKeyExchange(HandshakeMessage msg)
    throws KeException, IOException, HandshakeWouldBlockException
  {
    try
    {
      // Clones are taken only when a peer chain arrived, since only then can a CertificateVerify
      // follow; a failed clone is swallowed and leaves md5 and sha unchanged.
      if (this.peerChain != null)
      {
        this.md5 = this.hshkHandler.getMD5Clone();
        this.sha = this.hshkHandler.getSHAClone();
      }
    }
    catch (CloneNotSupportedException e) {}
  }
  
  public void processFinished(HandshakeMessage msg)
    throws KeException
  {
    // Finished needs a prior ChangeCipherSpec and, when replacePeerPublic set needCertVerify, a
    // prior CertificateVerify; both failures use code 10.
    if (!this.hshkHandler.getHandleChangeCipherSpec()) {
      throw new KeException("Did not receive Change Cipher Spec message", 10);
    }
    if ((this.needCertVerify) && (!this.hadCertVerify)) {
      throw new KeException("Did not receive Certificate Verify message", 10);
    }
  }
  
  public HandshakeMessage generateMessage(int messageType)
    throws KeException, IOException, HandshakeWouldBlockException
  {
    // Refreshed before any generator runs; unknown message types fall through and return null, as
    // do hooks that a subclass does not override.
    this.preferCompressed = this.hshkHandler.getPreferCompressed();
    switch (messageType)
    {
    case 0: 
      return generateHelloRequest();
    case 1: 
      return generateClientHello();
    case 2: 
      return generateServerHello();
    case 11: 
      return generateCertificate();
    case 12: 
      return generateServerKeyExchange();
    case 13: 
      return generateCertificateRequest();
    case 14: 
      return generateServerHelloDone();
    case 15: 
      return generateCertificateVerify();
    case 16: 
      return generateClientKeyExchange();
    case 22: 
      return generateCertificateStatus();
    case 20: 
      return generateFinished();
    }
    return null;
  }
  
  public HandshakeMessage generateHelloRequest()
    throws KeException
  {
    return null;
  }
  
  public HandshakeMessage generateClientHello()
    throws KeException
  {
    return null;
  }
  
  public HandshakeMessage generateServerHello()
    throws KeException
  {
    return null;
  }
  
  public HandshakeMessage generateCertificate()
    throws KeException
  {
    if (this.hshkHandler.isClient())
    {
      // The client sends a Certificate only after processCertificateRequest saw a request.
      if (!this.certificateRequested) {
        return null;
      }
      // With no chain, SSL 3.0 sends a warning alert instead of a message; other versions send a
      // Certificate message carrying the handler's null chain.
      if ((this.hshkHandler.getClientCertChain() == null) && 
        (this.hshkHandler.getProtocolVersion().equals(ProtocolVersions.SSL30)))
      {
        // SSL 3.0 signals a missing client certificate with a warning alert
        try
        {
          this.hshkHandler.fireAlert(1, 41, "TLSState Warning Message: 41");
          
          return null;
        }
        catch (IOException e)
        {
          SSLLog.log(3, this, e);
          throw new KeException("No Certificate Alert");
        }
        catch (HandshakeWouldBlockException e)
        {
          SSLLog.log(3, this, e);
          throw new KeException("No Certificate Alert");
        }
      }
      return new MessageCertificate(this.hshkHandler, this.hshkHandler
        .getClientCertChain());
    }
    // Server side: builds the key-manager query from the suite's certificate type; anonymous
    // suites send no certificate.
    String certType = this.hshkHandler.getPendingCipherSuite().getCertificateType();
    String[] saha = this.hshkHandler.getPeerSignatureHashAlgorithms();
    if (certType.equalsIgnoreCase("Anonymous")) {
      return null;
    }
    // EC and HYBRID types append the supported curves and peer point formats, as in
    // processCertificateRequest, but only when a curve list exists.
    if (((certType.indexOf("EC") >= 0) || (certType.indexOf("HYBRID") >= 0)) && (this.hshkHandler.getSupportedCurvesStr() != null)) {
      certType = certType + ";" + this.hshkHandler.getSupportedCurvesStr() + "pointformat:" + this.hshkHandler.getPeerPointFormatStr();
    }
    String sahaStr;
    // With no peer list the default is SHA-1 with the certificate type, e.g. certType "RSA" gives
    // " saha SHA1withRSA"; before TLS 1.2 the whole suffix is dropped.
    if ((saha == null) || (saha.length == 0)) {
      sahaStr = " saha SHA1with" + certType;
    } else {
      sahaStr = " saha";
      for (int i = 0; i < saha.length; i++) {
        sahaStr = sahaStr + " " + saha[i];
      }
    }
    if (!this.hshkHandler.getProtocolVersion().isTLS12()) {
      sahaStr = "";
    }
    certType = certType + sahaStr;
    
    GenericKeyManager km = this.hshkHandler.getKeyManager();
    

    String alias = km.chooseServerAlias(certType, null, null);
    this.myChain = km.getCertificateChain(alias);
    this.hshkHandler.getPendingSession().setLocalCertChain(this.myChain);
    // A missing or empty chain aborts, since no key fits the negotiated suite and curves.
    if ((this.myChain == null) || (this.myChain.length == 0)) {
      throw new KeException("Server does not have a proper certificate for the cipher suite and/or curves supported");
    }
    this.myIdentityPrivate = km.getPrivateKey(alias);
    this.myIdentityPublic = this.myChain[0].getPublicKey();
    // Recording the server certificate makes getServerCertificateCurve available, which the ECDH
    // and ECMQV branch below relies on.
    this.hshkHandler.SetServerCertificate(this.myChain[0]);
    if ((this.hshkHandler.getPendingCipherSuite().getDescription().indexOf("_ECDH_") != -1) || 
      (this.hshkHandler.getPendingCipherSuite().getDescription().indexOf("_ECMQV_") != -1)) {
      this.hshkHandler.setECDHcurve(this.hshkHandler.getServerCertificateCurve());
    }
    HandshakeMessage serverCertificate = new MessageCertificate(this.hshkHandler, this.myChain);
    
    return serverCertificate;
  }
  
  public HandshakeMessage generateCertificateStatus()
    throws KeException
  {
    // Returning null here means no CertificateStatus is sent, which also happens on every failure
    // path below.
    if ((!this.hshkHandler.getStatusRequest()) && (!this.hshkHandler.getStatusRequestV2())) {
      return null;
    }
    X509Certificate[] serverCerts = 
      (X509Certificate[])this.hshkHandler.getPendingSession().getLocalCertificates();
    OcspCacheManager ocspCacheManager = OcspCacheManager.getInstance();
    
    // V2 asks for one response per certificate, each paired with the next certificate as its
    // issuer: the cache first, then a live query whose successful answer is cached.
    if (this.hshkHandler.getStatusRequestV2())
    {
      Vector responses = new Vector();
      // The loop stops at the first failed or unsuccessful query and keeps what was gathered; e.g.
      // a chain of 3 gives at most 2 responses, and a failure on the second certificate leaves 1.
      for (int i = 0; i < serverCerts.length - 1; i++)
      {
        X509Certificate cert = serverCerts[i];
        X509Certificate caCert = serverCerts[(i + 1)];
        CertID certId = ocspCacheManager.certsToCertID(cert, caCert);
        OCSPResponse ocspResponse = ocspCacheManager.getResponse(certId);
        if (ocspResponse != null)
        {
          responses.add(ocspResponse);
        }
        else
        {
          OCSPSimpleClient soc = new OCSPSimpleClient(cert, caCert);
          try
          {
            OCSPResponse response = soc.sendRequest();
            if (!response.isSuccessful()) {
              break;
            }
            responses.add(response);
            ocspCacheManager.saveResponse(certId, response);
          }
          catch (AsnException e)
          {
            SSLLog.log(3, this, "Failed to get OCSP response", e);
            break;
          }
          catch (IOException e)
          {
            SSLLog.log(3, this, "Failed to get OCSP response", e);
            break;
          }
        }
      }
      OCSPResponse[] ocspResponses = new OCSPResponse[responses.size()];
      responses.copyInto(ocspResponses);
      if (ocspResponses.length == 0) {
        return null;
      }
      // Type 2 carries the per-certificate list.
      CertificateStatus cs = new CertificateStatus(new CertificateStatusType(2), ocspResponses);
      return new MessageCertificateStatus(this.hshkHandler, cs);
    }
    // V1 covers only the leaf, so its issuer must be the second chain entry; a one-certificate
    // chain sends nothing.
    if (serverCerts.length < 2) {
      return null;
    }
    X509Certificate cert = serverCerts[0];
    X509Certificate caCert = serverCerts[1];
    CertID certId = ocspCacheManager.certsToCertID(cert, caCert);
    OCSPResponse response = ocspCacheManager.getResponse(certId);
    // On a cache miss a live query is made; ASN.1 and I/O failures are only logged and lead to no
    // message.
    if (response == null)
    {
      OCSPSimpleClient soc = new OCSPSimpleClient(serverCerts[0], serverCerts[1]);
      try
      {
        response = soc.sendRequest();
        ocspCacheManager.saveResponse(certId, response);
      }
      catch (AsnException e)
      {
        SSLLog.log(3, this, "Failed to get OCSP response", e);
      }
      catch (IOException e)
      {
        SSLLog.log(3, this, "Failed to get OCSP response", e);
      }
    }
    // Only a successful response is sent, as a single-response status of type 1.
    if ((response == null) || (!response.isSuccessful())) {
      return null;
    }
    CertificateStatus cs = new CertificateStatus(new CertificateStatusType(1), new OCSPResponse[] { response });
    return new MessageCertificateStatus(this.hshkHandler, cs);
  }
  
  public HandshakeMessage generateServerKeyExchange()
    throws KeException
  {
    return null;
  }
  
  public HandshakeMessage generateCertificateRequest()
    throws KeException, IOException, HandshakeWouldBlockException
  {
    // A CertificateRequest is produced only when client authentication is required.
    if (this.hshkHandler.getNeedClientAuth())
    {
      int ka = this.hshkHandler.getPendingCipherSuite()
        .getKeyAgreementAlgorithm();
      int count = 0;
      
      ClientAuth[] supportedAuth = 
        ClientAuthBase.getSupportedAuth(this.hshkHandler);
      if (supportedAuth == null) {
        throw new KeException("None of client authentication method is supported.");
      }
      byte[] temp = new byte[supportedAuth.length];
      // Offers only modes that have enough crypto and fit the suite's key agreement; e.g. with 3
      // supported modes where only the second qualifies, ct holds just that mode's number.
      for (int i = 0; i < supportedAuth.length; i++) {
        if ((supportedAuth[i].haveEnoughCrypto()) && 
          (supportedAuth[i].isKESuitable(ka))) {
          temp[(count++)] = ((byte)supportedAuth[i].getNumber());
        }
      }
      // If none qualify, the first supported mode is offered anyway, so the type list sent is
      // never empty.
      if (count == 0) {
        temp[(count++)] = ((byte)supportedAuth[0].getNumber());
      }
      byte[] ct = new byte[count];
      System.arraycopy(temp, 0, ct, 0, count);
      
      // The requested CA names are the subject names of the trust manager's accepted issuers; a
      // null list gives an empty names array.
      X509Certificate[] trusted = X509V3CertImpl.convertCertificates(this.hshkHandler
        .getTrustManager().getAcceptedIssuers());
      ArrayList principals = new ArrayList();
      for (int i = 0; (trusted != null) && (i < trusted.length); i++) {
        principals.add(trusted[i].getSubjectDN());
      }
      PrincipalImpl[] pi = new PrincipalImpl[principals.size()];
      principals.toArray(pi);
      
      TLSExtension shtExt = null;
      
      ProtocolNumbers pn = this.hshkHandler.getProtocolNumbers();
      // TLS 1.2 requests also carry the local signature/hash algorithms extension, when the
      // protocol table resolves one.
      if (this.hshkHandler.getProtocolVersion().isTLS12())
      {
        shtExt = TLSExtension.getInstance(pn, 
          (int)pn.getProtocolNumber("TLS12", 
          "TLSExt", "SignatureHashAlgorithms"));
        if (shtExt != null) {
          shtExt.init(this.hshkHandler.getSignatureHashAlgorithms());
        }
      }
      return new MessageCertificateRequest(this.hshkHandler, pi, ct, shtExt);
    }
    return null;
  }
  
  public HandshakeMessage generateServerHelloDone()
    throws KeException
  {
    return new MessageServerHelloDone(this.hshkHandler);
  }
  
  public HandshakeMessage generateCertificateVerify()
    throws KeException
  {
    // Null when processCertificateRequest chose no key, so the client sends no CertificateVerify.
    if (this.clientAuth == null) {
      return null;
    }
    HandshakeMessage result = this.clientAuth.generateCertificateVerify();
    return result;
  }
  
  public HandshakeMessage generateClientKeyExchange()
    throws KeException
  {
    return null;
  }
  
  public HandshakeMessage generateFinished()
    throws KeException
  {
    try
    {
      // The verify data depends on which side is sending; any failure, checked or not, becomes a
      // KeException.
      return new MessageFinished(this.hshkHandler, this.hshkHandler.getVerifyData(this.hshkHandler.isClient()));
    }
    catch (Throwable e)
    {
      SSLLog.log(3, this, e);
      throw new KeException("Couldn't create a FINISHED message");
    }
  }
  
  /**
   * No-op here; side and client-auth settings are read from the handler instead.
   */
  public void setSide(int side) {}
  
  public void setClientAuth(boolean on) {}
  
  public abstract byte[] generatePreMasterSecret()
    throws KeException;
  
  public abstract boolean isCertSuitable(X509Certificate cert)
    throws KeException;
  
  /**
   * Changes the key used for signature checks. On a server that requires client authentication and
   * received a client certificate, it also makes a CertificateVerify mandatory unless "ECMQV"
   * appears after the first character of the suite description.
   */
  protected void replacePeerPublic(PublicKey newKey)
  {
    this.peerPublic = newKey;
    if ((!this.hshkHandler.isClient()) && (this.hshkHandler.getNeedClientAuth()) && 
      (this.peerCert != null) && 
      (this.hshkHandler.getPendingCipherSuite().getDescription().indexOf("ECMQV") <= 0)) {
      this.needCertVerify = true;
    }
  }
  
  /**
   * Changes the peer key without touching needCertVerify.
   */
  protected void replacePeerPublicSecure(PublicKey newKey)
  {
    this.peerPublic = newKey;
  }
  
  protected PublicKey getPeerPublic()
  {
    return this.peerPublic;
  }
  
  /**
   * Read-and-clear: returns the pending warning once, after which it reports -1 until
   * setNextWarning is called again.
   */
  public int getNextWarning()
  {
    int result = this.nextWarning;
    this.nextWarning = -1;
    return result;
  }
  
  protected void setNextWarning(int warning)
  {
    this.nextWarning = warning;
  }
  
  /**
   * Names for logging; covers the types in processMessage except 22, which returns "UNKNOWN".
   */
  public static String getTlsMessageName(int msg)
  {
    switch (msg)
    {
    case 0: 
      return "HELLO_REQUEST";
    case 1: 
      return "CLIENT_HELLO";
    case 2: 
      return "SERVER_HELLO";
    case 11: 
      return "CERTIFICATE";
    case 12: 
      return "SERVER_KEY_EXCHANGE";
    case 13: 
      return "CERTIFICATE_REQUEST";
    case 14: 
      return "SERVER_HELLO_DONE";
    case 15: 
      return "CERTIFICATE_VERIFY";
    case 16: 
      return "CLIENT_KEY_EXCHANGE";
    case 20: 
      return "FINISHED";
    }
    return "UNKNOWN";
  }
  
  /**
   * Sets the certificate identity key pair, which getMyPublic and getMyPrivate return for fixed
   * key exchanges.
   */
  protected void setIdentity(KeyPair kp)
  {
    this.myIdentityPublic = kp.getPublic();
    this.myIdentityPrivate = kp.getPrivate();
  }
  
  /**
   * Sets the separate key pair returned for key exchanges that are not fixed.
   */
  protected void setMyKeyPair(KeyPair kp)
  {
    this.myPublic = kp.getPublic();
    this.myPrivate = kp.getPrivate();
  }
  
  public abstract boolean isKeFixed();
  
  /**
   * Returns the identity key for fixed exchanges and otherwise the pair from setMyKeyPair, which
   * is null if that was never called.
   */
  protected PublicKey getMyPublic()
  {
    if (isKeFixed()) {
      return this.myIdentityPublic;
    }
    return this.myPublic;
  }
  
  public PrivateKey getMyPrivate()
  {
    if (isKeFixed()) {
      return this.myIdentityPrivate;
    }
    return this.myPrivate;
  }
  
  /**
   * The input order of client random, server random, then message must match what the peer hashes,
   * or the signatures will not match.
   */
  protected byte[] hashRandomAndParams(String hashAlgorithm, byte[] message)
    throws NoSuchAlgorithmException
  {
    MessageDigest md = 
      (MessageDigest)TLSSystem.getProviderManager().createObject(
      "TLS", "MD", hashAlgorithm, 0);
    md.update(this.hshkHandler.getClientRandom());
    md.update(this.hshkHandler.getServerRandom());
    
    md.update(message);
    return md.digest();
  }
  
  protected boolean verifyMessageRSASignature(byte[] message, byte[] signature)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    if (this.hshkHandler.getProtocolVersion().isTLS12()) {
      return verifyMessageSignatureTLS12(message, signature);
    }
    // Before TLS 1.2, the signature is raw RSA with the peer's public key; running it recovers the
    // padded block, and PKCS#1 padding is then removed.
    Cipher cipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS", "Cipher", "RawRSA", 0);
    cipher.init(2, getPeerPublic(), TLSSystem.getRandomNumberGenerator());
    byte[] decryptedPeerHashesPad = cipher
      .doFinal(signature, 0, signature.length);
    
    byte[] decryptedPeerHashes = PKCS1Padding.removePKCS1Padding(decryptedPeerHashesPad);
    // the signed data is an MD5 hash (16 bytes) followed by a SHA-1 hash (20 bytes)
    if (decryptedPeerHashes.length != 36) {
      return false;
    }
    // Both hashes are recomputed locally and compared field by field against the recovered block.
    byte[] md5Hash = hashRandomAndParams("MD5", message);
    byte[] shaHash = hashRandomAndParams("SHA1", message);
    if ((this.hshkHandler.isEqual(decryptedPeerHashes, 0, 16, md5Hash, 0, md5Hash.length)) && 
      (this.hshkHandler.isEqual(decryptedPeerHashes, 16, 20, shaHash, 0, shaHash.length))) {
      return true;
    }
    return false;
  }
  
  protected boolean verifyMessageSignatureTLS12(byte[] message, byte[] signature)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    // TLS 1.2 format: the first two bytes give the hash and signature algorithm numbers, which are
    // resolved to names and joined, e.g. "SHA256" and "RSA" give "SHA256withRSA"; the rest is the
    // signature proper.
    int hashType = signature[0];
    int sigAlg = signature[1];
    String hashMethod = this.hshkHandler.getHashTypesStr(hashType);
    String sigMethod = this.hshkHandler.getSigAlgStr(sigAlg);
    byte[] sign = new byte[signature.length - 2];
    System.arraycopy(signature, 2, sign, 0, signature.length - 2);
    try
    {
      Signature sgn = (Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", hashMethod + "with" + sigMethod, 0);
      

      sgn.initVerify(getPeerPublic());
      sgn.update(this.hshkHandler.getClientRandom());
      sgn.update(this.hshkHandler.getServerRandom());
      sgn.update(message);
      return sgn.verify(sign);
    }
    catch (Exception e) {}
    return false;
  }
  
  protected byte[] signKeyExchangeData(PrivateKey privateKey, byte[] serverParams)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    if (this.hshkHandler.getProtocolVersion().isTLS12()) {
      return signKeyExchangeDataTLS12(privateKey, serverParams);
    }
    // The 36-byte input is the MD5 hash followed by the SHA-1 hash, the layout
    // verifyMessageRSASignature expects.
    byte[] md5_hash = hashRandomAndParams("MD5", serverParams);
    byte[] sha_hash = hashRandomAndParams("SHA1", serverParams);
    byte[] hashes = new byte[md5_hash.length + sha_hash.length];
    System.arraycopy(md5_hash, 0, hashes, 0, md5_hash.length);
    System.arraycopy(sha_hash, 0, hashes, md5_hash.length, sha_hash.length);
    
    Prng p = TLSSystem.getRandomNumberGenerator();
    try
    {
      Cipher cipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS", "Cipher", "RawRSA", 0);
      cipher.init(1, privateKey, p);
      // Modulus length in bytes rounds up, e.g. a 2048-bit modulus gives 256 and a 2047-bit one
      // also gives 256; padding fills the hashes out to that size.
      int modulusSize = (((RSAPrivateKey)privateKey).getModulus().bitLength() + 7) / 8;
      byte[] paddedHashes = PKCS1Padding.addPKCS1Padding(modulusSize, hashes);
      return cipher.doFinal(paddedHashes, 0, paddedHashes.length);
    }
    catch (Exception e)
    {
      // fall back to a raw RSA signature when the key cannot be used with the cipher
      try
      {
        Signature sgn = (Signature)TLSSystem.getProviderManager()
          .createObject("TLS", "SIG", "RawRSA", 0);
        sgn.initSign(privateKey, p);
        sgn.update(hashes);
        return sgn.sign();
      }
      catch (SignatureException e1)
      {
        SSLLog.log(3, this, e1);
        throw new InvalidKeyException("RSA Sign failed." + e1.toString());
      }
    }
  }
  
  protected byte[] signKeyExchangeDataTLS12(PrivateKey privateKey, byte[] serverParams)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    ProtocolNumbers pn = this.hshkHandler.getProtocolNumbers();
    // The algorithm is the first one from the peer's list that uses RSA, e.g. "SHA256withRSA"; the
    // text before "with" and after it give the two prefix numbers.
    String hashType = this.hshkHandler.getFirstAvailablePeerHash("RSA");
    

    Prng p = TLSSystem.getRandomNumberGenerator();
    try
    {
      Signature sgn = (Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", hashType, 0);
      

      sgn.initSign(privateKey, p);
      sgn.update(this.hshkHandler.getClientRandom());
      sgn.update(this.hshkHandler.getServerRandom());
      sgn.update(serverParams);
      byte[] temp = sgn.sign();
      // prefix the signature with the hash and signature algorithm numbers
      byte[] signature = new byte[temp.length + 2];
      signature[0] = ((byte)(int)pn.getProtocolNumber("*", 
        "HashAlgorithm", hashType.substring(0, hashType
        .indexOf("with"))));
      
      signature[1] = (byte)(int)pn.getProtocolNumber("*", "SignatureAlgorithm", 
        hashType.substring(hashType.indexOf("with") + 4));
      System.arraycopy(temp, 0, signature, 2, temp.length);
      return signature;
    }
    catch (SignatureException e)
    {
      SSLLog.log(3, this, e);
      throw new InvalidKeyException("RSA Sign failed." + e.toString());
    }
  }
  
  protected byte[] signECDSAKeyExchangeDataTLS12(PrivateKey privateKey, byte[] serverParams)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    // Same layout as the RSA variant, with the algorithm chosen from the peer's ECDSA entries.
    String hashType = this.hshkHandler.getFirstAvailablePeerHash("ECDSA");
    

    ProtocolNumbers pn = this.hshkHandler.getProtocolNumbers();
    Prng p = TLSSystem.getRandomNumberGenerator();
    try
    {
      Signature sgn = (Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", hashType, 0);
      

      sgn.initSign(privateKey, p);
      sgn.update(this.hshkHandler.getClientRandom());
      sgn.update(this.hshkHandler.getServerRandom());
      sgn.update(serverParams);
      byte[] temp = sgn.sign();
      // prefix the signature with the hash and signature algorithm numbers
      byte[] signature = new byte[temp.length + 2];
      signature[0] = ((byte)(int)pn.getProtocolNumber("*", 
        "HashAlgorithm", hashType.substring(0, hashType
        .indexOf("with"))));
      
      signature[1] = (byte)(int)pn.getProtocolNumber("*", "SignatureAlgorithm", 
        hashType.substring(hashType.indexOf("with") + 4));
      System.arraycopy(temp, 0, signature, 2, temp.length);
      return signature;
    }
    catch (SignatureException e)
    {
      SSLLog.log(3, this, e);
      throw new InvalidKeyException("ECDSA Sign failed." + e.toString());
    }
  }
  
  /**
   * Package-private and set only by the constructor; every handshake step goes through it.
   */
  HandshakeHandler hshkHandler = null;
  /**
   * Private so that subclasses change it only through replacePeerPublic, which may also set
   * needCertVerify, or replacePeerPublicSecure, which does not.
   */
  private PublicKey peerPublic;
  protected PublicKey peerIdentity;
  protected PublicKey myPublic;
  protected PrivateKey myPrivate;
  protected PublicKey myIdentityPublic;
  protected PrivateKey myIdentityPrivate;
  private int nextWarning = -1;
  /**
   * Set by replacePeerPublic and cleared in processCertificate when no client certificate came;
   * processFinished enforces it.
   */
  protected boolean needCertVerify = false;
  protected boolean hadCertVerify = false;
  protected boolean preferCompressed = false;
  /**
   * Digest clones taken in processClientKeyExchange and passed to the CertificateVerify check;
   * null until then.
   */
  protected MessageDigest md5;
  protected MessageDigest sha;
  protected X509Certificate[] peerChain;
  protected X509Certificate peerCert;
  /**
   * Chosen when the client answers a CertificateRequest, or derived from the peer certificate when
   * a server checks a CertificateVerify.
   */
  protected ClientAuth clientAuth;
  protected X509Certificate[] myChain;
  /**
   * Set by processCertificateRequest; decides whether a client sends a Certificate message at all.
   */
  protected boolean certificateRequested = false;
}
