/*
 * Drives one side of an SSL 2.0, SSL 3.0 or TLS handshake for one connection. On the client side
 * it builds and sends the hello with its extensions. Incoming handshake bytes are reassembled,
 * parsed into messages and passed to the current HandshakeState object, which calls back here for
 * secrets, digests and record-state switches. Every handshake message written or received feeds
 * running MD5 and SHA-1 digests and a byte transcript, from which the Finished verify data is
 * later computed. The master secret and then the SecurityParameters must exist before
 * ChangeCipherSpec installs new read or write record states.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.SSLException;
import com.zalmerix.net.ssl.SSLProtocolException;
import com.zalmerix.tls.EccInTLSDraft12Suite;
import com.zalmerix.tls.EccInTLSDraft9Suite;
import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.TLS11IANA;
import com.zalmerix.tls.TLSContextPolicy;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.ciphersuite.CipherSuites;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.ciphersuite.SecurityParameters;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.event.WarningHandler;
import com.zalmerix.tls.extension.ExtensionHandler;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.extension.TLSRenegotiationIndicationExtension;
import com.zalmerix.tls.interfaceimpl.AlertEvent;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.CryptoLabels;
import com.zalmerix.tls.provider.DigestCache;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;
import com.zalmerix.tls.psk.PSK;
import com.zalmerix.tls.record.CryptoRecordState;
import com.zalmerix.tls.record.MessageChangeCipherSpec;
import com.zalmerix.tls.record.WriteHandler;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.record.handshake.ke.DhKe;
import com.zalmerix.tls.record.handshake.ke.EcdhKe;
import com.zalmerix.tls.record.handshake.ke.EcdheKe;
import com.zalmerix.tls.record.handshake.ke.EcmqvKe;
import com.zalmerix.tls.record.handshake.ke.KeHandler;
import com.zalmerix.tls.record.handshake.ke.PskKe;
import com.zalmerix.tls.record.handshake.ke.RsaKe;
import com.zalmerix.tls.util.SSLLog;
import com.zalmerix.tls.util.log.SSLAuditor;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implements the protocol version, crypto label and crypto name constant interfaces, so names such
 * as SSL20, TLS10, MASTER_SECRET, CLIENT_FINISHED and the SSL3 pad arrays are used below without
 * qualification.
 */
public class HandshakeHandler
        implements ProtocolVersions, CryptoLabels, CryptoNames {
    
    
    /**
     * Indexes into sgcFlags. DoHandshake marks that a second client handshake should follow the
     * current one, and InHandshake marks that this second handshake is under way;
     * getEnabledCipherSuites and completeHandshake read both.
     */
    public static final int SGCFlagDoHandshake = 0;
    public static final int SGCFlagInHandshake = 1;
    
    /**
     * Both entries start false. getSGCFlags hands out this array itself and setSGCFlags replaces
     * it, so callers share it by reference.
     */
    private boolean[] sgcFlags = new boolean[2];
    
    
    private Principal[] clientCertDistinguishedNames;
    private X509Certificate[] clientCertChain;
    
    private HandshakeState state = null;
    /**
     * Holds handshake bytes not yet parsed into a whole message. Bytes left over from one record
     * are joined with the next record in handleHandshakeMessages; the field starts empty.
     */
    private HandshakeInputBuffer fragment = new HandshakeInputBuffer(new byte[0]);
    
    private byte[] serverRandom = null;
    private byte[] clientRandom = null;
    private byte[] Certificate_Challenge = null;
    private byte[] preMasterSecret = null;
    private byte[] masterSecret = null;
    /**
     * Concatenation of every hashed handshake message in order. TLS 1.2 verify data hashes it
     * whole, and completeHandshake drops it so the next handshake starts empty.
     */
    private byte[] handshakeMessages = null;
    /**
     * Starts as the null suite until the handshake picks one. getKeHandler, the HMAC choice and
     * the record-state switches all read it, so it must be set before they run.
     */
    private CipherSuite pendingCipherSuite = CipherSuites.TLS_NULL_WITH_NULL_NULL;
    private ProtocolVersion helloProtocol;
    private byte[] clientCertSignatureTypes;
    private TLSConnectionImpl connection;
    // message digest
    private MessageDigest md5;
    private MessageDigest sha;
    //Hmac Protocols
    private Mac hmacMd5;
    private Mac hmacSha;
    //certificates chain
    private CertificateSupport certificateSupport;
    private SecurityParameters parameters;
    // the parameters in force for each direction since its last ChangeCipherSpec; AEAD records
    // take their keys and nonces, and each direction its record mode, from these, so a
    // renegotiation's new keys and mode wait for its ChangeCipherSpec
    private SecurityParameters readParameters;
    private SecurityParameters writeParameters;
    private boolean debugFlag = false;
    private boolean HandshakeRollBackBug = false;
    private boolean handshakeRollBackBugVerbose = false;
    //sslv2
    private ProtocolVersion peerHelloProtocol;
    /**
     * Length of the SSL 2.0 challenge in bytes. startHandshake sets it to 16 for an SSL 2.0 style
     * hello, and generateSecurityParameters passes it into SSL 2.0 key derivation.
     */
    private int challengeLength = 16;
    /**
     * Set by SetServerCertificate; getServerCertificateCurve reads the key from it.
     */
    private X509Certificate ServerHello_Certificate;
    private String client_Alias;
    /**
     * Handshake type of the last message passed through write; LastReceivedMessageType is set at
     * the start of handleHandshakeMessage before any checks.
     */
    private int LastMessageType = 0;
    private int LastReceivedMessageType = 0;
    
    //TLS extensions
    private int[] ellipticCurves = null;
    private int[] pointFormats = null;
    private int maxFragmentLength = 0;
    private int[] peerPointFormats = null;
    private String[] clientAuthModes = null;
    private String[] sni = null;//destination host names (with protocol name type)
    private String[] mySigHashAlgorithms = null;//client/server
    /**
     * Stays as this SHA-1 list until setPeerSignatureHashAlgorithms replaces it.
     * getPeerSignatureHashAlgorithms returns the same three names whenever the field is null or
     * empty.
     */
    private String[] peerSigHashAlgorithms = {
        "SHA1withRSA",
        "SHA1withDSA",
        "SHA1withECDSA"};//client/server
    /**
     * Set only through setPeerHash; getPeerHash substitutes a single SHA1 entry while it is null.
     */
    private String[] peerHash = null;
    private String ECDHcurve = null;
    private byte[] pskParam = null;
    private PSK psk = null;
    /**
     * True from the start of a renegotiation until resetState or noRenegotiationAlertReceived
     * clears it. While it is true, startHandshake returns at once.
     */
    private boolean isRenegotiationPending = false;
    /**
     * Set by getEnabledCipherSuites when a selected suite names EC. It gates the curve and point
     * format extensions and the EC part of resetAttributes; this class never sets it back to
     * false.
     */
    private boolean isECCipherEnabled = false;
    private boolean isECDHinRawMode = true;
    
    /**
     * Written by getPreferCompressed(int[]) from the peer's point formats; it keeps its earlier
     * value when no branch there assigns it.
     */
    private boolean preferCompressed;
    
    private boolean isTruncatedHmac = false;
   
    
    private boolean statusRequest = false;
    private boolean statusRequestV2 = false;
    
    /**
     * Created lazily by getKeHandler from the pending suite, or supplied by setKeHandler.
     */
    private KeHandler keHandler = null;
    private WarningHandler warningHandler = null;
    /**
     * Maps extension names to handlers; created by the first addExtensionHandler call.
     */
    private HashMap extHandlerMap = null;
    /**
     * -1 means no ECC draft has been chosen. setEccDraftCompatibility stores the draft and wraps
     * the protocol number table to match it.
     */
    private int eccDraftCompatible = -1;
    /**
     * Table that maps protocol names to numbers. setProtocolVersion and setEccDraftCompatibility
     * replace it with wrapped versions, so lookups such as getCurvesName follow the current
     * version and draft.
     */
    private ProtocolNumbers pn = null;
    
    /**
     * handleChangeCipherSpec sets the read-side flag and changeCipherSpec sets changeCipherSpec;
     * this class never clears either one.
     */
    private boolean handleChangeCipherSpec = false;
    private boolean changeCipherSpec = false;
    
    private TLSContextPolicy contextPolicy = null;
    
    
    /**
     * Client verify data must be stored until an actual renegotiation request
     * is received
     */
    private byte[] lastClientVerifyData;
    /**
     * Server verify data must be stored until an actual renegotiation request
     * is received
     */
    private byte[] lastServerVerifyData;

    /**
     * The hello version starts as the connection's current version. pn starts as a new
     * ProtocolNumbers built from the TLSSystem's table, so wrapping it later replaces only this
     * handler's reference.
     */
    public HandshakeHandler(TLSConnectionImpl connection, CertificateSupport
            certificateSupport)
    {
        this.connection = connection;
        
        this.certificateSupport = certificateSupport;
        
        helloProtocol = connection.getProtocolVersion();
        sgcFlags[SGCFlagInHandshake] = sgcFlags[SGCFlagDoHandshake] = false;
        pn = new ProtocolNumbers(getTLSSystem().getProtocolNumbers()); 
    }

    /**
     * Creates the HMAC objects that the PRF and the verify data use. For TLS 1.2 only hmacSha is
     * created and hmacMd5 is set to null. SHA1, MD5 and SHA256 suites map to HmacSHA256, SHA384
     * maps to HmacSHA384, and any other name goes to the provider unchanged. Earlier versions get
     * HmacMD5 and HmacSHA1. Every throwable is caught and ignored, so a failed creation leaves
     * that field with its earlier value.
     */
    public void setHmacParams()
    {
        try
        {
          String algorithm = pendingCipherSuite.getMacAlgorithm();
          if(getProtocolVersion().isTLS12())
          {
              hmacMd5 = null;
              if(algorithm.equals("SHA1") ||
                 algorithm.equals("MD5"))
              {
                     algorithm = "HmacSHA256";
              }
              else if(algorithm.equals("SHA256"))
              {
                     algorithm = "HmacSHA256";
              }
              else if(algorithm.equals("SHA384"))
              {
                     algorithm = "HmacSHA384";
              }
              hmacSha = (Mac)TLSSystem.getProviderManager().createObject(
                              "TLS", "MAC", algorithm, 0);
          }
          else
          {
                hmacMd5 =  (Mac)TLSSystem.getProviderManager().createObject(
                                "TLS", "MAC", "HmacMD5", 0);
                hmacSha =  (Mac)TLSSystem.getProviderManager().createObject(
                                "TLS", "MAC", "HmacSHA1", 0);
              
          }
        }
        catch(Throwable t)
        {
        }
     }
    
    
    /**
     * Returns the certificate support.
     *
     * @return the certificate support.
     */
    public CertificateSupport getCertificateSupport() {
        return certificateSupport;
    }
    
    /**
     * Set the KeHandler in this handler. It will be of use while implementing
     * the different Ke's in this handler by sharing data with this class.
     * 
     * @param kh
     */
    public void setKeHandler(KeHandler kh) {
        this.keHandler = kh;
    }
    
    /**
     * Returns the keHandler associated with this handshake handler.
     * 
     * @return keHandler
     */
    public KeHandler getKeHandler() {
        // Creates the key exchange handler the first time from the pending suite's key agreement
        // number, then caches it. Later calls return the same handler even if the suite changes,
        // so this must run only after the suite is chosen. An unlisted number returns null and
        // caches nothing, so the next call tries again.
        if(keHandler == null) {
            int ka = pendingCipherSuite.getKeyAgreementAlgorithm();
            
            // Each group of key agreement numbers maps to one handler class. For example, 5 or 12
            // give EcdhKe, 14 to 16 give EcdheKe and 17 gives PskKe.
            switch(ka) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 18:
                    keHandler = new DhKe(this);
                    break;
                case 5:
                case 12:
                    keHandler = new EcdhKe(this);
                    break;
                case 6:
                case 7:
                case 8:
                case 19:
                    keHandler = new RsaKe(this);
                    break;
                case 13:
                    keHandler = new EcmqvKe(this);
                    break;
                case 14:
                case 15:
                case 16:
                    keHandler = new EcdheKe(this);
                    break;
                case 17:
                    keHandler = new PskKe(this);
                    break;
                default:
                    return null;
            }
        }
        return keHandler;
    }
    
    public void setDebugFlag()
    {
      debugFlag = true;
    }
    
    public boolean returnDebugFlag()
    {
      return debugFlag;
    }
    
    public void SetServerCertificate(X509Certificate SCert) {
        ServerHello_Certificate = SCert;
    }
    
    public String getClientAlias()
    {
        return client_Alias;
    }
    
    public void setClientAlias(String alias)
    {
        client_Alias = alias;
    }
    
    public X509Certificate getServerCertificate() {
        return ServerHello_Certificate;
    }
    
    /**
     * Returns the curve of the server certificate's key for ECDH or ECMQV suites only. Other EC
     * keys are named by the curve OID the JDK finds for their parameters. Other cases return null.
     */
    public String getServerCertificateCurve() {
        
        // Only suites whose description contains _ECDH_ or _ECMQV_ qualify, and only after a
        // server certificate has been set.
        if(getServerCertificate()!=null && 
            (getPendingCipherSuite().getDescription().
            indexOf("_ECDH_") > -1 ||
            getPendingCipherSuite().getDescription().
            indexOf("_ECMQV_") > -1)) {//ECDH or ECMQV
            
            PublicKey pk = getServerCertificate().getPublicKey();
            
            // The library's own EC key type carries its curve name directly, so no parameter
            // lookup is needed.
            if(pk instanceof ECCpresso_ECPublicKey) {
                return ((ECCpresso_ECPublicKey)pk).getCurve();
            }
            else if(pk instanceof ECPublicKey) {
                // the JDK names the curve of the key's parameters by its OID
                try {
                    AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
                    ap.init(((ECPublicKey)pk).getParams());
                    // getCurvesNamefromOID turns the OID into the same upper-case name
                    // getCurvesName uses, and returns null for an OID it does not list. Parameters
                    // the provider cannot name throw, and that also yields null.
                    return getCurvesNamefromOID(ap.getParameterSpec(ECGenParameterSpec.class).getName());
                } catch (GeneralSecurityException e) {
                    return null;
                }
            }
        }
        return null;
    }
    
    public int getLastMessageType() {
        return LastMessageType; 
    }
    
    public int getLastReceivedMessageType() {
        return LastReceivedMessageType; 
    }
    
    public void setHandshakeRollBackBug(boolean enabled) {
        this.HandshakeRollBackBug = enabled;
    }
    
    public boolean getHandshakeRollBackBug() {
        return this.HandshakeRollBackBug;
    }
    
    public void setECDHcurve(String curve) {
        this.ECDHcurve = curve;
    }
    
    public String getECDHcurve() {
        return this.ECDHcurve;
    }
    
    /**
     * Narrows the hello's version range and the EC curve and hash lists to what the enabled suites
     * allow. The range runs from the lowest to the highest version any suite supports, then is
     * clamped by the current hello. For example, suites covering versions 1 to 4 with a hello
     * whose record version is 2 and protocol version is 3 give the range 2 to 3. A null array
     * returns with nothing changed.
     */
    private void resetAttributes(CipherSuite[] suites) {
        if(suites == null)return;//no suite then ensuing error
        int pLow = -1;
        int pHigh = -1;
        // Room for one entry per suite, since each suite adds at most one curve and one hash.
        int[] curves = new int[suites.length];
        int curveCount = 0;
        String[] hashes = new String[suites.length];
        int hashCount = 0;
        boolean allEnabledCurves = false;
        boolean allEnabledHash = false;
               
        for(int i=0;i<suites.length;i++) {//calculation of pLow and pHigh values
            String[] protocols = suites[i].getSupportedProtocols();
            for(int j=0;j<protocols.length;j++) {
                // Each supported protocol name is turned into a single-version ProtocolVersion so
                // that its number can be compared.
                int proInt = new ProtocolVersion(protocols[j],protocols[j]).getProtocolVer();
                if(pLow==-1||pLow>proInt)pLow=proInt;
                if(pHigh==-1||pHigh<proInt)pHigh=proInt;
            }        
            
            if(isECCipherEnabled) {//only then the ECC attributes are set...
                // Once any EC suite lacks a policy curve, every enabled curve is kept, and later
                // suites are no longer scanned for curves or hashes.
                if(!allEnabledCurves) {//no need to process further...
                    if(suites[i].getDescription().indexOf("EC")>=0) {
                        
                        // A policy curve of -1 switches to keeping all enabled curves. A null
                        // policy hash does the same for hashes. Otherwise each EC suite adds one
                        // entry, which can repeat across suites.
                        if(contextPolicy.getCurveInt(suites[i].getDescription())==-1) {
                            allEnabledCurves = true;
                        }
                        else {
                            curves[curveCount] = contextPolicy.getCurveInt(suites[i].getDescription());
                            curveCount++;
                        }

                        if(contextPolicy.getHash(suites[i].getDescription())==null) {
                            allEnabledHash = true;
                        }
                        else {
                            hashes[hashCount] = contextPolicy.getHash(suites[i].getDescription());
                            hashCount++;
                        }
                    }
                   
                }
            }
        }
                  
        // The top of the range may not exceed the hello's protocol version, and the bottom may not
        // fall below its record version.
        if(helloProtocol.getProtocolVer()<pHigh)pHigh = helloProtocol.getProtocolVer();
        if(helloProtocol.getRecordVer()>pLow)pLow = helloProtocol.getRecordVer();
        String proHigh = new ProtocolVersion(pHigh).getDescription();
        String proLow = new ProtocolVersion(pLow).getDescription();
        // The range is rebuilt from a low-high description string and also pushed to the
        // connection, which can make setProtocolVersion wrap pn for TLS 1.1 or 1.2.
        helloProtocol = new ProtocolVersion(proLow+"-"+proHigh);
        setProtocolVersion( helloProtocol );
        
        // The curve list is cut down only when every scanned EC suite named a curve; otherwise the
        // existing list stays. The hash list below follows the same rule.
        if(isECCipherEnabled&&!allEnabledCurves){
        // Only the filled prefix is copied, because the working arrays were sized for one entry
        // per suite.
        int[] enableCurves = new int[curveCount];
            for(int j=0;j<curveCount;j++) {
                enableCurves[j] = curves[j];
            }
        setSupportedCurves(enableCurves);
        }
        
        if(isECCipherEnabled&&!allEnabledHash){
        String[] enableHashes = new String[hashCount];
            for(int j=0;j<hashCount;j++) {
                enableHashes[j] = hashes[j];
            }
        setSignatureHashAlgorithms(enableHashes);
            }
        
    }
    
    /**
     * Returns the state machine to its idle state. A client becomes ClientStateNoHandshake only
     * from no state or an idle state, and a server becomes ServerStateNoHandshake under the same
     * condition. A client mid-handshake, or a server in any other state, gets
     * IllegalArgumentException. The renegotiation flag is cleared only when the reset succeeds.
     */
    public void resetState() {
        if (isClient() && (state==null || 
            state instanceof ClientStateNoHandshake ||
            state instanceof ServerStateNoHandshake)) { 
            setState(new ClientStateNoHandshake(this));
        } else if (isClient() || ((state!=null) && 
            (!(state instanceof ServerStateNoHandshake) && 
            (!(state instanceof ClientStateNoHandshake))))) { 
            throw new IllegalArgumentException(Resources.getMessage("12"));
        } else {
            setState(new ServerStateNoHandshake(this));
        }
        isRenegotiationPending = false;
    }

    
    /**
     * Begins a handshake or a renegotiation. A client must be in ClientStateNoHandshake or
     * IllegalStateException follows. If a handshake has already completed, the state is reset and
     * the renegotiation flag set, which SSL 2.0 refuses with an IOException. A client then sends
     * its hello. A completed, idle server only sends a HelloRequest.
     */
    public void startHandshake() throws IOException, HandshakeWouldBlockException {
                
        // A renegotiation already in progress turns later requests into no-ops until it finishes
        // or is refused.
        if(isRenegotiationPending) {
            return;//ignore renegotiation request
        }
        
        if (isClient() && (!(state instanceof ClientStateNoHandshake))) {
            throw new IllegalStateException();
        } 
 
        if (connection.isHandshakeComplete()) {
            if(getProtocolVersion().equals(ProtocolVersion.SSL20))
                throw new IOException("Renegotiation not supported in SSL2 protocol");
            resetState();
            isRenegotiationPending = true;
        } 
        
        if (isClient()) {
            // The state is set before the hello is written, so the reply is handled as an answer
            // to this hello.
            setState(new ClientStateSentHello(this));
            
            // Filtering also sets isECCipherEnabled, which resetAttributes and the extension code
            // below read, so it must come first.
            CipherSuite[] suites = getEnabledCipherSuites();
            
            if (suites==null || suites.length==0)
                throw new IOException("None of the ciphersuites is supported!");
            
            // look up any pending session
            TLSSessionImpl session = getPendingSession();
            
            
            // drop the pending session if its cipher suite is no longer enabled
            if (!session.getSessionID().isEmpty()) {
                try {
                    // Failing to resolve the session's suite, or finding it no longer enabled,
                    // jumps to the catch below, which forgets the session.
                    CipherSuite suite = CipherSuiteSupport.getCipherSuite(
                            session.getCipherSuite());
                    if (suite==null || 
                            !connection.getEnabledCipherSuitesVector().contains(suite)) {
                        throw new NoSuchAlgorithmException();
                    } else if (helloProtocol.isSSL2Hello()) {
                        ProtocolVersion v = session.getProtocolVersion();
                        setHelloProtocol(v);
                        connection.setProtocolVersion(v);
                    }
                    ProtocolVersion sessionVersion = session.getProtocolVersion();
                    // A session that is still usable makes the hello propose that session's own
                    // version.
                    helloProtocol = sessionVersion;
                } catch (NoSuchAlgorithmException e) {
                    connection.log(3, this, e);
                    // The stale session is removed from the database and replaced by a fresh
                    // session for the same peer with an empty ID, so a full handshake follows.
                    getSessionDB().remove(session.getPeerID());
                    setPendingSession(new TLSSessionImpl(session.getPeerID(),
                            getSessionDB(), new SessionID()));
                }
            }
            
            //reset elliptic attributes
            resetAttributes(suites);
            
            // Extensions are collected in order into a list and turned into an array only when the
            // list is non-empty, so tlsExt stays null when no extension applies.
            TLSExtension[] tlsExt = null;
            ArrayList extensions = new ArrayList();
            
            if (isECCipherEnabled) {//for elliptic curve support
                TLSExtension curvesExt = 
                    TLSExtension.getInstance(pn, (int)pn.getProtocolNumber(
                        "TLS1","TLSExt","EllipticCurves"));
                TLSExtension ptFormatsExt = TLSExtension.getInstance(pn,
                    (int)pn.getProtocolNumber("TLS1",
                    "TLSExt","ECPointFormats"));
                // The two EC extensions are added only as a pair, and only when pn knows both of
                // them.
                if((curvesExt!=null)&&(ptFormatsExt!=null)) {
                    curvesExt.init(ellipticCurves);
                    ptFormatsExt.init(pointFormats);
                    extensions.add(curvesExt);
                    extensions.add(ptFormatsExt);
                }
            }
            
            if (sni != null) {//for host name support
                TLSExtension sniExt = TLSExtension.getInstance(pn,(int)pn.
                        getProtocolNumber("TLS1","TLSExt",
                        "ServerNameIndication"));
                if(sniExt!=null) sniExt.init(sni);
                extensions.add(sniExt);
            }
            
            if(maxFragmentLength!=0) {//Maximum Fragment Length Negotiation support:client
                TLSExtension mflExt = TLSExtension.getInstance(pn,(int)pn.
                    getProtocolNumber("TLS1","TLSExt",
                    "MaxFragmentLength"));
                if(mflExt!=null)mflExt.init(new int[]{maxFragmentLength});
                extensions.add(mflExt);
            }
            
            if(isTruncatedHmac) {//Truncated HMAC support
                TLSExtension thmacExt = TLSExtension.getInstance(pn,(int)pn.
                    getProtocolNumber("TLS1","TLSExt",
                    "TruncatedHmac"));
                extensions.add(thmacExt);
            }
             
            if(isStatusRequestEnabled()) {//OCSP support: empty type
                TLSExtension statusRequestExt = TLSExtension.getInstance(pn,
                    (int)pn.getProtocolNumber("TLS1",
                    "TLSExt","StatusRequest"));
                // Sending the request also sets statusRequest, so the local flag records that
                // status was asked for; the V2 block below does the same for statusRequestV2.
                statusRequestExt.init(new String[0]);
                extensions.add(statusRequestExt);
                statusRequest = true;
            }
            if(isStatusRequestV2Enabled()) {//OCSP support: empty type
                TLSExtension statusRequestV2Ext = TLSExtension.getInstance(
                    pn,(int)pn.getProtocolNumber("TLS1",
                    "TLSExt","StatusRequestV2"));
                statusRequestV2Ext.init(new String[0]);
                extensions.add(statusRequestV2Ext);
                statusRequestV2 = true;
            }
            
            // The signature and hash list goes out only for a TLS 1.2 capable hello of SSL 3.0
            // form or later, and only with a configured list.
            if(helloProtocol.isTLS12()&& helloProtocol.isSSL3orAboveHello() &&
                mySigHashAlgorithms != null) {//SignatureHashAlgorithms extension
                TLSExtension shtExt = TLSExtension.getInstance(pn,
                    (int)pn.getProtocolNumber("TLS12",
                    "TLSExt","SignatureHashAlgorithms"));
                if(shtExt != null)shtExt.init(mySigHashAlgorithms);
                extensions.add(shtExt);
            }
            
            if(helloProtocol.isSSL3orAboveHello()) {
                // The renegotiation extension carries the client verify data from the previous
                // handshake, which is null on a first handshake. The data passes through corrupt
                // because it is being transmitted.
                if(this.connection.getSendRenegotiationIndicationExtension(false)) {
                    TLSRenegotiationIndicationExtension renegotiationIndication = 
                        (TLSRenegotiationIndicationExtension)
                        TLSExtension.getInstance(pn, (int)pn.getProtocolNumber(
                        "TLS1","TLSExt","RenegotiationIndication"));
                    if(renegotiationIndication != null)
                    {
                        renegotiationIndication.setVerifyData(getLastClientVerifyData(true));
                        extensions.add(renegotiationIndication);
                    }
                }
            }

            if(extensions!=null&&extensions.size()>0) {
                tlsExt = new TLSExtension[extensions.size()];
                tlsExt = (TLSExtension[]) extensions.toArray(tlsExt);
            }
            
            if(helloProtocol.isSSL2Hello()) {
                // When the connection is fixed at SSL 2.0, at least one SSL 2.0 suite must be
                // offered. Otherwise an SSL 2.0 error is sent and handleSSL2Error drops the
                // connection before any hello goes out.
                if(getProtocolVersion().equals(ProtocolVersion.SSL20)) {
                    //client send supported ciphersuites
                   //if one of the suite is an SSLv2 suite then send client hello
                    int i = 0;
                    boolean haveSSL2Ciphersuite = false;
                    for(i = 0; i < suites.length; i ++) {
                        if(MapCipher.isSSL2Cipher(suites[i].getTag(pn))==1) 
                        {
                            haveSSL2Ciphersuite = true;
                            break;
                        }
                    }
                    if(!haveSSL2Ciphersuite)//no SSLv2 ciphersuite
                    {
                        HandshakeMessage error =
                            new MessageSSL2Error(this, 1);
                        write(error);
                        flush();
                        handleSSL2Error(2, 1,
                                "No SSL2 cipher suite available.");
                        return;
                    }
                }
                // The SSL 2.0 style hello uses a 16-byte random challenge. The client random is
                // read from the hello's TLS form so that key derivation uses the same bytes that
                // were sent.
                MessageClientHelloVersion2 hello = new MessageClientHelloVersion2(
                       this, getPendingSessionID(),suites, helloProtocol,
                       (new MessageRandom(16)).toByteArray(), tlsExt,
                       connection.getSendSCSVRenegotiationProtection(true));
                
                clientRandom = hello.createTLSClientHello().getRandom().
                        getRandomBytes();
                setChallengeLength(16);
                write(hello);
                flush();
                
            } else {
                SessionID id = getPendingSessionID();
                // The second handshake of the SGC pair flips the flags, filters the suites again
                // with InHandshake set, and starts from a new pending session with an empty ID.
                if (sgcFlags[SGCFlagDoHandshake]) {
                    sgcFlags[SGCFlagDoHandshake] = false;
                    sgcFlags[SGCFlagInHandshake] = true;
                    suites = getEnabledCipherSuites();
                    id = new SessionID();
                    TLSSessionImpl s = getPendingSession();
                    setPendingSession(new TLSSessionImpl(s.getPeerID(),
                            s.getSessionDB(),id));
                }
                MessageClientHello hello = new MessageClientHello(this,
                       id, suites, helloProtocol, new MessageRandom(), 
                       tlsExt, connection.getSendSCSVRenegotiationProtection(false));
                // The client random is kept before the hello is written, because
                // generateMasterSecret and generateSecurityParameters read it later.
                clientRandom = hello.getRandom().getRandomBytes();
                hello.setECCDraftNo(getEccDraftCompatibility());
                write(hello);
                flush();
            }
            
        } else {
            // A server can only ask for renegotiation. The HelloRequest goes straight to the write
            // handler, so it is not hashed and does not update LastMessageType.
            if (connection.isHandshakeComplete() &&
                (state != null && state instanceof ServerStateNoHandshake)) {
                connection.getWriteHandler().write(new MessageHelloRequest(this));
                flush();
            }
        }
        
    }
    
    public void setLastClientVerifyData(byte[] toSet)
    {
        // A copy is stored so later changes to the caller's array do not alter it; null clears the
        // value. setLastServerVerifyData follows the same rule.
        if(toSet != null) {
            this.lastClientVerifyData = toSet.clone();
        } else {
            this.lastClientVerifyData = toSet;
        }
    }
    public void setLastServerVerifyData(byte[] toSet) {
        if(toSet != null) {
            this.lastServerVerifyData = toSet.clone();
        }
        else
        {
            this.lastServerVerifyData = null;
        }
    }
    
    /**
     * Returns a copy, so corrupt can alter the result in place without touching the stored bytes.
     */
    public byte[] getLastClientVerifyData(boolean forTransmission) {
        byte[] toReturn = null;
        if (this.lastClientVerifyData == null)
        {
            toReturn = null;
        }
        else
        {
            toReturn = this.lastClientVerifyData.clone();
        }
        return corrupt(toReturn, forTransmission);
    }
    
    /**
     * Concatenates the client then the server verify data into a new array; for example, 12 and 12
     * bytes give 24. With no client data the result is null even when server data exists. With no
     * server data only the client bytes are returned.
     */
    public byte[] getLastClientAndServerVerifyData(boolean forTransmission)
    {
        byte[] toReturn = null;
        int clientLength = 
            lastClientVerifyData==null?0:lastClientVerifyData.length;
        if(clientLength != 0) 
        {
            int serverLength =
                lastServerVerifyData==null?0:lastServerVerifyData.length;
            toReturn = new byte[clientLength + serverLength];
            System.arraycopy(lastClientVerifyData, 0, toReturn, 0, clientLength);
            if(serverLength > 0) {
                System.arraycopy(lastServerVerifyData, 0, toReturn, clientLength,
                        serverLength);
            }
        }
        else
        {
            toReturn = null;
        }
        return corrupt(toReturn, forTransmission);
    }
    
    /**
     * Returns data unchanged unless it is meant for transmission and one of the connection's
     * forcing flags is set. Forced corruption wins when data is non-empty, then forced null, then
     * forced bad length. An unset flag counts as false through check.
     */
    private byte[] corrupt(byte[] data, boolean forTransmission)
    {
        if(!forTransmission)
        {
            return data;
        }
        if(check(connection.isForceCorruptedVerifyData()) &&
                (data != null && data.length != 0))
        {
            SSLLog.log(3, this, "Corrupting verify data");
            // One randomly chosen byte is XORed with a value from 1 to 255, so that byte always
            // changes.
            data[(int)(Math.random() * data.length)] ^=
                    (byte)(int)((Math.random() * 255) + 1);
            return data;
        }
        else
        {
            if(check(connection.isForceNullVerifyData()))
            {
                SSLLog.log(3, this, "Returing null verify data");
                return null;
            }
            if(check(connection.isForceBadLengthVerifyData()))
            {
                if(data == null)
                {
                    //Use random data of random length between 16 and 32
                    byte[] toReturn = new byte[(int)((16 * Math.random()) + 16)];
                    for(int i = 0; i < toReturn.length; i++)
                    {
                        toReturn[i] = (byte)(int)(256 * Math.random());
                    }
                    return toReturn;
                }
                else
                {
                    int delta = 0;
                    // random runs from 0 to 5. Values 0, 1 and 2 shrink the data by 1, 2 or 3
                    // bytes, and 3, 4 and 5 grow it by 1, 2 or 3. A 12-byte input therefore
                    // becomes 9 to 15 bytes, but never 12.
                    int random = (int)(6 * Math.random());
                    if(random < 3)
                        delta = -1 * (random + 1);
                    else
                        delta = random - 2;
                    byte[] toReturn = new byte[data.length + delta];
                    //Fill new array with random data
                    for(int i = data.length; i < toReturn.length; i++)
                    {
                        toReturn[i] = (byte)(int)(265 * Math.random());
                    }
                    System.arraycopy(data, 0, toReturn, 0,
                            (data.length > toReturn.length)?toReturn.length:data.length);
                    return toReturn;
                }
            }
            else
            {
                return data;
            }
        }
    }
    
    /**
     * Turns an unset flag into false so a missing setting never forces anything.
     */
    private boolean check(Boolean value)
    {
        if(value == null)
        {
            return false;
        }
        return value.booleanValue();
    }

    /**
     * Switches the read side to the pending parameters after the peer's ChangeCipherSpec. Non-AEAD
     * suites get a cipher and MAC built now. For AESGCM suites the read cipher is built later by
     * setAEADReadCipher from readParameters. Key or algorithm failures fire an alert instead of
     * propagating.
     */
    public void handleChangeCipherSpec() throws IOException, HandshakeWouldBlockException {
        handleChangeCipherSpec = true;
        readParameters = parameters;
        try {
            CryptoRecordState newReadState;
            //AES-GCM gets an empty record state here
            if(!pendingCipherSuite.getCipherAlgMode().equalsIgnoreCase("AESGCM")) {
                newReadState =
                    new CryptoRecordState(parameters.createReadCipher(),
                    parameters.createReadMac());
            } 
            else
            {
              newReadState = new CryptoRecordState();
            }
            connection.getReadHandler().getMessageInterpreter().
                    setCryptoRecordState(newReadState);    
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Failed after received ChangeCipherSpec. --"+e.toString());
        } catch (InvalidKeyException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Failed after received ChangeCipherSpec. --"+e.toString());
        } 
    }
    /**
     * Caps outgoing fragments at maxLength; only the write side is changed here.
     */
    public void handleMaxFragmentLengthExtension(int maxLength) {
        connection.getWriteHandler().getMessageEncryptor().setWriteFragmentLength(maxLength);
    }
    /**
     * Records truncated HMAC in the pending session and switches both record directions to it at
     * once.
     */
    public void handleTruncatedHmacExtension() {
        TLSSessionImpl session = getPendingSession();
        session.setTruncatedHmac(true);
        connection.getWriteHandler().getMessageEncryptor().setTruncatedHmac();
        connection.getReadHandler().getMessageInterpreter().setTruncatedHmac();
    }
    /**
     * Marks status request as in use, both locally and in the pending session; the V2 handler
     * below does the same for its own flag.
     */
    public void handleStatusRequestExtension() {
        this.statusRequest = true;
        getPendingSession().setStatusRequest(true);
    }

    public void handleStatusRequestV2Extension() {
        this.statusRequestV2 = true;
        getPendingSession().setStatusRequestV2(true);
    }
    
    
    public boolean getChangeCipherSpec() {
        return this.changeCipherSpec;
    }
    
    public boolean getHandleChangeCipherSpec() {
        return this.handleChangeCipherSpec;
    }

    /**
     * Mode of the suite the read side last switched to, or null before the first received
     * ChangeCipherSpec; getWriteMode works the same way for the write side.
     */
    public String getReadMode() {
        return readParameters == null ? null : readParameters.getCipherSuite().getMode();
    }

    public String getWriteMode() {
        return writeParameters == null ? null : writeParameters.getCipherSuite().getMode();
    }

    public SecurityParameters getWriteParameters() {
        return this.writeParameters;
    }

    /**
     * Builds the AEAD read cipher from the parameters installed when ChangeCipherSpec was
     * received, passing params through untouched. On failure an alert is fired and, if that
     * returns, the result is null.
     */
    public Cipher setAEADReadCipher(Object[] params) throws IOException, HandshakeWouldBlockException{
        try {
            return this.readParameters.createAEADReadCipher(params);
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Failed after received ChangeCipherSpec. --"+e.toString());
        } catch (InvalidKeyException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Failed after received ChangeCipherSpec. --"+e.toString());
        }
        return null;

    }

    /**
     * Write-side counterpart of setAEADReadCipher, built from writeParameters, which
     * changeCipherSpec set.
     */
    public Cipher setAEADWriteCipher(Object[] params) throws IOException, HandshakeWouldBlockException{
        try {
            return this.writeParameters.createAEADWriteCipher(params);
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Failed after received ChangeCipherSpec. --"+e.toString());
        } catch (InvalidKeyException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Failed after received ChangeCipherSpec. --"+e.toString());
        }
        return null;
    }
    /**
     * Sends ChangeCipherSpec and then switches the write side to the pending parameters. The
     * message is handed to the write handler before the encryptor's record state is replaced, so
     * it precedes the change in write order. For AESGCM suites the write cipher is built later by
     * setAEADWriteCipher from writeParameters.
     */
    public void changeCipherSpec() throws IOException, HandshakeWouldBlockException 
    {
        WriteHandler writeHandler = connection.getWriteHandler();
        writeHandler.write(new MessageChangeCipherSpec());
        this.changeCipherSpec = true;
        writeParameters = parameters;
        try {
            CryptoRecordState newWriteState;
            //AES-GCM gets an empty record state here
            if(!pendingCipherSuite.getCipherAlgMode().equalsIgnoreCase("AESGCM")) {
                newWriteState = new CryptoRecordState(parameters.createWriteCipher(),
                parameters.createWriteMac());
            }
            else
            {
                newWriteState = new CryptoRecordState();
            }
            writeHandler.getMessageEncryptor().setCryptoRecordState(newWriteState);
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Failed after sent ChangeCipherSpec. --"+e.toString());
        } catch (InvalidKeyException e) {
            connection.log(3,this,e);
            fireAlert(2, 40, 
                    "Failed after sent ChangeCipherSpec. --"+e.toString());
        }
        if (connection.willLog(1, this))
            connection.log(1, this, "  CHANGE CIPHER SPEC");
    }
    /**
     * SSL 2.0 has no ChangeCipherSpec, so both directions switch together by setting the cipher
     * and MAC on the existing record state objects instead of replacing them. Failures go to
     * handleSSL2Error, which drops the connection.
     */
    public void setSSL2CryptoRecordState() 
            throws IOException {
        try {
            
            CryptoRecordState newReadState 
                    = connection.getReadHandler().getMessageInterpreter().getCryptoRecordState();
            
            newReadState.setCipher(parameters.createReadCipher());
            newReadState.setMac(parameters.createReadMac());
            
            CryptoRecordState newWriteState = 
                    connection.getWriteHandler().getMessageEncryptor().getCryptoRecordState();
            
            newWriteState.setCipher(parameters.createWriteCipher());
            newWriteState.setMac(parameters.createWriteMac());
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            handleSSL2Error(2, 40, 
                    e.toString());
        } catch (InvalidKeyException e) {
            connection.log(3,this,e);
            handleSSL2Error(2, 40,
                    e.toString());
        } 
    }
    
    /**
     * Returns the security parameters for this handler.
     *
     * @return The security parameters for this handler.
     */
    public SecurityParameters getSecurityParameters() {
        return parameters;
    }
    
    /**
     * Zeroizes the security parameters for this handler.
     */
    public void zeroizeSecurityParameters() {
        if (parameters != null) {
            parameters.zeroize();
        }
    }
    
    /**
     * Derives the record keys from the master secret and both randoms, so generateMasterSecret
     * must have run first. setHmacParams runs before anything else so the HMAC objects match the
     * pending suite and version. SSL 2.0 takes the challenge length instead and applies the keys
     * immediately. The suite, version and master secret are then stored in the pending session.
     */
    public void generateSecurityParameters() throws IOException, HandshakeWouldBlockException {
        
        setHmacParams();
        
        try {
            
            if(getProtocolVersion().equals(SSL20)) {
             
                parameters = new SecurityParameters(pendingCipherSuite, masterSecret,
                    clientRandom, serverRandom, getProtocolVersion(), 
                    challengeLength, isClient());
                
                setSSL2CryptoRecordState();
                
            }
            else {
            
                parameters = new SecurityParameters(pendingCipherSuite, masterSecret,
                    clientRandom, serverRandom, getProtocolVersion(), isClient(),
                    hmacMd5, hmacSha);
            }
            TLSSessionImpl session = getPendingSession();
            session.setCipher(pendingCipherSuite);
            session.setProtocolVersion(getProtocolVersion());
            session.setMasterSecret(masterSecret);
           
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Security Parameters Generation Failed. --"+e.toString());
        }
    }
    
    /**
     * Parses as many whole handshake messages as the buffered bytes allow and dispatches each in
     * order. New bytes are appended to any leftover fragment, and the input is copied, so the
     * caller may reuse its buffer.
     */
    public void handleHandshakeMessages(byte[] input, int offset, int length,
            ProtocolVersion recordProtocolVersion)
            throws IOException, HandshakeWouldBlockException
    {
      if (fragment.available() > 0) 
      {
        HandshakeInputBuffer inBuffer =
                new HandshakeInputBuffer(input, offset, length);
        int fragmentSize = fragment.available();
        int inputSize = inBuffer.available();
        // For example, 3 leftover bytes and a 40-byte record give a 43-byte buffer that is read
        // from the start.
        byte[] collectBytes = new byte[fragmentSize+inputSize]; 
        fragment.read(collectBytes, 0, fragmentSize);
        inBuffer.read(collectBytes,fragmentSize,inputSize);
        fragment = new HandshakeInputBuffer(collectBytes);
      } 
      else 
      {
        byte[] temp = new byte[length];
        System.arraycopy(input,offset,temp,0,length);
        fragment = new HandshakeInputBuffer(temp,0,length);
      }
  
      while (fragment.available() > 0) {
        // The mark lets a message cut off at the record boundary be rewound and kept for the next
        // call.
        fragment.mark();
        HandshakeMessage handshakeMessage;
        try {
          handshakeMessage = HandshakeMessage.create(this, fragment,
                pendingCipherSuite, recordProtocolVersion);
          handshakeMessage.setECCDraftNo(getEccDraftCompatibility());
        } catch (IOException notEnoughDataException) {
          connection.log(3, this, notEnoughDataException);
          fragment.reset();
          return;                  
        } catch (CertificateException e) {
          fireAlert(2, 42,e.toString());
          fragment = new HandshakeInputBuffer(new byte[0]);
          return;                
        } catch (IllegalArgumentException e) {
          connection.log(3, this, e);
          fireAlert(2, 10,
                  "The fragment was of an unknown type. --"+e.toString());
          fragment = new HandshakeInputBuffer(new byte[0]);
          return;                
        }
        handleHandshakeMessage(handshakeMessage);
      }
    }
    
    /**
     * Handles one whole SSL 2.0 message, which is neither buffered nor reassembled like TLS
     * messages. A client that receives SSL 2.0 error code 2 writes it back and stops without
     * passing it to the state. An unknown message type drops the connection through
     * handleSSL2Error.
     */
    public void handleVersion2HandshakeMessages(byte[] input)
    throws IOException, HandshakeWouldBlockException 
    {
      HandshakeMessage handshakeMessage;
      try {
        handshakeMessage = HandshakeMessage.createVersion2(this,
            input, connection.getEnabledCipherSuitesVector());
        if((handshakeMessage instanceof MessageSSL2Error)
            && ((MessageSSL2Error)handshakeMessage).getError() == 2
            && this.isClient()) {
            write(handshakeMessage);
            flush();
            return;
        }
      } catch (IllegalArgumentException e) {
        connection.log(3, this, e);
        handleSSL2Error(2, 70,
          "Unsupported SSL2 handshake message type. --"+e.toString());
        return;
      }
      handleHandshakeMessage(handshakeMessage);
    }
    
    /**
     * Order matters here. A message of type 20 is checked against verify data computed before it
     * enters the hashes, because the Finished value covers only earlier messages. Every type other
     * than 15 is hashed before handling, while the state handling type 15 sees digests that
     * exclude it.
     */
    private void handleHandshakeMessage(HandshakeMessage handshakeMessage)
    throws IOException, HandshakeWouldBlockException {
         LastReceivedMessageType= handshakeMessage.getHandshakeType();          
         if (handshakeMessage.getHandshakeType() == 20) {
             byte[] data =
                     ((MessageFinished)handshakeMessage).getVerifyData();
              verifyHandshake(data);
         }
         //type 15 is added to the hashes only after it has been handled
         if (handshakeMessage.getHandshakeType() != 15) {
             updateHashes(handshakeMessage);
         }
         // An SSL 2.0 error message stops here, after being hashed, and is turned into an
         // exception or an alert.
         if (handshakeMessage instanceof MessageSSL2Error) {
             MessageSSL2Error readerror = (MessageSSL2Error)handshakeMessage;
             handleSSL2ErrorMessage(readerror);
             return;
         }
         try {
             if (connection.willLog(1, this))
             {
                 handshakeMessage.setVerboseLevel(connection.getLogVerboseLevel());
                
                 connection.log(2,this,
                                handshakeMessage.dump());
             }
             state.handle(handshakeMessage);
         } catch (SSLException e) {
  	   throw e;
   	 } catch (RuntimeException e) {
  	   throw e;	
   	 } catch (Exception e) {
             connection.log(3,this,e);
             fireAlert(2, 40,
                     "Handshake Message Handling Failed. -- "+
                     "Can not Process handshakeMessage. \n "+e.toString());
         }
         if (handshakeMessage.getHandshakeType() == 15) {
             updateHashes(handshakeMessage);
         }    
     }
     
     public boolean getNeedClientAuth(){
     return connection.getNeedClientAuth();
     }
     
     /**
      * Digests a clone so the running transcript hash keeps accumulating; the result is null if
      * cloning fails. getSHA1Digest works the same way with SHA-1.
      */
     public byte[] getMD5Digest() {
         try {
             return ((MessageDigest)md5.clone()).digest();
         } catch (CloneNotSupportedException e) {
             connection.log(3, this, e);
             return null;
         }
     }
     
     public byte[] getSHA1Digest() {
         try {
             return ((MessageDigest)sha.clone()).digest();
         } catch (CloneNotSupportedException e) {
             connection.log(3, this, e);
             return null;
         }
     }
     
     public TLSConnectionImpl getConnectionImpl(){
       return connection;
     }
     public void setPendingSessionID(SessionID sessionID) {
         getPendingSession().setSessionID (sessionID);
     }
     
     public SessionID getPendingSessionID() {
         return getPendingSession().getSessionID();
     }
     
     public TLSSessionDB getSessionDB() {
         return connection.getSessionDB();
     }
     
     public boolean isClient() {
         return connection.isClient();
     }
     
     public ProtocolVersion getHelloProtocol() {
         return helloProtocol;
     }
     
     public void setHelloProtocol(ProtocolVersion version) {
         helloProtocol = version;
     }
     
     public ProtocolVersion getPeerHelloProtocol() {
         return peerHelloProtocol;
     }
     
     /**
      * Falls back to a single SHA1 entry when no peer hash has been set.
      */
     public String[] getPeerHash()
     { 
		if(peerHash != null)
		{	
			return peerHash;
		}
		else
       	{
	       String[] res = {"SHA1"};
	       return res;
       	}
     }

	/**
	 * Maps a hash algorithm number to its name by comparing it with the current pn table, so the
	 * answer follows any later wrapping. An unknown number gives null; getSigAlgStr does the same
	 * for signature algorithms.
	 */
	public String getHashTypesStr(int hash)
   	{
		if(hash == pn.getProtocolNumber("*","HashAlgorithm","MD5"))
			return "MD5";
		else if(hash == pn.getProtocolNumber("*","HashAlgorithm","SHA1"))
			return "SHA1";
		else if(hash == pn.getProtocolNumber("*","HashAlgorithm","SHA224"))
			return "SHA224";
	    else if(hash == pn.getProtocolNumber("*","HashAlgorithm","SHA256"))
			return "SHA256";
	    else if(hash == pn.getProtocolNumber("*","HashAlgorithm","SHA384"))
			return "SHA384";
	    else if(hash == pn.getProtocolNumber("*","HashAlgorithm","SHA512"))
			return "SHA512";
		else return null;
		
	}
	public String getSigAlgStr(int sig)
	{
		if(sig == pn.getProtocolNumber("*","SignatureAlgorithm","RSA"))
			return "RSA";
		else if(sig == pn.getProtocolNumber("*","SignatureAlgorithm","DSA"))
			return "DSA";
		else if(sig == pn.getProtocolNumber("*","SignatureAlgorithm","ECDSA"))
			return "ECDSA";
		
		else return null;
	}
    
     public void setPeerHash(String[] hash)
     { 
       this.peerHash = hash;
     }
     
     public void setPeerHelloProtocol(ProtocolVersion version) {
         peerHelloProtocol = version;
     }
     
     public void setClientRandom(byte[] clientRandom) {
         this.clientRandom = clientRandom;
     }
     
     public byte[] getClientRandom() {
        return clientRandom;
     }
     
     public void setChallengeLength(int length) {
         challengeLength = length;
     }
     
     public int getChallengeLength() {
         return challengeLength;
     }
     
     public void setServerRandom(byte[] serverRandom) {
         this.serverRandom = serverRandom;
     }
     
     public byte[] getServerRandom() {
        return serverRandom;
     }
     
     public ProtocolVersion getProtocolVersion() {
         return connection.getProtocolVersion();
     }
     
     
     /**
      * Sets the version on the connection. For TLS 1.1 or 1.2, pn is wrapped with TLS11IANA, and
      * every such call wraps the current table again.
      */
     public void setProtocolVersion(ProtocolVersion protocolVersion) {
         connection.setProtocolVersion(protocolVersion);
         if((protocolVersion.isTLS11())||(protocolVersion.isTLS12())) {//TLS11
             pn = new TLS11IANA().setSuite(pn);
         }
     }
     
    /**
     * Selects which enabled suites to offer, keeping their order. A client without SGC keeps them
     * all. Under SGC, the first handshake keeps exportable suites and the second, with InHandshake
     * set, keeps non-exportable ones; each must also pass the context policy with the current
     * curves and hash list. For example, 5 enabled suites of which 2 pass give a 2-element array.
     */
    public CipherSuite[] getEnabledCipherSuites() {
        Vector enabledCipherSuites = connection.getEnabledCipherSuitesVector();
        int numberOfEnabledCipherSuites = enabledCipherSuites.size();     
        int numberOfCipherSuites = numberOfEnabledCipherSuites;
        int nIndex = 0;
        int suitesSelected = 0;
        // The first pass marks the chosen indexes and the second copies them, so the result array
        // is sized exactly.
        boolean[] bExports = new boolean[numberOfCipherSuites];
        boolean exportOnly = false;
        boolean strongOnly = false;
        
        
        if (isClient() && connection.getServerGatedCrypto()) {
            if (sgcFlags[SGCFlagInHandshake]) {
                strongOnly = true;
            } else {
                exportOnly = true;
            }
        }
        
        
        suitesSelected = 0;
        for (nIndex = 0; nIndex < numberOfEnabledCipherSuites; nIndex++) {
            CipherSuite currSuite = 
                    (CipherSuite)enabledCipherSuites.elementAt(nIndex);
            if (!(exportOnly || strongOnly) || 
                    (currSuite.isExportable() == exportOnly && 
                    contextPolicy.isPolicyvalid(currSuite.getDescription(),ellipticCurves,mySigHashAlgorithms))) {
                suitesSelected++;
                bExports[nIndex] = true;
            } else {
                bExports[nIndex] = false;
            }
        }
        numberOfCipherSuites = suitesSelected;
        CipherSuite[] suites = new CipherSuite[numberOfCipherSuites];
        suitesSelected = 0;
        for (nIndex = 0; nIndex < numberOfEnabledCipherSuites; nIndex++) {
            if (bExports[nIndex]) {
                suites[suitesSelected] = 
                    (CipherSuite)enabledCipherSuites.elementAt(nIndex);
                suitesSelected++;
            }
        }
        // Any chosen suite whose description contains EC after its first character turns on EC
        // support.
        for(int i = 0; i< suites.length;i++) {
            if(suites[i].getDescription().indexOf("EC") > 0) {
                isECCipherEnabled = true;
                break;
            }
        } 
        
        return suites;
    }
    
    public void setPremasterSecret(byte[] preMasterSecret) {
         this.preMasterSecret = preMasterSecret;
    }
    
    /**
     * Overwrites the stored array in place. Under SSL 2.0 the master secret is this same array, so
     * it is zeroed as well.
     */
    public void zeroizePremasterSecret() {
        if (preMasterSecret!=null) 
            Arrays.fill(preMasterSecret, (byte)0);
    }

    public void setPendingCipherSuite(CipherSuite cipherSuite) {
        pendingCipherSuite = cipherSuite;
    }
    
    public byte[] getPSKParam() {
        return this.pskParam;
    }
    
    public void setPSKParam(byte[] id) {
        this.pskParam = id;
    }

    public CipherSuite getPendingCipherSuite() {
        return pendingCipherSuite;
    }
    
    public void setPendingSession(TLSSessionImpl session) {
        connection.setSessionImpl(session);
    }
    
    public TLSSessionImpl getPendingSession() {
        return connection.getSessionImpl();
    }
    
    public GenericTrustManager getTrustManager() {
        return connection.getTrustManager();
    }
    
    public GenericKeyManager getKeyManager() {
        return connection.getSafeKeyManager();
    }

    public void setClientCertSignatureTypes(byte[] types) {
        clientCertSignatureTypes = types;//CertificateSignatureTypes
    }
    
    public void setClientCertDistinguishedNames(Principal[] names) {
        clientCertDistinguishedNames = names;//CertificateAuthorities

    }
    public  byte[] getClientCertSignatureTypes()
    {
    	return clientCertSignatureTypes;
    }
    
    public Principal[] getClientCertDistinguishedNames() {
        return clientCertDistinguishedNames;//CertificateAuthorities

    }
    
    public void setClientCertChain(X509Certificate[] chain) {
        clientCertChain = chain;
    }
    
    public X509Certificate[] getClientCertChain() {
        return clientCertChain;
    }

    public boolean[] getSGCFlags() {
        return sgcFlags;
    }

    public void setSGCFlags(boolean[] flags) {
        sgcFlags = flags;
    }

    /**
     * Computes the verify data the peer should have sent, using the peer's role: a client checks
     * server data and a server checks client data. A mismatch fires an alert with type 51.
     */
    private void verifyHandshake(byte[] peerVerifyData) throws IOException, HandshakeWouldBlockException {
        byte[] verifyData = getVerifyData(!isClient());
        if (!(Arrays.equals(peerVerifyData,verifyData))) {
            fireAlert(2, 51, 
                    "Handshake Verification Failed. --Verify Data does not match.");
        }
    }

    /**
     * Ends a handshake. The digests and transcript are dropped so the next handshake starts fresh,
     * the connection is marked complete, the session is made resumable, and the state is reset to
     * idle. A client with an SGC restart pending starts the second handshake at once with the
     * negotiated version. It then marks the connection incomplete again, because startHandshake
     * needed it complete to treat this as a renegotiation.
     */
    void completeHandshake() throws IOException, HandshakeWouldBlockException {
        sha = null;
        md5 = null;
        handshakeMessages = null;
        connection.setHandshakeComplete(true);
        getPendingSession().makeResumable(isClient());
        resetState();

        if (isClient() && 
            getSGCFlags()[SGCFlagDoHandshake] && 
            !getSGCFlags()[SGCFlagInHandshake]) {
            setHelloProtocol(getProtocolVersion());
            startHandshake();
            getConnectionImpl().setHandshakeComplete(false);
        }
    }

    /**
     * Under SSL 2.0, judged by the connection version or by the hello version when that is null,
     * an SSL 2.0 error is sent and SSLProtocolException is thrown instead. Otherwise the alert is
     * built, the description logged, and the connection's alert-sent path runs.
     */
    public void fireAlert(int severity, int type, String description) throws IOException, HandshakeWouldBlockException {
        
        if ((getProtocolVersion()!=null) && getProtocolVersion().isSSL20()
                || ((getProtocolVersion()==null) && 
                getHelloProtocol().isSSL20())) {
            fireSSL2ErrorException(description);
        } else {      
            Alert alert = new Alert(severity, type);
            if (connection.willLog(1, HandshakeHandler.this)) {
                connection.log(1, HandshakeHandler.this, "Error: "+
                    description);
            }
            connection.fireAlertSent(alert, description);
        }
    }

    /**
     * Only severity 2 has any effect: the connection is dropped and the error reported. Other
     * severities are ignored.
     */
    void handleSSL2Error(int severity, int type, String description) 
            throws IOException {
        if (severity == 2) {
            connection.drop();
            fireSSL2ErrorException(type, description);
        }
    }
    
    /**
     * Creates and fires an <code>AlertEvent</code> to registered listeners asking
     * them to log the exception. Calling this method automatically calls 
     * <code>SSLAuditor.audit(connection, event)</code>
     *
     * @param type The alert type associated with this error. 
     * @param description A human-readable description of the exception
     */
    public void fireSSL2ErrorException(int type, String description) 
            throws IOException {
        // Fire an error alert
        AlertEvent event = new AlertEvent(connection, true, type, description);
        SSLAuditor.audit(connection, event);
        connection.fireException(event);
    }

    /**
     * Uses the same SSL 2.0 test as fireAlert. Under SSL 2.0 it tries to send an SSL 2.0 error,
     * logs and ignores any failure, and always throws SSLProtocolException. Otherwise it calls
     * fireAlert with type 40, which takes the non-SSL 2.0 branch there, so the two methods never
     * call each other in a loop.
     */
    public void fireSSL2ErrorException(String message) 
    throws IOException, HandshakeWouldBlockException {
        
        if ((getProtocolVersion()!=null) && getProtocolVersion().isSSL20()||
                ((getProtocolVersion()==null) && getHelloProtocol().isSSL20())) {
            
            try {
                HandshakeMessage error = 
                    new MessageSSL2Error(this, 1);
                write(error);
                flush();
            } catch (Throwable e) {
                connection.log(3, this, e);
            }
            
            throw new SSLProtocolException(message);
        } else {
            fireAlert(2, 40, message);
        } 
    }

    void setState(HandshakeState state) {
        this.state = state;
    }
    
    void setMasterSecret(byte[] masterSecret) {
        this.masterSecret = masterSecret;
    }
    
    public byte[] getMasterSecret(){
        return this.masterSecret;
    }

    /**
     * Derives the 48-byte master secret from the pre-master secret and both randoms using the PRF
     * for the current version. TLS 1.2 uses the single-hash PRF with hmacSha, TLS 1.0 and 1.1 use
     * the MD5 and SHA-1 PRF, and SSL 3.0 uses its own construction. SSL 2.0 uses the pre-master
     * array itself. Any other version fires an alert. setHmacParams runs first so the HMACs match
     * the version.
     */
    public void generateMasterSecret() 
    throws IOException, HandshakeWouldBlockException {
        
        setHmacParams();
        
        try {
            if(getProtocolVersion().isTLS12()) {
                masterSecret = SecurityParameters.
                            TLS12_PRF(preMasterSecret,MASTER_SECRET,clientRandom,
                            serverRandom,48,hmacSha);
            }
            else if (getProtocolVersion().equals(TLS10)||
            getProtocolVersion().equals(TLS11)){
                
                masterSecret = SecurityParameters.
                        TLS_PRF(preMasterSecret,MASTER_SECRET,clientRandom,
                        serverRandom,48,hmacMd5, hmacSha);
                
            } else if (getProtocolVersion().equals(SSL30)){
                
                masterSecret = SecurityParameters.SSL3_PRF(preMasterSecret,
                        clientRandom,serverRandom,48);
                
            } else if (getProtocolVersion().equals(SSL20)){
                
                masterSecret = preMasterSecret;
                
            } else {
                
                throw new NoSuchAlgorithmException();
                
            }
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            fireAlert(2, 40, 
                    "MasterSecret Generation Failed. --"+e.toString());
        }
    }
    
    /**
     * Returns a clone that callers can finish or extend without disturbing the running transcript
     * digest; getSHAClone does the same for SHA-1.
     */
    public MessageDigest getMD5Clone()
    throws CloneNotSupportedException {
        return (MessageDigest)md5.clone();
    }
    
    public MessageDigest getSHAClone()
    throws CloneNotSupportedException {
        return (MessageDigest)sha.clone();
    }

     /**
      * Computes the Finished verify data for the given side from the master secret and the
      * transcript so far. TLS 1.2 hashes the stored transcript and runs the PRF to 12 bytes. TLS
      * 1.0 and 1.1 feed the MD5 and SHA-1 transcript digests to the PRF for 12 bytes. SSL 3.0
      * returns 36 bytes: 16 of MD5 followed by 20 of SHA-1. Working on clones leaves the running
      * digests untouched.
      */
     public byte[] getVerifyData(boolean client)
     throws IOException, HandshakeWouldBlockException {
       
        setHmacParams();
       
        byte[] verifyData = null;
        byte[] finished_label = null;
        
        if(masterSecret == null)
            fireAlert(2, 47, 
                    "Illegal Parameter. --MasterSecret has not been initialized.");

        try {
            if (md5==null || sha==null) {
                fireAlert(2, 40,
                        "Handshake Verification Failed. --Message Digest is null");
            }
            
            MessageDigest md5Clone = (MessageDigest)md5.clone();
            MessageDigest shaClone = (MessageDigest)sha.clone();
            
            if(getProtocolVersion().isTLS12()) {
                if (client) {
                    finished_label = CLIENT_FINISHED;
                } else {
                    finished_label = SERVER_FINISHED;
                }
                String algorithm = pendingCipherSuite.getMacAlgorithm();
                
                // Same mapping as setHmacParams, but to digest names: SHA1, MD5 and SHA256 suites
                // hash with SHA256, and SHA384 suites with SHA384.
                if(algorithm.equals("SHA1") ||
                   algorithm.equals("MD5"))
                {
                         algorithm = "SHA256";
                        
                }
                else if(algorithm.equals("SHA256"))
                {
                         algorithm = "SHA256";
                }
                else if(algorithm.equals("SHA384"))
                {
                         algorithm = "SHA384";
                }
                
                byte[] hash = 
                        hashRandomAndParams(algorithm,getHandshakeMessages());
           
                verifyData  = SecurityParameters.
                            TLS12_PRF(masterSecret,finished_label,hash,12,hmacSha);
            }
            
            else if (getProtocolVersion().equals(TLS10)||
                getProtocolVersion().equals(TLS11)){
                
                if (client) {
                    finished_label = CLIENT_FINISHED;
                } else {
                    finished_label = SERVER_FINISHED;
                }
                
                verifyData = SecurityParameters.
                        TLS_PRF(masterSecret,finished_label,md5Clone.
                        digest(),shaClone.digest(),12,hmacMd5, hmacSha);
            } 
            
            else if (getProtocolVersion().equals(SSL30)){
                
                byte[] md5_hash;
                byte[] sha_hash;
                
                if (client) {
                    finished_label = SSL3_CLIENT_FINISHED;
                } else {
                    finished_label = SSL3_SERVER_FINISHED;
                }
                
                // For SSL 3.0 the inner hash continues the transcript with the sender label,
                // master secret and inner pad. The outer hash covers the master secret, the outer
                // pad and the inner result; the SHA-1 half repeats this with SHA-1 pads.
                md5Clone.update(finished_label);
                md5Clone.update(masterSecret);
                md5Clone.update(SSL3_IPAD_MD5);
                MessageDigest outerMD5 = DigestCache.getWorkingMD5();
                outerMD5.update(masterSecret);
                outerMD5.update(SSL3_OPAD_MD5);
                outerMD5.update(md5Clone.digest());
                md5_hash = outerMD5.digest();
                
                shaClone.update(finished_label);
                shaClone.update(masterSecret);
                shaClone.update(SSL3_IPAD_SHA);
                MessageDigest outerSHA = DigestCache.getWorkingSHA1();
                outerSHA.update(masterSecret);
                outerSHA.update(SSL3_OPAD_SHA);
                outerSHA.update(shaClone.digest());
                sha_hash = outerSHA.digest();
                // verify data is the MD5 hash followed by the SHA hash
                verifyData = new byte[md5_hash.length+sha_hash.length];
                System.arraycopy(md5_hash,0,verifyData,0,md5_hash.length);
                System.arraycopy(sha_hash,0,verifyData,md5_hash.length, sha_hash.length);
            } 
            else
                throw new NoSuchAlgorithmException();
            
        } catch (NoSuchAlgorithmException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Handshake Verification Failed. --"+e.toString());
        } catch (CloneNotSupportedException e) {
            connection.log(3,this,e);
            fireAlert(2, 40,
                    "Handshake Verification Failed. --"+e.toString());
        }
        return verifyData;
    }

     /**
      * The message is hashed before it goes to the write handler, so the transcript holds outgoing
      * messages in send order. LastMessageType is updated only after the write returns.
      */
     void write(HandshakeMessage handshakeMessage)
     throws IOException, HandshakeWouldBlockException {
          handshakeMessage.setECCDraftNo(getEccDraftCompatibility());
          updateHashes(handshakeMessage); 
          connection.getWriteHandler().write(handshakeMessage);      
          LastMessageType = handshakeMessage.getHandshakeType();
          if (connection.willLog(1, this))
          {
            handshakeMessage.setVerboseLevel(connection.getLoggingVerboseLevel());
            connection.log(1, this,
                           handshakeMessage.dump());
          }
     }
    
     void flush()
     throws IOException, HandshakeWouldBlockException {
         connection.getWriteHandler().flushOutput();
     }
    
     /**
      * Creates the MD5 and SHA-1 digests on first use. After that, every message except handshake
      * type 0 updates both digests and is appended to the transcript. The transcript grows by
      * copying into a new array; for example, 100 stored bytes plus a 40-byte message give a new
      * 140-byte array.
      */
     void updateHashes(HandshakeMessage handshakeMessage)
     throws IOException, HandshakeWouldBlockException {
 
         byte[] messagebytes = handshakeMessage.toByteArray();
         if (md5==null){
             try {
                 md5 = (MessageDigest)TLSSystem.getProviderManager().createObject(
                         "TLS", "MD", "MD5", 1);
                 sha = (MessageDigest)TLSSystem.getProviderManager().createObject(
                        "TLS", "MD", "SHA1", 1);
             } catch (NoSuchAlgorithmException e) {
                 fireAlert(2, 40, 
                         "Update Hashes failed. --"+e.toString());
             }
         } 
         if (handshakeMessage.getHandshakeType() != 0) 
         {
             md5.update(messagebytes);
             sha.update(messagebytes);
             if (handshakeMessages == null){
                 handshakeMessages = new byte[messagebytes.length];
                 System.arraycopy(messagebytes,0,handshakeMessages,0,
                         messagebytes.length);
             } else {
                 byte[] temp = handshakeMessages;
                 handshakeMessages = new byte[handshakeMessages.length+
                         messagebytes.length];
                 System.arraycopy(temp,0,handshakeMessages,0, temp.length);
                 System.arraycopy(messagebytes,0,handshakeMessages,
                         temp.length, messagebytes.length);
             }
                
         }
     }
    
     public byte[] getHandshakeMessages(){
       return handshakeMessages;
     }

     /**
      * Digests message in one step with a new provider digest of the named algorithm, leaving the
      * running transcript digests alone.
      */
     protected byte[] hashRandomAndParams(String hashAlgorithm, byte[] message)
     throws NoSuchAlgorithmException {
         MessageDigest md = (MessageDigest)TLSSystem.getProviderManager().
                        createObject("TLS", "MD",
                        hashAlgorithm, 0);
         md.update(message);
         return md.digest();
     }

     /**
      * Finishes the caller's digest in SSL 3.0 style. The master secret and inner pad are added to
      * it, which consumes it, and a new outer SHA-1 then covers the master secret, outer pad and
      * that result. The MD5 variant below follows the same steps with MD5 pads.
      */
     public byte[] getV3CertificateVerifySHAHash(MessageDigest innerMd ) 
     throws NoSuchAlgorithmException{
         innerMd.update(masterSecret);
         innerMd.update(SSL3_IPAD_SHA);
         MessageDigest outterMd = (MessageDigest)TLSSystem.getProviderManager().
                createObject("TLS", "MD", "SHA1",
                0);
         outterMd.update(masterSecret);
         outterMd.update(SSL3_OPAD_SHA);
         outterMd.update(innerMd.digest());
         return outterMd.digest();
     }
    
     public byte[] getV3CertificateVerifyMD5Hash(MessageDigest innerMd ) 
     throws NoSuchAlgorithmException{
         innerMd.update(masterSecret);
         innerMd.update(SSL3_IPAD_MD5);
         MessageDigest outterMd = (MessageDigest)TLSSystem.getProviderManager().
                createObject("TLS", "MD", "MD5",
                0);
         outterMd.update(masterSecret);
         outterMd.update(SSL3_OPAD_MD5);
         outterMd.update(innerMd.digest());
         return outterMd.digest();
     }
    
    /**
     * Compares two byte ranges one byte at a time. Ranges of different length are unequal at once,
     * and an index past either array throws.
     */
    public boolean isEqual(byte[] firstBytes, int aOffset, int aLength,
      byte[] secondBytes, int bOffset, int bLength)
   {
     if (aLength != bLength)
       return false;
     for (int i = 0; i < aLength; i++)
       if (firstBytes[aOffset + i] != secondBytes[bOffset + i])
         return false;
     return true;
   }
    
     /**
      * Turns an SSL 2.0 error code into a localized message. Codes 1, 2, 4 and 6 have their own
      * text, and every other code uses a general one. fireSSL2ErrorException then sends an error
      * and throws under SSL 2.0, or fires an alert otherwise.
      */
     public void handleSSL2ErrorMessage(MessageSSL2Error error)
     throws IOException, HandshakeWouldBlockException {
         String errorMsg;
         int errorType = error.getError();
         
         switch (errorType) {
             case 1:
                 errorMsg = Resources.getMessage("245");
                 break;
             case 2:
                 errorMsg = Resources.getMessage("73");
                 break;
             case 4:
                 errorMsg = Resources.getMessage("3");
                 break;
             case 6:
                 errorMsg = Resources.getMessage("135");
                 break;
             default:
                 errorMsg = Resources.getMessage("137");
         }
    
         fireSSL2ErrorException(errorMsg);
    }
    
    public Mac getTempHmacMd5()
    {
      return hmacMd5;
    }

    public Mac getTempHmacSha()
    {
      return hmacSha;
    }
    
    public TLSSystem getTLSSystem() {
        return connection.getTLSSystem();
    }
    
    //for elliptic curve support: CHLO containing...
    public void setSupportedCurves(int[] curves) {
        // Copies the array; null stores an empty array rather than null. setSupportedPointFormats
        // below follows the same rule.
        if(curves!=null) {
            this.ellipticCurves = new int[curves.length];
            System.arraycopy(curves,0,this.ellipticCurves,0,curves.length);
        }
        else {
            this.ellipticCurves = new int[0];
        }
    }
    
    //for elliptic curve support: SHLO containing...
    public void setSupportedPointFormats(int[] pf) {
        if(pf!=null) {
            this.pointFormats = new int[pf.length];
            System.arraycopy(pf,0,this.pointFormats,0,pf.length);
        }
        else {
            this.pointFormats = new int[0];
        }
    }
    
    public void setContextPolicy(TLSContextPolicy policy) {
        this.contextPolicy = policy;
    }
    
    public TLSContextPolicy getContextPolicy() {
        return contextPolicy;
    }
    
    //set the Truncated HMAC extension
    public void setTruncatedHmac(boolean isTruncatedHmac) {
        this.isTruncatedHmac = isTruncatedHmac;
    }
    
    //get the Truncated HMAC extension
    public boolean getTruncatedHmac() {
        return this.isTruncatedHmac;
    }
    
    //get the status request
    public boolean isStatusRequestEnabled() {
        return connection.getTLSSystem().getStatusRequest();
    } 

    //get the status request v2
    public boolean isStatusRequestV2Enabled() {
        return connection.getTLSSystem().getStatusRequestV2();
    }

    //set the status requests
    public void setStatusRequest(boolean statusRequest) {
        this.statusRequest = statusRequest;
    }

    //get the status requests
    public boolean getStatusRequest() {
        return statusRequest;
    }

    //set the status request v2
    public void setStatusRequestV2(boolean statusRequestV2) {
        this.statusRequestV2 = statusRequestV2;
    }

    //get the status requests v2
    public boolean getStatusRequestV2() {
        return statusRequestV2;
    }
    /**
     * Copies the names; they are turned into numbers only in getSupportedClientAuthModes.
     */
    public void setSupportedClientAuthModes(String[] modes) {
        clientAuthModes = new String[modes.length];
        System.arraycopy(modes,0,clientAuthModes,0,
                modes.length);
    }
    public void setMaxFragmentLength(int maxFragmentLength) {
        this.maxFragmentLength = maxFragmentLength;
    }
    public int getMaxFragmentLength() {
        return this.maxFragmentLength;
    }
    public void setServerNameIndication(String[] sni) {
        // Copies the names. Null leaves the earlier list in place. A non-null list makes
        // startHandshake send the server name extension.
        if(sni!=null) {
            this.sni = new String[sni.length];
            System.arraycopy(sni,0,this.sni,0,sni.length);
        }
    }
 
    
    public void setSignatureHashAlgorithms(String[] saha) {
        // Copies the list. Null clears it, which stops startHandshake from sending the signature
        // and hash extension.
        if(saha!=null) {
            mySigHashAlgorithms = new String[saha.length];
            System.arraycopy(saha,0,mySigHashAlgorithms,0,saha.length);
        }
        else {
            mySigHashAlgorithms = null;
        }
    }
    public void setPeerSignatureHashAlgorithms(String[] saha) {
       peerSigHashAlgorithms = new String[saha.length];
       System.arraycopy(saha,0,peerSigHashAlgorithms,0,saha.length);
       
    }
    public String[] getSignatureHashAlgorithms() {
        return this.mySigHashAlgorithms;
    }

    /**
     * Each entry is followed by a space, so a list of a and b gives "a b " with a trailing space.
     * An empty or null list gives an empty string.
     */
    public String getMySignatureHashAlgorithmsStr()
    {
        String sigAlg="";
        if(mySigHashAlgorithms==null||mySigHashAlgorithms.length==0)
        {
          return sigAlg;
        }
        else
        { 
           for(int i = 0;i<mySigHashAlgorithms.length;i++)
           {
            sigAlg+= mySigHashAlgorithms[i]+" ";
           }
           return sigAlg;
        }
    }

    public String[] getPeerSignatureHashAlgorithms()
    {
   	if(peerSigHashAlgorithms==null||peerSigHashAlgorithms.length==0)
   		return (new String[]
        	{"SHA1withRSA","SHA1withDSA","SHA1withECDSA"});
   	else
   		return peerSigHashAlgorithms;   	 
    }
   
    public String[] getServerNameIndication() {
        return sni;
    }
    
    public PSK getPSKUsed() {
        return this.psk;
    }
    public void setPSKUsed(PSK psk) {
        this.psk = psk;
    }
    
    public int[] getSupportedCurves() {
        return ellipticCurves;
    }
    
    /**
     * Finds the curve whose number in the current pn table equals curvei, testing names in this
     * order; an unmatched number gives null. Because the numbers come from pn, the result can
     * change after pn is wrapped for a version or ECC draft.
     */
    public String getCurvesName(int curvei) {
         String curve;
         if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT163K1"))curve = "SECT163K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT163R1"))curve = "SECT163R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT163R2"))curve = "SECT163R2";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT193R1"))curve = "SECT193R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT193R2"))curve = "SECT193R2";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT233K1"))curve = "SECT233K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT233R1"))curve = "SECT233R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT239K1"))curve = "SECT239K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT283K1"))curve = "SECT283K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT283R1"))curve = "SECT283R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT409K1"))curve = "SECT409K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT409R1"))curve = "SECT409R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT571K1"))curve = "SECT571K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECT571R1"))curve = "SECT571R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP160K1"))curve = "SECP160K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP160R1"))curve = "SECP160R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP160R2"))curve = "SECP160R2";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP192K1"))curve = "SECP192K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP192R1"))curve = "SECP192R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP224K1"))curve = "SECP224K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP224R1"))curve = "SECP224R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP256K1"))curve = "SECP256K1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP256R1"))curve = "SECP256R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP384R1"))curve = "SECP384R1";
         else if(curvei==(int)pn.getProtocolNumber("*","Curve","SECP521R1"))curve = "SECP521R1";
         else curve = null;
         return curve;
    }
    
    /**
     * Maps a dotted OID string to the same upper-case names getCurvesName returns; an unlisted OID
     * gives null.
     */
    public String getCurvesNamefromOID(String curveOID) {
         String curve;
         if(curveOID.equals("1.3.132.0.1"))curve = "SECT163K1";
         else if(curveOID.equals("1.3.132.0.2"))curve = "SECT163R1";
         else if(curveOID.equals("1.3.132.0.15"))curve = "SECT163R2";
         else if(curveOID.equals("1.3.132.0.24"))curve = "SECT193R1";
         else if(curveOID.equals("1.3.132.0.25"))curve = "SECT193R2";
         else if(curveOID.equals("1.3.132.0.26"))curve = "SECT233K1";
         else if(curveOID.equals("1.3.132.0.27"))curve = "SECT233R1";
         else if(curveOID.equals("1.3.132.0.3"))curve = "SECT239K1";
         else if(curveOID.equals("1.3.132.0.16"))curve = "SECT283K1";
         else if(curveOID.equals("1.3.132.0.17"))curve = "SECT283R1";
         else if(curveOID.equals("1.3.132.0.36"))curve = "SECT409K1";
         else if(curveOID.equals("1.3.132.0.37"))curve = "SECT409R1";
         else if(curveOID.equals("1.3.132.0.38"))curve = "SECT571K1";
         else if(curveOID.equals("1.3.132.0.39"))curve = "SECT571R1";
         else if(curveOID.equals("1.3.132.0.9"))curve = "SECP160K1";
         else if(curveOID.equals("1.3.132.0.8"))curve = "SECP160R1";
         else if(curveOID.equals("1.3.132.0.30"))curve = "SECP160R2";
         else if(curveOID.equals("1.3.132.0.31"))curve = "SECP192K1";
         else if(curveOID.equals("1.2.840.10045.3.1.1"))curve = "SECP192R1";
         else if(curveOID.equals("1.3.132.0.32"))curve = "SECP224K1";
         else if(curveOID.equals("1.3.132.0.33"))curve = "SECP224R1";
         else if(curveOID.equals("1.3.132.0.10"))curve = "SECP256K1";
         else if(curveOID.equals("1.2.840.10045.3.1.7"))curve = "SECP256R1";
         else if(curveOID.equals("1.3.132.0.34"))curve = "SECP384R1";
         else if(curveOID.equals("1.3.132.0.35"))curve = "SECP521R1";
         else curve = null;
         return curve;
    }
     
    /**
     * Joins the names of the offered curves with commas and skips numbers that have no name. The
     * result is null when no curve has a name.
     */
    public String getSupportedCurvesStr() {
        String allCurves = null;
        for(int i = 0; i<ellipticCurves.length; i++) {
            String curve = getCurvesName(ellipticCurves[i]); 
            if(curve!=null) {
                if(allCurves==null||allCurves.length()==0) {
                    allCurves = curve;
                }
                else {
                    allCurves += ","+curve;
                }
            }
        }        
        return allCurves;
    }
    
    /**
     * Joins the peer's point format numbers with commas; for example, 0 and 1 give "0,1". An empty
     * array gives null, and getMyPointFormatStr does the same for local formats.
     */
    public String getPeerPointFormatStr() {
        int[] peerPF = getPeerPointFormats();
        String pfs = null;
        for(int i = 0; i<peerPF.length; i++) {
            if(pfs==null) {
                pfs = ""+peerPF[i];
            }
            else {
                pfs += ","+peerPF[i];
            }
           
        }        
        return pfs;
    }
    public String getMyPointFormatStr() {
        String pfs = null;
        for(int i = 0; i<pointFormats.length; i++) {
            if(pfs==null) {
                pfs = ""+pointFormats[i];
            }
            else {
                pfs += ","+pointFormats[i];
            }
           
        }        
        return pfs;
    }
    
    public int[] getSupportedPointFormats() {
        return this.pointFormats;
    }
    
    public int[] getPeerPointFormats() {
        // Without peer formats, a client assumes only format 0 and a server assumes 0, 1 and 2.
        if(peerPointFormats!=null) {
            return peerPointFormats;
        }
        else {
            if(isClient()) {
                return new int[] {0};//for CHLO
            }
            return new int[] {0, 1, 2};//for SHLO
        }
    }
    public boolean getPreferCompressed()
	{
		return this.preferCompressed;
	}
    
    public void setPeerPointFormats(int[] pf) {
        // Stores the caller's array itself rather than a copy.
        peerPointFormats = pf;
		// updates preferCompressed and the ECDH curve for the peer's point formats
		getPreferCompressed(getSupportedCurves());
    }
    /**
     * Decides from the peer's first point format whether compressed points are preferred, and
     * picks the ECDH curve to match. With no peer formats it returns true without touching
     * preferCompressed or the curve. A first format of 0 prefers uncompressed points. Otherwise,
     * an ECC draft other than 12 or unset prefers compressed. Under draft 12 or no draft, format 1
     * looks for a prime curve and format 2 for a char2 curve, and each falls back on the second
     * format.
     */
    public boolean getPreferCompressed(int[] curves)
    {
    	int[] pf = this.peerPointFormats;
	
    	if(null==pf || pf.length == 0) 
		{
			return true;
		}
		else
		{
			if(pf[0] == 0)
			{
				preferCompressed = false;
			}
			else
			{	
				int[] allCurves = curves;

			    String firstPrimeCurve = null;
			    String firstChar2Curve = null;
			    // Curve numbers up to 14 count as char2 and numbers of 15 or more as prime; the
			    // first of each kind in the list is kept.
			    for(int j = 0; j<allCurves.length; j++) {
			        if(allCurves[j] <=14 && firstChar2Curve==null) {
			            firstChar2Curve = getCurvesName(allCurves[j]);
			        }
			        if(allCurves[j] >=15 && firstPrimeCurve==null) {
			            firstPrimeCurve = getCurvesName(allCurves[j]);
						
			        }
						
			    }
				
				if(this.getEccDraftCompatibility()!=12 && this.getEccDraftCompatibility()!=-1)
					preferCompressed = true;// for Ansi Compressed points
				else
				{
				    // For example, peer formats 1 then 0 with curves 23 then 9: 23 is the first
				    // prime-side number, so compressed points are preferred and the ECDH curve
				    // becomes the name pn gives 23.
				    if(pf[0] == 1) { //prime
					if(firstPrimeCurve!=null) {
					    preferCompressed = true;
					    this.setECDHcurve(firstPrimeCurve);
					}
					else {
					    if(pf[1] == 0) {
						preferCompressed = false;
					    } 
					    if(pf[1] == 2) {
						preferCompressed = true;
						this.setECDHcurve(firstChar2Curve);
					    }
					}
				    } 
				    if(pf[0] == 2) {//char
					if(firstChar2Curve!=null) {
					    preferCompressed = true;
					    this.setECDHcurve(firstChar2Curve);
					}
					else {
					    if(pf[1] == 0) {
						preferCompressed = false;
					    }
					    if(pf[1] == 1) {
						preferCompressed = true;
						this.setECDHcurve(firstPrimeCurve);
					    }
					}
				    }
				}
			}
		}
			

    	// Whenever compressed points are not preferred, the first offered curve becomes the ECDH
    	// curve.
    	if(!preferCompressed)
			this.setECDHcurve(getCurvesName(curves[0]));

    	return preferCompressed;
    }
   
    /**
     * Maps each configured mode name, upper-cased, to its pn number, keeping the order. A name pn
     * rejects is dropped silently if it is in the known mode list; otherwise an alert with type 47
     * fires. The result is trimmed to the names that mapped, so three names with one dropped give
     * two numbers.
     */
    public int[] getSupportedClientAuthModes() throws IOException, HandshakeWouldBlockException {
        int[] modes = new int[clientAuthModes.length];
        int j = 0;
        for(int i = 0; i<clientAuthModes.length; i++) {
            
            try
            {
              modes[j] = (int)pn.getProtocolNumber("*","ClientAuth",
                              clientAuthModes[i].toUpperCase());
              j++;
            } 
            catch(IllegalArgumentException iae)
            {
              if(!inAllClientAuthMode(clientAuthModes[i].toUpperCase()))
                this.fireAlert(2, 47, 
                          "Invalid Client Authentication Mode: "+iae.getMessage());
            }
        }  
        if(j < clientAuthModes.length)
        {
          int[] dest = new int[j];
          System.arraycopy(modes, 0, dest, 0, j);
          return dest;
        }
        else
        {
          return modes;
        }
    }

    private boolean inAllClientAuthMode(String mode)
    {
      // Case-insensitive check against a fixed list of known client authentication mode names.
      String[] allModes = new String[] 
      {
         "RSA_SIGN",
         "DSS_SIGN",
         "RSA_FIXED_DH",
         "DSS_FIXED_DH",
         "ECDSA_SIGN",
         "RSA_FIXED_ECDH",
         "ECDSA_FIXED_ECDH",
         "ECDSA_ECMQV",
         "RSA_EPHEMERAL_DH_RESERVED",
         "DSS_EPHEMERAL_DH_RESERVED",
         "FORTEZZA_DMS_RESERVED"
      };
      for(int i =0;i<allModes.length;i++)
      {
         if(allModes[i].equalsIgnoreCase(mode))
         {
            return true;
         }
      }
      return false;
    }

	public void setECDHinRawMode(boolean isRaw)
	{
		this.isECDHinRawMode = isRaw;
	}
	public boolean isECDHinRawMode()
	{
		return this.isECDHinRawMode;
	}
	public void addExtensionHandler(String extensionName,
            ExtensionHandler handler) {
        // The lookup's result is unused. If it throws for a name pn does not know, the handler is
        // not registered. A second handler for the same name replaces the first.
        pn.getProtocolNumber("TLS1", "TLSExt", 
                extensionName);
        if(extHandlerMap==null) {
            extHandlerMap = new HashMap();
        }
        extHandlerMap.put(extensionName, handler);
    }
    public ExtensionHandler getExtensionHandler(String extensionName) {
        if(extHandlerMap!=null) {
            return (ExtensionHandler)extHandlerMap.get(extensionName);
        }
        else {
            return null;
        }
    }

    public void addWarningHandler(WarningHandler handler) {
        // Only one warning handler is kept; a later call replaces it.
        this.warningHandler = handler;
    }
    
    public WarningHandler getWarningHandler() {
        return this.warningHandler;
    }
   
    public int getEccDraftCompatibility() {
        return this.eccDraftCompatible;
    }
   //to check if hash value is supported
    public String getFirstAvailablePeerHash(String sig) {
        // Returns the first peer signature-and-hash name whose signature part matches sig and
        // whose hash the provider can create. For example, "SHA256withRSA" with sig "rsa" tries to
        // create a "SHA256" digest and is returned if that succeeds. The match must start after
        // the first character. The result is null when no entry qualifies.
        String[] peerHash = getPeerSignatureHashAlgorithms();
        MessageDigest md;
	boolean success;
	for(int i =0;i<peerHash.length;i++)
        {
                success = false;
                if(peerHash[i].indexOf("with"+sig.toUpperCase()) >0)
                {
                        try {           
                                success = true;
                                md = (MessageDigest)TLSSystem.getProviderManager().
                                                createObject("TLS", "MD", 
                                                peerHash[i].substring(0,peerHash[i].indexOf("with"+sig.toUpperCase())),
                                                0);
                        } catch (Exception e) {
                                success = false;                      
                        }
                }
                if(success) {return peerHash[i];}
        }
        return null;
    }
   
    public void setEccDraftCompatibility(int draft) {
        // Stores the draft and wraps pn for draft 9 or draft 12. If no point formats are set yet,
        // draft 9 defaults to uncompressed plus compressed. Every other value, draft 12 included,
        // defaults to uncompressed plus prime and char2 compressed, all numbered through the
        // updated pn.
        this.eccDraftCompatible = draft;
        
        if(this.eccDraftCompatible==TLSExtension.ECC_IETF_TLS_DRAFT09) {
        	pn = new EccInTLSDraft9Suite().setSuite(pn);
        	if(this.getSupportedPointFormats() == null) {
            this.setSupportedPointFormats(new int[] {
                (int)pn.getProtocolNumber("*","PointFormat",
                "UNCOMPRESSED"),
                (int)pn.getProtocolNumber("*","PointFormat",
                "ANSIX962_COMPRESSED")});
        }
        } else {
        	if(this.eccDraftCompatible==TLSExtension.ECC_IETF_TLS_DRAFT12)
        		pn = new EccInTLSDraft12Suite().setSuite(pn);
       	 	if(this.getSupportedPointFormats() == null) {
            	this.setSupportedPointFormats(new int[] {
                	(int)pn.getProtocolNumber("*","PointFormat",
                	"UNCOMPRESSED"),
                	(int)pn.getProtocolNumber("*","PointFormat",
                	"ANSIX962_COMPRESSED_PRIME"),
					(int)pn.getProtocolNumber("*","PointFormat",
					"ANSIX962_COMPRESSED_CHAR2")});
        	}
		}
    }
    public ProtocolNumbers getProtocolNumbers() {
        return pn;
    }
    public void setProtocolNumbers(ProtocolNumbers pNames) {
        pn = pNames;
    }
    

    public void setHandshakeRollBackBugVerbose(boolean handshakeRollBackBugVerbose)
    {
        this.handshakeRollBackBugVerbose = handshakeRollBackBugVerbose;
    }

    public boolean getHandshakeRollBackBugVerbose()
    {
        return this.handshakeRollBackBugVerbose;
    }
    public boolean isInHandshake() {
        // Answers from the current state's own view; with no state set, the connection counts as
        // not handshaking.
        if(state!=null) {
            if(SSLLog.willLog(3,this)) {
                SSLLog.log(3,this,
                "isInHandshake "+state.getClass()+" and i will return: "+state.
                        isInHandshake());
            }
            return state.isInHandshake();
        }
        return false;
    }
    /**
     * Handles a peer that refuses renegotiation. It clears the pending flag so new requests are
     * accepted again. A client that had sent its hello, or a server in a TlsState, returns to
     * idle; any other state is left as it is.
     */
    public void noRenegotiationAlertReceived() {
        SSLLog.log(3,this, "Received no renegotiation for state: "
        +state.getClass().getName());
        isRenegotiationPending = false;
        if(isClient()) {
            if(state instanceof ClientStateSentHello) {
                setState(new ClientStateNoHandshake(this));
            }
        }
        else {
            if(state instanceof TlsState) {
                setState(new ServerStateNoHandshake(this));
            }
        }
            
    }
}
