package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;
import com.zalmerix.io.InputSSLIO;
import com.zalmerix.io.InputSSLIOStream;
import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.io.OutputSSLIOStream;
import com.zalmerix.jsse.jdk1_5.X509KeyManagerImpl_jdk15;
import com.zalmerix.jsse.jdk1_5.X509TrustManagerImpl_jdk15;
import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.DefaultTLSSessionDB;
import com.zalmerix.tls.EccInTLSDraft12Suite;
import com.zalmerix.tls.EccInTLSDraft9Suite;
import com.zalmerix.tls.ExtendedTLSContext;
import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContextPolicy;
import com.zalmerix.tls.TLSException;
import com.zalmerix.tls.TLSFIPSException;
import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.TLSRenegotiationPolicy;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.cert.CertLoader;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.cert.OcspCacheManager;
import com.zalmerix.tls.cert.interfaceimpl.DefaultMTRootStore;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.provider.CryptoWatcher;
import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.ProviderManager;
import com.zalmerix.tls.provider.jce.JcePrng;
import com.zalmerix.tls.psk.PSKManager;
import com.zalmerix.tls.psk.interfaceimpl.DefaultPSKManagerImpl;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Central configuration of a TLS context: cipher suites, protocols,
 * certificates and extensions used by the connections it creates.
 */
 public class TLSSystem implements Serializable, Cloneable {

    private static final String ENABLE_STATUS_REQUEST = "com.zalmerix.tls.enableStatusRequestExtension";
    private static final String ENABLE_STATUS_REQUEST_V2 = "com.zalmerix.tls.enableStatusRequestV2Extension";
    
    /**
     * sessionDB is the session manager for this TLSContext
     *
     * @see DefaultTLSSessionDB
     */
    private TLSSessionDB sessionDB;
    /** enabledCipherSuites is the set of enabled CipherSuites for this TLSContext
     *
     */
    private Vector enabledCipherSuites = new Vector();
    /**
     * authenticatedCipherSuites is the set of enabled CipherSuites for the authentication
     * certificates in KeyStore
     *
     */
    private Vector authenticatedCipherSuites = new Vector();
    /**
     * certificateSupport is the object maintaining the cipher suites, they need 
     * specific type of certificates for the authentication
     */
    private CertificateSupport certificateSupport;
    private ProtocolVersion helloProtocol;
    /** exportLimited restricts the usage of CipherSuites to exportable
     * cipher suites.
     */
    private boolean exportLimited = false;
    /** strongLimited determines if strong CipherSuites are used.  The 
     * default is to use strong cipher suites exclusively.
     */
    private boolean strongLimited = true;
    /**
     * whether FIPS mode has been enabled
     */
    private static boolean isFIPSMode = false;
    /** debugFlag is passed on to the connections created by this TLSContext.
     */
    private boolean debugFlag = false;
    private boolean srvGatedCryptoOn = false;
    private boolean checkSGCPubKey = true;

    private boolean ecdhRawMode = true;
    private boolean needClientAuth = false;
    private boolean isTruncatedHmac = false;

    private boolean statusRequest = false;
    private boolean statusRequestV2 = false;

    private int WRITE_BLOCK_SIZE = 16384; // 2^14 max size ( per spec )
    /*
     * Maximum Fragment Negotiation.
     * 0 - disabled
     * 1 - ANY USABLE size will be negotiated
     * 512,1024,2048,4096 default supported sizes (see spec)
     */
    private int maxFragmentLength = 0;
    private CertLoader cl = null;
    private PSKManager pskMan = null;
    private GenericTrustManager tm = null;
    private GenericKeyManager unsafeKM = null;
    private ProtectedKeyManager safeKM = null;
    private DefaultMTRootStore mtStore = null;

    /* supported elliptic curves for the TLS context */
    private int[] ellipticCurves = null;
    private TLSContextPolicy contextPolicy = new TLSContextPolicy();

    /* point formats supported for elliptic curves */
    private int[] pointFormats = null;

    //for Elliptic Curve Client Authentication suites, support in order of descending priority
    private String[] clientAuthModes = null;
    private String[] signatureHashAlgorithms = null;
    //Server Name Indication.
    private String[] sni = null;
    
    
    //PSK parameter for ECC-PSK
    private byte[] pskParam = null;

    /*manage all providers*/
    private static ProviderManager providerManager = null;

    private ProtocolNumbers pn = null;
    
    //code point naming for ECC draft 9 and draft 12 compatibility
    private int eccDraftCompatibility = -1;

    private TLSRenegotiationPolicy renegotiationPolicy;

    // internal flag, allow us not to read all remaining data on socket if for example we only want to read 
    // a 20 byte packet... Set to FALSE by default
    private boolean readMinimalData;

    /**
     * Read once, when the class loads. Every connection created afterwards receives this value.
     */
    private static int minDHKeySize = Integer.getInteger("com.zalmerix.tls.record.handshake.minDHKeySize",new Integer(0)).intValue();


    /**
     *
     *
     * Constructs a TLSSystem
     *
     * <p>Unless one wishes to have complete control over the cryptographic
     * decisions of the TLS protocol, this constructor should use to start the
     * process of using the TLS Protocol</p>
     *
     */
    public TLSSystem() {
	
	try {
	    // If the default policy cannot be copied, the error is logged and a fresh policy allowing
	    // secure connections is used, so construction still succeeds.
	    renegotiationPolicy = new TLSRenegotiationPolicy(TLSRenegotiationPolicy.getDefault()); 
	}catch(Throwable t) {
	    SSLLog.log(3, this, t);
	    renegotiationPolicy = new TLSRenegotiationPolicy();
	    renegotiationPolicy.setSecureConnectionAllowed(true);
	}
	sessionDB = new DefaultTLSSessionDB();
	pn = new ProtocolNumbers();
	helloProtocol = ProtocolVersion.ANY; 

        //default point compression settings
        if (System.getProperty("UsePointCompression") == null) {
            Properties props = System.getProperties();
            props.put("UsePointCompression", "no");
            System.setProperties(props);
        }
        if (System.getProperty("GuessPointCompression") == null) {
            Properties props = System.getProperties();
            props.put("GuessPointCompression", "yes");
            System.setProperties(props);
        }

        ellipticCurves = new int[]{
            (int) pn.getProtocolNumber("*", "Curve", "SECT163K1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT163R2"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT233K1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT233R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT239K1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT283K1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT283R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT409K1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT409R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT571K1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECT571R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECP160R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECP192R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECP224R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECP256R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECP384R1"),
            (int) pn.getProtocolNumber("*", "Curve", "SECP521R1")};



        //set default client auth modes
        clientAuthModes = new String[]{"RSA_SIGN", "DSS_SIGN", "ECDSA_SIGN", "RSA_FIXED_DH", "DSS_FIXED_DH", "RSA_FIXED_ECDH", "ECDSA_FIXED_ECDH", "ECDSA_ECMQV"};

        //set default sig & hash Algs
        signatureHashAlgorithms =
                new String[]{"SHA512withECDSA", "SHA512withRSA",
                    "SHA384withECDSA", "SHA384withRSA",
                    "SHA256withECDSA", "SHA256withRSA",
                    "SHA224withECDSA", "SHA224withRSA",
                    "SHA1withECDSA", "SHA1withRSA", "SHA1withDSA",
                    "MD5withECDSA", "MD5withRSA"};


        cl = new CertLoader();
        
        mtStore = new DefaultMTRootStore();	
        tm = cl.getTrustManager();
        unsafeKM = cl.getKeyManager();
        safeKM = new ProtectedKeyManager(unsafeKM);

        pskMan = new DefaultPSKManagerImpl(); //set up empty PSK storage holder
        setCertificateSupport(new CertificateSupport(tm));
        // Suite lists are built only after the key manager, PSK manager and certificate support
        // exist, because the usability checks read all of them.
        resetCipherSuiteSupport();

        // set ECC Draft compatibility for cipher suites and extensions - default is most recent draft
        // can set using the system property with 9 -> draft9, 12 -> draft12, blank/other -> most recent draft
        if (System.getProperty("ECCDraft") != null && System.getProperty("ECCDraft").equalsIgnoreCase("9")) {
            setEccDraftCompatibility(TLSExtension.ECC_IETF_TLS_DRAFT09);
        } else if (System.getProperty("ECCDraft") != null && System.getProperty("ECCDraft").equalsIgnoreCase("12")) {
            setEccDraftCompatibility(TLSExtension.ECC_IETF_TLS_DRAFT12);
        } else {
            setEccDraftCompatibility(TLSExtension.ECC_IETF_TLS_MOST_RECENT);
        }

        // set jdk version.
        if (System.getProperty("ZALMERIX_JDK1.5") == null) {
            String jdk = System.getProperty("java.version");
            if (jdk != null && jdk.compareTo("1.5") >= 0) {
                System.setProperty("ZALMERIX_JDK1.5", "YES");
            } else {
                System.setProperty("ZALMERIX_JDK1.5", "NO");
            }
        }
		
        String eccCurves = System.getProperty("ECCCurves");
        if (eccCurves != null && eccCurves.length() > 0) {
            try {
                // A bad curve list is only logged. The curves set just above stay in effect.
                setEllipticCurves(eccCurves.split(":"));
            } catch (TLSException tlse) {
                SSLLog.log(3, this, "Warning: invalid ecc curves:"+eccCurves);
            }
        }

        // set status request flag
        String enableStatusReq = System.getProperty(ENABLE_STATUS_REQUEST);
        if(enableStatusReq != null && enableStatusReq.length() > 0) {
            statusRequest = Boolean.valueOf(enableStatusReq).booleanValue();
        }

        // set status request v2 flag
        String enableStatusReqV2 = System.getProperty(ENABLE_STATUS_REQUEST_V2);

        if(enableStatusReqV2 != null && enableStatusReqV2.length() > 0) {
            statusRequestV2 = Boolean.valueOf(enableStatusReqV2).booleanValue(); 
        }       
    }

    /**
     *
     *
     * Constructs a TLSSystem
     *
     * <p> CipherSuites which require certificates where no certificates
     * are present in the KeyStore will be disabled.
     *
     * @param certificateSupport CertificateSupport to use for this TLSContext
     *
     */
    public TLSSystem(CertificateSupport certificateSupport) {
	this();
	// Replaces the support installed by this(), then rebuilds the suite lists so they reflect the
	// new support.
	setCertificateSupport(certificateSupport);
	resetCipherSuiteSupport();
        setEccDraftCompatibility(TLSExtension.ECC_IETF_TLS_MOST_RECENT);
    }



    /**
     * setCertificateSupport sets the certificate support that this object
     * uses to determine if it is valid to disable or enable a CipherSuite.
     *
     * @see CertificateSupport
     */
    public void setCertificateSupport(CertificateSupport certificateSupport) {
	this.certificateSupport = certificateSupport;
    }

    /**
     * getCertificateSupport gets the certificate support that this object
     * uses to determine if it is valid to disable or enable a CipherSuite.
     *
     * @see CertificateSupport
     */
    public CertificateSupport getCertificateSupport() {
	return certificateSupport;
    }

    /**
     * gets a X509KeyManager which bridges the JSSE KeyManager interface
     * with this toolkit
     */
    public Object getX509KeyManager() {
        // The JDK 1.5 implementation is loaded by reflection. Any failure there returns null
        // rather than falling back to the plain implementation.
        if("YES".equals(System.getProperty("ZALMERIX_JDK1.5","NO"))){
            try{
                Object[] params = {cl.getKeyStore(), cl.getPasswordMap()};
                Class javaxX509KeyManagerImpl = Class.forName("com.zalmerix.jsse.jdk1_5.X509KeyManagerImpl_jdk15");
                Constructor create = javaxX509KeyManagerImpl.getConstructor(new Class[]{TLSKeyStore.class, Map.class});
                return create.newInstance(params);
            }
            catch(Exception e){
                return null;
            }
        }
	return new X509KeyManagerImpl_jdk15(cl.getKeyStore(), cl.getPasswordMap());
    }

    public Object getX509TrustManager() {
        // The JDK 1.5 implementation is loaded by reflection. Any failure there returns null
        // rather than falling back to the plain implementation.
        if("YES".equals(System.getProperty("ZALMERIX_JDK1.5","NO"))){
            try{
                Object[] params = {cl.getKeyStore()};
                Class javaxX509TrustManagerImpl = Class.forName("com.zalmerix.jsse.jdk1_5.X509TrustManagerImpl_jdk15");
                Constructor create = javaxX509TrustManagerImpl.getConstructor(new Class[]{TLSKeyStore.class});
                return create.newInstance(params);
            }
            catch(Exception e){
                return null;
            }
        }
	return new X509TrustManagerImpl_jdk15(cl.getKeyStore());
    }


    /**
     * returns the KeyManager used by this TLSContext
     */
    public GenericKeyManager getKeyManager() {
	return unsafeKM;
    }

    /**
     * Returns the TrustManager used by this TLS Context
     */
    public GenericTrustManager getTrustManager() {
	return tm;
    }

    public PSKManager getPSKManager() {
	return pskMan;
    }

    /**
     * set a custom PSK Manager (if the developer wishes to deviate from the default impl)
     */
    public void setPSKManager(PSKManager pskMan) {
	this.pskMan = pskMan;
	resetCipherSuiteSupport();
    }

    /**
     * sets the KeyManager for this TLSContext
     *
     */
    public void setKeyManager(GenericKeyManager km) {
	this.unsafeKM = km;
        // The protected wrapper is rebuilt so that it always wraps the current key manager.
        safeKM = new ProtectedKeyManager(km);
	resetCipherSuiteSupport();
    }

    /**
     * sets the certificate TrustManager for this TLSContext
     *
     */
    public void setTrustManager(GenericTrustManager tm) {
	this.tm = tm;
	// New certificate support is built from the new trust manager. The suite lists are not rebuilt
	// here.
	setCertificateSupport(new CertificateSupport(this.tm));
    }

    /**
     * isCipherSuiteUsable returns whether the CipherSuite is usable, ie is
     * not disabled for the given settings.
     *
     * @return boolean true if the CipherSuite is usable.
     */
    protected boolean isCipherSuiteUsable(CipherSuite suite) {
	// With strongLimited set, a suite is rejected if its certificate type is "Anonymous" or its
	// description contains "NULL".
	if (strongLimited) {
	    if (suite.getCertificateType().equalsIgnoreCase("Anonymous") ||
		suite.getDescription().indexOf("NULL") != -1) {

        SSLLog.log(4, this,"Suite is not suitable - it is anonymous or null");
		return false;
	    }
	}

	if (exportLimited) {
	    if (!suite.isExportable()) {

            SSLLog.log(4, this,"Suite is not suitable - it is not exportable");
		return false;
	    }
	}

    if(needClientAuth) {
        if(suite.getDescription().indexOf("anon") != -1) {
           
            SSLLog.log(4, this,"Suite is not suitable - we need client auth but it is anon");
            
            return false;
        }
    }

    
    
        //PSK suites (17, 18, 19) need an enabled PSK manager
    int ka = suite.getKeyAgreementAlgorithm();
    	String[] helloProtocolNames = helloProtocol.getEnabledProtocols();

        // PSK suites are unusable unless a PSK manager exists and reports PSK as enabled.
        if((ka==17)||(ka==18)||(ka==19)){
            if((getPSKManager()==null)||(!getPSKManager().isPSKEnabled())){
                SSLLog.log(4, this,"Suite is not suitable - it is PSK - but PSK is not enabled");
                return false;
            }
        }


        boolean protocolValid = false;
        // A suite only needs to be valid for one of the enabled protocols.
        for (int i = 0; i<helloProtocolNames.length; i++)
        {
		    if(suite.validProtocol(new ProtocolVersion(helloProtocolNames[i], helloProtocolNames[i]))){
		        protocolValid = true;
		        break;
		    }
	    }
		//make sure the cipher suite is valid for the current protocol
		if(!protocolValid){
		    SSLLog.log(4, this,"Suite is not suitable - it is not available for the current protocol");
		return false;
	    }


	//check curve and cert alg
	return contextPolicy.isPolicyvalid(suite.getDescription(), ellipticCurves, signatureHashAlgorithms);
    }

    /**
     * resetCipherSuiteSupport resets the CipherSuiteSupport for this object,
     * enabling all CipherSuite objects which it is able to enable.
     *
     */
    public void resetCipherSuiteSupport() {
	CipherSuiteSupport.reset();
	CipherSuite[] supported =  CipherSuiteSupport.getCipherSuites();

	// The enabled list follows CipherSuiteSupport's order. Anonymous suites are never re-enabled
	// here, even when they count as usable.
	enabledCipherSuites.removeAllElements();
	for (int i=0; i<supported.length; i++) {
	    if (isCipherSuiteUsable(supported[i])) {
		if(!supported[i].isAnonymous()) {
		    enabledCipherSuites.addElement(supported[i]);
		}
	    }
	}

	// When this throws, enabledCipherSuites is already empty and the authenticated list has not
	// been recomputed.
	if (enabledCipherSuites.size() == 0) {
        throw new IllegalStateException(Resources.getMessage("82"));
	}

	resetAuthenticatedCipherSuiteSupport();
    }

    /**
     * gets whether this TLSContext limits access to exported ciphersuites.
     */
    public boolean getIsExportedLimited() {
	return exportLimited;
    }

    public boolean getNeedClientAuth() {
	return needClientAuth;
    }


    /**
     * gets whether this TLSContext limits access to strong cipher suites
     * that have encryption algs and certificates
     */
    public boolean getIsStrongCipherSuiteLimited() {
	return strongLimited;
    }

    /**
     * gets if Server Gated Cryptography Extension is enabled or not.
     */
    public boolean getServerGatedCryptoEnabled() {
	return srvGatedCryptoOn;
    }

    /**
     * Check is Server Gated Cryptography Extension public key key usage is check or not.
     */
    public boolean checkSGCPublicKey(){
	return checkSGCPubKey;
    }
    /**
     * if Server Gated Cryptography Extension public key key usage is check or not.
     */
    public void setCheckSGCPublicKey(boolean check){
	checkSGCPubKey = check;
    }


    /**
     * sets whether this TLSContext limits access to exported ciphersuites.
     */
    public void setIsExportedLimited(boolean limit) {
	exportLimited = limit;
	resetCipherSuiteSupport();
    }

    /**
     * Single place to grab a resource; characters up to and including
     * space are dropped.
     */
    private static String getResource(String name) throws ClassNotFoundException,
                                                          IOException {

        InputStream resource = TLSSystem.class.getResourceAsStream(name);
        if(resource == null) {
            resource = TLSSystem.class.getResourceAsStream("/" + name);
        }

        if(resource != null) {
            try {
                String result = "";
                // Stops when read() returns -1. That end marker, and every byte at or below 0x20
                // (space, CR, LF, tab), is never appended. Each remaining byte becomes one char.
                for(int nextChar = 0; nextChar != -1; ) {
                    nextChar = resource.read();
                    if(nextChar > 0x20) {
                        result += (char) nextChar;
                    }
                }// for
                return result;
            }
            finally {
                resource.close();
            }
        }
        throw new IOException("Resource not found.");
    }

    /**
     * Enables TLSSystem FIPS mode.<br>
     * In FIPS mode, only FIPS certified algorithms are allowed and non-FIPS
     * algorithms are prohibited.
     * @exception TLSFIPSException An error occured, it can be because the
     *            FIPSSignature.txt file is not found or found to be corrupted.
     */
    public static synchronized void enableFIPSMode() throws TLSFIPSException {

        // Calling this again once FIPS mode is on does nothing. The flag is set only after
        // activation succeeds.
        if(isFIPSMode) {
            return;
        }

        try {
            String signature =
                getResource("com/zalmerix/tls/FIPSSignature.txt");

            FIPSManager.getInstance().activateFIPSMode(signature);
            isFIPSMode = true;
        }
        catch(FIPSException e) {
            SSLLog.log(3, TLSSystem.class, e);
            throw new TLSFIPSException(e.toString());
        }
        catch(IOException e) {
            SSLLog.log(3, TLSSystem.class, e);
            throw new TLSFIPSException(e.toString());
        }
        catch(ClassNotFoundException e) {
            SSLLog.log(3, TLSSystem.class, e);
            throw new TLSFIPSException(e.toString());
        }
    }


    /**
     * Gets the current version of this implementation<br>
     *
     * @return the current version of this implementation
     *
     */
    public static String getLibVersion() {
        String version;
        
        try {
            version = getResource("com/zalmerix/tls/version");
	    // getResource will remove spaces and CR/LF. Thus, this hack.
	    if(version.startsWith("release_"))
		version = version.substring("release_".length());
	    version = version.replace('_','.');
            return version;
        }
        catch(IOException e) {
            return e.toString();
        }
        catch(ClassNotFoundException e) {
            return e.toString();
        }
    }

    /**
     * Disables TLSSystem FIPS mode.<br>
     */
    public static synchronized void disableFIPSMode() {
        FIPSManager.getInstance().deactivateFIPSMode();
        isFIPSMode = false;
    }

    /**
     * sets whether this TLSContext limits access to strong CipherSuites.
     *
     * @param limit whether access is limited to strong CipherSuites.
     */
    public void setIsStrongCipherSuiteLimited(boolean limit) {
	strongLimited = limit;
	resetCipherSuiteSupport();
    }

    public void setNeedClientAuth(boolean clientauth) {
	needClientAuth = clientauth;
	resetCipherSuiteSupport();
    }

    /**
     * sets whether this TLSContext enables access to GatedCryptoCertificate Extension.
     *
     */
    public void setServerGatedCryptoEnabled(boolean limit) {
	srvGatedCryptoOn = limit;
    }

    public void resetAuthenticatedCipherSuiteSupport(Vector enabled, Vector authenticated) {
	int i;
	CipherSuite suite;
	int ka;
	boolean haveRSA = false;
	boolean haveDSA = false;
	boolean haveECDSA = false;
	boolean haveSGC = false;
	boolean haveRSA_fixed_ECDH = false;
	boolean havePSK = false;

	X509Certificate[] rsaChain;

	// The caller's vector is cleared first, so it only ever holds suites that pass the checks
	// below.
	authenticated.removeAllElements();
	if((rsaChain = getAuthChain("RSA", 0)) != null)
	{
	    haveRSA = true;
	}
	if (getAuthChain("DSA",0) != null) {
	    haveDSA = true;
	}

	if (getAuthChain("ECDSA",0) != null) {
	    haveECDSA = true;
	}
	if (getAuthChain("HYBRID",0) != null){
	    haveRSA_fixed_ECDH = true;
	}


	// The SGC check needs rsaChain, which is only set when an RSA chain was found.
	if(haveRSA && srvGatedCryptoOn) {
	    ServerGatedCryptoCert sgc = new ServerGatedCryptoCert(rsaChain);
	    haveSGC = (sgc.getSGCCertificateType(false) == 0) ? false : true;
	}

	if(getPSKManager() != null && getPSKManager().isPSKEnabled()){
	    havePSK = true;
	}

	for (i=0; i<enabled.size(); i++) {
	    suite = (CipherSuite) enabled.elementAt(i);

	    ka = suite.getKeyAgreementAlgorithm();

	    // When the RSA chain yields an SGC certificate type, every enabled suite passes this gate,
	    // even one isCipherSuiteUsable would reject.
	    if (isCipherSuiteUsable(suite) || haveSGC) {

	    	//skip suites whose key type and curve combination has no matching server certificate
	        if (contextPolicy.getCurve(suite.getDescription()) != null){
	            String keyAlg = suite.getCertificateType();

	            if (safeKM.chooseServerAlias(keyAlg + ";" + contextPolicy.getCurve(suite.getDescription()), null, null) == null)
	            {
	            	continue;
	            }
	        }


            if ((ka == 2) && haveDSA) {
                authenticated.addElement(suite);
            } else if ((ka == 10 ) && haveRSA ) {
                authenticated.addElement(suite);
            } else if ((ka == 4) && haveDSA) {
                authenticated.addElement(suite);
            } else if ((ka == 3) && haveDSA) {
                authenticated.addElement(suite);
            } else if ((ka == 11) && haveRSA) {
                authenticated.addElement(suite);
            } else if ((ka == 5) && haveECDSA) {
                authenticated.addElement(suite);
            } else if ((ka == 13) && (haveECDSA ) ) {
                authenticated.addElement(suite);
            } else if ((ka == 14) && (haveECDSA ) ) {
                authenticated.addElement(suite);
            } else if ((ka == 12) && (haveRSA_fixed_ECDH)) {
                authenticated.addElement(suite);
            } else if ((ka == 15) && haveRSA ) {
                authenticated.addElement(suite);
            } else if ((ka == 1) || (ka == 9) || (ka == 16)) {
                authenticated.addElement(suite);
            } else if ((ka == 6) && haveRSA) {
                authenticated.addElement(suite);
            } else if ((ka == 7) && haveRSA) {
                authenticated.addElement(suite);
            } else if ((ka == 8) && haveRSA) {
                authenticated.addElement(suite);
            } else if(ka == 17 && havePSK){
                authenticated.addElement(suite);
            } else if(ka == 19 && havePSK && haveRSA){
                authenticated.addElement(suite);
            } else if(ka == 18 && havePSK){
                authenticated.addElement(suite);
            }
	    }
	}
    }

    private void resetAuthenticatedCipherSuiteSupport() {

	resetAuthenticatedCipherSuiteSupport(enabledCipherSuites,
					     authenticatedCipherSuites);
    }

    /**
     * getEnabledCipherSuites gets the cipher suites enabled for this
     * TLSContext.
     *
     * @return String[] the names of the cipher suite.
     */
    public String[] getEnabledCipherSuites() {
	Enumeration enumeration = enabledCipherSuites.elements();
	String[] descriptions = new String[enabledCipherSuites.size()];
	int i = 0;

	while (enumeration.hasMoreElements()) {
	    descriptions[i] = ((CipherSuite)enumeration.nextElement()).
		getDescription();
	    i++;
	}

	return descriptions;
    }

    /**
     * getAuthenticatedEnabledCipherSuites gets the subset of cipher suites
     * enabled for this TLSContext are enabled for the given certificate set
     *
     * @return String[] the names of the cipher suite.
     */
    public String[] getAuthenticatedEnabledCipherSuites() {
	Enumeration enumeration = authenticatedCipherSuites.elements();
	String[] descriptions = new String[authenticatedCipherSuites.size()];
	int i = 0;

	while (enumeration.hasMoreElements()) {
	    descriptions[i] = ((CipherSuite)enumeration.nextElement()).
		getDescription();
	    i++;
	}

	return descriptions;
    }


    /**
     * Gets the list of supported ciphersuites.
     * @return String[] list, the supported ciphersuites.
     *
     */
    public static String[] getSupportedCipherSuites() {
        return CipherSuiteSupport.getCipherSuiteNames();
    }

    /**
     * Gets the list of supported cipher suites as an array of JSSE cipher suite
     * names.
     */
    public static String[] getJSSESupportedCipherSuites() {
    	return CipherSuiteSupport.getJSSECipherSuiteNames();
    }

    /**
     * gets the list of enabled cipher suites as an array of JSSE cipher suites
     */
    public String[] getJSSEEnabledCipherSuites() {
	ArrayList toReturn = new ArrayList();
	String[] supported = getJSSESupportedCipherSuites();
	String[] enabled = getEnabledCipherSuites();

	for (int i=0; i<enabled.length; i++) {
	    String candidate = enabled[i];
	    boolean good=false;

	    for (int j=0; !good && j<supported.length; j++) {
	    	if (candidate.equals(supported[j])) {
		    toReturn.add(candidate);
		    break;
		}
	    }
	}

	return (String[]) toReturn.toArray(new String[0]);
    }


    /**
     * setEnabledCipherSuites sets the CipherSuites names which the TLSContext
     * uses to evaluate the implementation of the TLS protocol. The cipher
     * suites are being set in order defined in the input array.
     *
     */
    public String[] setEnabledCipherSuites(String[] cipherSuites) throws IllegalArgumentException {
	Vector suites = new Vector();
	CipherSuite suite;
	StringBuffer toLog;
	String[] toReturn;

	// Every name is checked before anything is changed, so an unknown or unusable name leaves the
	// enabled list as it was. The order of the input array is kept.
	for (int i=0; i<cipherSuites.length; i++) {
	    if ((suite = CipherSuiteSupport.getCipherSuite(cipherSuites[i])) ==
		null) {
        throw new IllegalArgumentException(cipherSuites[i] + " " +
				 Resources.getMessage("134"));
	    }
	    if(!isCipherSuiteUsable(suite)) {
            throw new IllegalArgumentException(Resources.getMessage("45") + cipherSuites[i]);
	    }

	    suites.addElement(suite);
	}

	enabledCipherSuites.removeAllElements();
	for (int i=0; i<suites.size(); i++) {
	    enabledCipherSuites.addElement(suites.elementAt(i));
	}

	resetAuthenticatedCipherSuiteSupport();
	toReturn = getEnabledCipherSuites();

	if (SSLLog.willLog(3, this)) {
	    toLog = new StringBuffer();
	    for (int i=0; i<toReturn.length; i++) {
		if (i != 0) {
		    toLog.append("\n");
		}
		toLog.append("   ");
		toLog.append(toReturn[i]);
	    }

	    SSLLog.log(3, this, "Enabled cipher suites:\n" +
		       toLog.toString());
	}

	return toReturn;
    }

    /**
     * enableCipherSuite sets the CipherSuite which the TLSContext uses
     * to evaluate the implementation of the TLS protocol.
     *
     * This method may fail if the given cipher suite cannot be enabled.
     *
     * @param cipherSuite the cipher suite name
     */
    public String[] enableCipherSuite(String cipherSuite) {
	CipherSuite supported;

	// Removing the suite first keeps it from appearing twice. Inserting at index 0 then makes it
	// the first choice.
	disableCipherSuite(cipherSuite);

	if ((supported = CipherSuiteSupport.getCipherSuite(cipherSuite)) ==
	    null) {

        throw new IllegalArgumentException("Unknown cipher suite: " +
					       cipherSuite);
	}

	enabledCipherSuites.insertElementAt(supported, 0);

        resetAuthenticatedCipherSuiteSupport();
	return getEnabledCipherSuites();
    }

    /**
     * disableCipherSuite disables the CipherSuite.  Nothing is removed
     * if only one cipher suite is enabled.
     *
     * @param cipherSuite the cipher suite name
     */
    public String[] disableCipherSuite(String cipherSuite) {
	CipherSuite[] suites;
	CipherSuite suite;
	boolean canRemove = true;
	CipherSuite supported = CipherSuiteSupport.getCipherSuite(cipherSuite);
	if(supported==null){
	    throw new IllegalArgumentException("Unknown cipher suite: " + cipherSuite);
	}

	// A single remaining suite is never removed, so this method cannot empty the list.
	if (enabledCipherSuites.size() == 1) {
	    canRemove = false;
	}

	if (canRemove) {
	    suites = new CipherSuite[enabledCipherSuites.size()];
	    enabledCipherSuites.copyInto(suites);
	    for (int i=0; i<enabledCipherSuites.size(); i++) {
		suite = suites[i];
		if (suite.equals(cipherSuite)) {
		    enabledCipherSuites.removeElement(suite);
		}
	    }
	}


	resetAuthenticatedCipherSuiteSupport();

	return getEnabledCipherSuites();
    }

    /**
     * getRandomNumberGenerator is used to get the source for entropy
     * for generating cryptographical secure data.  It should be some
     * source which is cryptographically secure, and uncorrelated.
     *
     */
    public static synchronized Prng getRandomNumberGenerator() {

        try {

            // Created on first use, under the class lock. Later calls return the same instance
            // until setRandomNumberGenerator replaces it.
            if(randomNumberGenerator == null) {
                randomNumberGenerator = (Prng) getProviderManager().
                createObject("TLS", "PRNG",
                    "SHA1PRNG", 0);
            }

        }
        catch(NoSuchAlgorithmException e) {
            SSLLog.log(3, TLSSystem.class, e);
            throw new IllegalStateException(
                "Cannot create Random Number Generator - " +
                e.toString());
        }

	return randomNumberGenerator;
    }

    public static synchronized void setRandomNumberGenerator(SecureRandom random) {
	randomNumberGenerator = new JcePrng();
	((CryptoWrapper) randomNumberGenerator).setUnderlyingObject(random);
    }

    public synchronized TLSSessionDB getSessionDB() {
	return sessionDB;
    }

    /**
     * setSessionDB is used to determine which sources to use for session
     * allocation and caching.
     *
     * By default, it is the DefaultTLSSessionDB.
     *
     *
     * @see DefaultTLSSessionDB
     */
    public synchronized void setSessionDB(TLSSessionDB sessionDB) {
	this.sessionDB = sessionDB;
    }

    public String getHelloProtocol() {
		return helloProtocol.toString();
    }

    /**
     * setHelloProtocol is used to set the protocol version that this
     * TLSSystem is using.
     *
     * @param helloProtocol the protocol version
     */
    public void setHelloProtocol(String helloProtocol) throws IllegalArgumentException {
	this.helloProtocol = new ProtocolVersion(helloProtocol);
	resetCipherSuiteSupport();
    }

    /**
     * Get a TLS client object assosciated with this TLSContext.
     * This TLS client object is used to provide a base object for TLS
     * protocol use.  The TLSConnection object returned may be further
     * configured for this particular connection.
     *
     * @see TLSConnection
     */
    public TLSConnection createClient(InputSSLIO in, OutputSSLIO out, Serializable peerID) {
	// Each connection gets its own copies of both suite lists, so later changes to this context do
	// not alter connections already created.
	Vector enabled = (Vector)enabledCipherSuites.clone();
	Vector authenticated = (Vector)authenticatedCipherSuites.clone();
	TLSConnectionImpl ClientConnection = new TLSConnectionImpl(
	    this, in, out, peerID, sessionDB,
	    new ProtocolVersion(helloProtocol),
	    enabled, authenticated, unsafeKM, tm, certificateSupport, true, exportLimited, 
        srvGatedCryptoOn, ecdhRawMode ,ellipticCurves, pointFormats, needClientAuth, clientAuthModes, sni, signatureHashAlgorithms,
        contextPolicy, maxFragmentLength, isTruncatedHmac,pskParam, renegotiationPolicy); 

	if (debugFlag) {
	    ClientConnection.setDebugFlag();
	}

	ClientConnection.setWriteFragmentLength(WRITE_BLOCK_SIZE);
	ClientConnection.setHandshakeRollBackBug(HandshakeRollBackBug);
	ClientConnection.setHandshakeRollBackBugVerbose(handshakeRollBackBugVerbose);
	ClientConnection.setEccDraftCompatibility(eccDraftCompatibility);
        ClientConnection.setMaximumPaddingLength(maximumPaddingLength);
        ClientConnection.setMinDHKeySize(minDHKeySize);

	return ClientConnection;

    }

    /**
     * Get a TLS server object assosciated with this TLSContext.
     * This TLS server object is used to provide a base object for TLS
     * protocol use.  The TLSConnection object returned may be further
     * configured for this particular connection.
     *
     * @see TLSConnection
     */
    public TLSConnection createServer(InputSSLIO in, OutputSSLIO out, Serializable peerID) {
	// Each connection gets its own copies of both suite lists, so later changes to this context do
	// not alter connections already created.
	Vector enabled = (Vector)enabledCipherSuites.clone();
	Vector authenticated = (Vector)authenticatedCipherSuites.clone();
	TLSConnectionImpl ServerConnection = new TLSConnectionImpl(this, in, out, peerID, sessionDB,
								   new ProtocolVersion(helloProtocol),
								   enabled, authenticated, unsafeKM, tm, certificateSupport,
            false, exportLimited, srvGatedCryptoOn,ecdhRawMode , ellipticCurves, pointFormats, needClientAuth, clientAuthModes, null, signatureHashAlgorithms,
                contextPolicy, maxFragmentLength, isTruncatedHmac,pskParam, renegotiationPolicy);

	if (debugFlag) {
	    ServerConnection.setDebugFlag();
	}

	ServerConnection.setWriteFragmentLength(WRITE_BLOCK_SIZE);
	ServerConnection.setHandshakeRollBackBug(HandshakeRollBackBug);
	ServerConnection.setHandshakeRollBackBugVerbose(handshakeRollBackBugVerbose);
    ServerConnection.setEccDraftCompatibility(eccDraftCompatibility);
    ServerConnection.setMaximumPaddingLength(maximumPaddingLength);
    ServerConnection.setMinDHKeySize(minDHKeySize);

	return ServerConnection;

    }

    private static boolean certBasicConstBug = false;

    public static synchronized void setX509BasicConstraintBug(boolean b) {
	certBasicConstBug = b;
    }

    public static synchronized boolean getX509BasicConstraintBug() {
	return certBasicConstBug;
    }

    private static boolean HandshakeRollBackBug = Boolean.getBoolean(
	"com.zalmerix.tls.handshakerollback.ignore");

    private static boolean handshakeRollBackBugVerbose = Boolean.getBoolean(
	"com.zalmerix.tls.handshakerollback.verbose");

    public static synchronized void setHandshakeRollBackBug(boolean b) {
	HandshakeRollBackBug = b;
    }

    public static synchronized boolean getHandshakeRollBackBugVerbose() {
	return handshakeRollBackBugVerbose;
    }

    public static synchronized void setHandshakeRollBackBugVerbose(boolean
	newValue) {
	handshakeRollBackBugVerbose = newValue;
    }

    public static synchronized boolean getHandshakeRollBackBug() {
	return HandshakeRollBackBug;
    }

    /**
     * sets the maximum length of a handshake message; must be between
     * 1 and 16777215.
     */
    public static synchronized void setMaxHandshakeMessageLength(int maxLength) throws IllegalArgumentException {
	// Accepts 1 to 16777215, the largest value a 3-byte length can hold. The same limit is pushed
	// into ASN1Type, so one setting bounds both handshake messages and ASN.1 objects.
	if (0 < maxLength && maxLength < 16777216) {
	    maxHandshakeMessageSize = maxLength;
	    ASN1Type.setMaxObjectLength(maxHandshakeMessageSize);
	}
	else {
	    throw new IllegalArgumentException(Resources.getMessage("281"));
	}
    }

    public static synchronized int getMaxHandshakeMessageLength() {
	return maxHandshakeMessageSize;
    }

    /*
    sets whether or not the empty cert request
     */
    private static boolean acceptEmptyCertRequest  = true; //default is accept empty CR message
    private  static boolean sendEmptyCertRequest = false; //default for server to send empty certificate message when it does not provide a valid CR to the client
    /*maximum length of each handshake message. 65535 unless set otherwise*/
    private static int maxHandshakeMessageSize = 65535;


    /** random number generator to be used when generating secure random nos */
    private  static Prng randomNumberGenerator;


    /*
    * OCSP tolerances, read from system properties
    */
    private static int ocspResponderTimeTolerance = Integer.getInteger("com.zalmerix.tls.ocspResponderTimeTolerance", new Integer(5)).intValue();

    /**
     * The property name can be used before its declaration below because it is a compile-time
     * constant. Both tolerances are read once, when the class loads.
     */
    private static int ocspNextUpdateTolerance = Integer.
						 getInteger(TLSSystem.OCSP_NEXT_UPDATE_TOLERANCE, new
							    Integer(3600)).intValue();


    private static final String OCSP_RESPONDER_TIME_TOLERANCE = "com.zalmerix.tls.ocspResponderTimeTolerance";
    private static final String OCSP_NEXT_UPDATE_TOLERANCE    = "com.zalmerix.tls.ocspNextUpdateTolerance";

    /**
     * Read once, when the class loads, and passed to every connection.
     */
    private static int maximumPaddingLength = Integer.getInteger("com.zalmerix.tls.record.maximumPaddingLength", new Integer(0)).intValue();

    /**
     * Adds the default ECDSA and RSA trusted roots to the trust store.
     */
    public void installDefaultTrustedCertificates(){
		try{
		    cl.addTrustedCertificate(mtStore.getMTEcdsaRoot());
		    cl.addTrustedCertificate(mtStore.getMTRsaRoot());
		}catch(CertificateException e){
		    SSLLog.log(3, this,e);

		}
    }

    public void disableDefaultTrustedCertificates(){
	//remove the default roots if they are still in the store
	X509Certificate mtEcdsaRootCert = mtStore.getMTEcdsaRoot();
	 if (cl.getKeyStore().getCertificateAlias(mtEcdsaRootCert) != null) {

		cl.removeTrustedCertificate(mtEcdsaRootCert);
	    }

	X509Certificate mtRsaRootCert = mtStore.getMTRsaRoot();
	 if (cl.getKeyStore().getCertificateAlias(mtRsaRootCert) != null) {

		cl.removeTrustedCertificate(mtRsaRootCert);
	    }
    }


    //------------------------------- Certificates loading methods ---------------------------------------
    /**
     * Adds certificate for TLS usage<br>
     * <p>This interface is public to allow key/certificate storage
     * implementations pass key/certs using storage not provided
     * by this library.</p>
     *
     * @param cert X509Certificate, the certificate to be loaded.
     *
     */
    public void addTrustedCertificate(X509Certificate cert) throws
        CertificateException {
        cl.addTrustedCertificate(cert);
    }

    /**
     * Removes certificate for TLS usage<br>
     *
     * @param cert X509Certificate, the certificate to be removed.
     *
     */
    public void removeTrustedCertificate(X509Certificate cert) {
        cl.removeTrustedCertificate(cert);
    }

    /**
     * Loads Trusted Certificates from a stream<br>
     *
     * <p> The stream must contain a sequence of PEM encoded certificates
     * For example,
     * <pre>
     *  ...
     * -----BEGIN CERTIFICATE-----
     * MIICbzCCAh2gAwIBAgIBAzANBgkqhkiG9w0BAQUFADCBnjELMAkGA1UEBhMCVVMx
     * ...
     * </pre>
     *
     *
     * @param in  InputStream
     */
    public final void loadTrustedCertificates(InputStream in) throws KeyManagementException {


        cl.loadTrustedCertificates(in);
    }

    /**
     * adds a certificate chain for TLS client and
     * server authentication usage
     *
     * @param certChain X509Certificate[], the certificate chain
     * @param privateKey byte[], the private key for the chain
     */
    public void addAuthChain(X509Certificate[] certChain, byte[] privateKey) {


        cl.addAuthChain(certChain, privateKey);
    }


    /**
     * adds a certificate chain for TLS client and
     * server authentication usage
     *
     * @param certChain X509Certificate[], the certificate chain
     * @param privateKey the private key for the chain
     * @param password   the password as char[] to be encrypted
     */
    public void addAuthChain(X509Certificate[] certChain, PrivateKey privateKey, char[] password) {


        cl.addAuthChain(certChain, privateKey, password);
    }

    /**
     * Removes the authentication chain of the given certificate
     *
     * @param cert X509Certificate, the certificate to be removed.
     */
    public void removeAuthChain(X509Certificate cert) {
        cl.removeAuthChain(cert);
    }
    
    /**
     * Get an auth chain from the KeyManager; client aliases are counted
     * before server aliases.
     *
     * @see GenericKeyManager
     */
    public X509Certificate[] getAuthChain(String type, int toFind) {

	X509Certificate[] chain = null;

	String[] client = safeKM.getClientAliases(type, null);
	String[] server = safeKM.getServerAliases(type, null);
	int cL = (client == null ? 0 : client.length);
	int sL = (server == null ? 0 : server.length);

	// Client aliases are numbered first, then server aliases. For example, with 2 client and 3
	// server aliases, toFind 0–1 selects a client chain, toFind 3 selects server[1], and toFind 5
	// or any negative value returns null.
	if((toFind < 0) ||
	   (toFind >= cL+sL)) {
	    return null;
	}
	else if(toFind < cL) {
	    chain = safeKM.getCertificateChain(client[toFind]);
	}
	else {
	    chain = safeKM.getCertificateChain(server[toFind - cL]);
	}

	return chain;
    }


    /**
     * Get the first trusted certificate whose public key uses the given algorithm.
     *
     */
    public X509Certificate getTrustedCert(String type, int index) {


	// Returns null when the trust manager reports no accepted issuers.
	X509Certificate[] allCerts =  X509V3CertImpl.convertCertificates(tm.getAcceptedIssuers());
	if (allCerts == null){
	    return null;
	}
	//see if public key matches
	for (int i = 0; i < allCerts.length; i++){

	    if (allCerts[i].getPublicKey().getAlgorithm().equals(type)){
		return allCerts[i];
	    }

	}

	return null;
    }




    /**
     * Get an auth chain from the KeyManager or get a trusted cert if no auth chain
     *
     *
     * @see GenericKeyManager
     */
    public X509Certificate[] getAuthOrTrustedChain(String type, int index) {
        X509Certificate[] chain = getAuthChain(type, index);
	    if (chain == null){
			X509Certificate cert = getTrustedCert(type, index);
	    	chain = new X509Certificate[]{cert};
	    }
	    return chain;
    }

    //--------------------------------------------------------------------------------------------

    /**
     * Loads Client/Server Auth Certificate Chain and corresponding Private Key from a stream.
     *
     * <p>These certificate chains are loaded into this TLS System's KeyStore<p>
     *
     * @param in  InputStream
     * @param password char[]
     */
    public final void loadLocalIdentity(InputStream in, char[] password) throws KeyManagementException {
        cl.loadLocalIdentity(in, password);
    }

    /**
     * Loads PSKIdentity from stream<br>
     *
     * @param in  InputStream
     */
    public final void loadPSKIdentity(InputStream in) throws KeyManagementException {
        this.getPSKManager().loadFromStream(in);
    }
    //--------------------------------------------------------------------------------------------


    public synchronized void setDebugFlag() {
	debugFlag = true;
    }

    /* sets the record fragment length used for writing, 1 to 2^14 */
    public void setWriteFragmentLength(int fragmentLength) {
	// 0x4000 is 16384, the same upper bound as the WRITE_BLOCK_SIZE default.
	if (fragmentLength > 0 && fragmentLength <= 0x4000) {
	    WRITE_BLOCK_SIZE = fragmentLength;
	}
	else {
	    throw new IllegalArgumentException(Resources.getMessage("253"));
	}
    }

    /**
     * Enables or disables Truncated HMAC
     * @param isTruncatedHmac TRUE to enable, FALSE to disable
     */
    public void setTruncatedHmac(boolean isTruncatedHmac){
	this.isTruncatedHmac=isTruncatedHmac;
    }

    /**
     * Enables or disables Certificate Status Request<br>
     * @param statusRequest - TRUE to enable, FALSE to disable
     */
    public void setStatusRequest(boolean statusRequest){
	this.statusRequest=statusRequest;
    }

    public static int getOcspNextUpdateTolerance() {
        return ocspNextUpdateTolerance;
    }

    public static void setOcspNextUpdateTolerance(int ocspNextUpdateTolerance_) {
        ocspNextUpdateTolerance = ocspNextUpdateTolerance_;
    }

    public static int getOcspResponderTimeTolerance() {
        return ocspResponderTimeTolerance;
    }

    public static void setOcspResponderTimeTolerance(int ocspResponderTimeTolerance_) {
        ocspResponderTimeTolerance = ocspResponderTimeTolerance_;
    }

    public int getOcspCacheLifetime() {
        return OcspCacheManager.getOcspCacheLifetime();
    }


    public void setOcspCacheLifetime(int ocspCacheLifetime) {
        OcspCacheManager.setOcspCacheLifetime(ocspCacheLifetime);
    }

     /**
     * Gets Certificate Status Request status<br>
     * @return statusRequest - TRUE if enabled, FALSE if disabled
     */
    public boolean getStatusRequest(){
      return statusRequest;
    }


 /**
     * Enables or disables Certificate Status Request V2<br>
     * @param statusRequestV2 - TRUE to enable, FALSE to disable
     */
    public void setStatusRequestV2(boolean statusRequestV2){
        this.statusRequestV2 = statusRequestV2;
    }

   /**
     * Gets Certificate Status Request V2 status<br>
     * @return statusRequestV2 - TRUE if enabled, FALSE if disabled
     */
    public boolean getStatusRequestV2(){
      return statusRequestV2;
    }



    /**
     * Enables or disables the sending of Maximum Fragment Length Negotiation Extension
     * @param allowMFL - TRUE to enable, FALSE to disable
     */
    public void setAllowMFLNegotiation(boolean allowMFL){
	if(allowMFL){
	    // 1 means any usable fragment size may be negotiated; 0 turns negotiation off.
	    maxFragmentLength=1;
	}else{
	    maxFragmentLength=0;
	}
    }

    /**
     * sets the maximum Fragment Length if Negotiation Extension is enabled
     * Only 512, 1024, 2048 and 4096 are valid values for fragmentLength
     */
    public void setMaxFragmentLength(int fragmentLength){
	if((fragmentLength==512)||
	   (fragmentLength==1024)||
	   (fragmentLength==2048)||
	    (fragmentLength==4096)){
	    maxFragmentLength=fragmentLength;
	}else{
	    throw new IllegalArgumentException(Resources.getMessage("284"));
	}
    }



    public static CryptoWatcher getCryptoWatcher() {
	return getProviderManager().getCryptoWatcher();
    }

    public static ProviderManager getProviderManager() {
	// With no manager set, the global ProviderManager instance is used.
	if(providerManager == null) {
	    return ProviderManager.getGlobalInstance();
	}
	else {
	    return providerManager;
	}

    }


    public static synchronized void setProviderManager(ProviderManager  providerManager_) {
	providerManager = providerManager_;
    }

    public static synchronized void setAcceptEmptyCertRequest(boolean aecr) {
	acceptEmptyCertRequest = aecr;
    }

    public static synchronized boolean getAcceptEmptyCertRequest() {
	return acceptEmptyCertRequest;
    }


    public static synchronized void setSendEmptyCertRequest(boolean secr) {
        sendEmptyCertRequest = secr;
    }

    public static synchronized boolean getSendEmptyCertRequest() {
        return sendEmptyCertRequest;
    }


  public void setPointFormats(String[] pf) throws TLSException {
      //uncompressed point format must always be supported (if supported at all) - otherwise, an error message must be returned
      boolean hasDefaultPF = false;
      int[] formats = new int[pf.length];
      try {
          // The new list is built in a local array and replaces pointFormats only after
          // validation finishes.
          for (int i = 0; i < pf.length; i++) {
              formats[i] = (int) pn.getProtocolNumber("*", "PointFormat", pf[i].toUpperCase());
              if (pf[i].equalsIgnoreCase("UNCOMPRESSED")) {
                  hasDefaultPF = true;
              }
          }
      } catch (IllegalArgumentException iae) {
          SSLLog.log(3, this, iae);
          throw new TLSException(iae.getMessage());
      }
      // The list must contain UNCOMPRESSED, in any position.
      if (!hasDefaultPF) {
          throw new TLSException("List must contain UNCOMPRESSED point format");
      }
      pointFormats = formats;
  }

  public void setEllipticCurves(String[] curves) throws TLSException{
	  int[] iCurves = new int[curves.length];
	  try{
		  for(int i=0; i<curves.length; i++){
				iCurves[i] = (int)pn.getProtocolNumber("*", "Curve", curves[i].toUpperCase());
			}
	  }catch(IllegalArgumentException iae){
          SSLLog.log(3, this, iae);
	      throw new TLSException(iae.getMessage());
	  }
	  // The field changes only after every curve name has resolved, so an unknown name leaves the
	  // old curves in place.
	  ellipticCurves = iCurves;
      cl.setEllipticCurves(curves);
		resetCipherSuiteSupport();

  }

  public void setContextPolicy(String[] policyList) throws TLSException{
      contextPolicy = new TLSContextPolicy(policyList);
      resetCipherSuiteSupport();
  }

  public void setServerNameIndication(String[] sni)throws TLSException{
		for(int i=0; i<sni.length; i++){
                    if (sni[i].endsWith(".")) {
                        throw new TLSException("DNS name must not have a trailing dot");
                    }

                    boolean isIPaddress = true;

		    for(int j=0; j<sni[i].length(); j++){ //tests to make sure that DNS name is in correct format
		        char c = sni[i].charAt(j);

                        if(c==':'){
                            throw new TLSException("Can not have ':' for DNS name: "+sni[i]);
                        }
                        if((c<'0')||(c>'9')){
                            if(c!='.'){
                                isIPaddress = false;
                                break;
			            }
		            }
			}
                    if(isIPaddress){
                        throw new TLSException("Can not have IP address for DNS name: "+sni[i]);
                    }



		}
		// The array is copied, so later changes to the caller's array do not affect this context.
		this.sni = new String[sni.length];
		System.arraycopy(sni, 0,this.sni,0,sni.length);

  }


  public void setSHA1inECDHKeyDerivation(boolean flag){
      // The stored flag is the inverse: SHA-1 derivation on means raw mode off.
      ecdhRawMode = !flag;
      return;
  }


  public boolean getSHA1inECDHKeyDerivation(){
      return !ecdhRawMode;
  }

  public void setClientAuthModes(String[] modes){
      // The array is copied, so later changes to the caller's array do not affect this context.
      clientAuthModes = new String[modes.length];
      System.arraycopy(modes, 0,this.clientAuthModes,0,modes.length);
      return;
  }
  
  /*
   * This API is used to set the preferred signature hash algorithms, each in the form
   * hash + "with" + signature algorithm, e.g. SHA1withECDSA.
   * Unknown hash or signature names are rejected with an IllegalArgumentException.
   */
  
  public void setSignatureHashAlgorithms(String[] saha) throws IllegalArgumentException{
      // A null list clears the signature/hash preferences.
      if(saha==null)
      { signatureHashAlgorithms = null;
         return;   
      }
      for(int i=0;i<saha.length; i++){
          // The name is split at the first "with". For example, "SHA256withECDSA" gives hash
          // "SHA256" and signature "ECDSA".
          int seperator = saha[i].indexOf("with");
          if(seperator<0){
              throw new IllegalArgumentException("The Signature and Hash Algorith format is wrong.");
          }
          String hashAlg = saha[i].substring(0, seperator);
          String sigAlg = saha[i].substring(seperator+4);
          if("ANONYMOUS".equalsIgnoreCase(sigAlg)){
              throw new IllegalArgumentException("ANONYMOUS MUST NOT appear in signature algorithm extension.");
          }
          // lookups only validate the names
          pn.getProtocolNumber("*", "HashAlgorithm", hashAlg.toUpperCase());
          pn.getProtocolNumber("*", "SignatureAlgorithm", sigAlg.toUpperCase());
      }
      signatureHashAlgorithms = new String[saha.length];  
      System.arraycopy(saha, 0, this.signatureHashAlgorithms,0,saha.length);
      return;
  }
  

  public synchronized void setEccDraftCompatibility(int draft) {
      this.eccDraftCompatibility = draft;
      if (this.eccDraftCompatibility == TLSExtension.ECC_IETF_TLS_DRAFT09) {
          this.pn = new EccInTLSDraft9Suite().setSuite(this.pn);
          // Defaults are set only while pointFormats is still null. A UsePointCompression value
          // other than yes or no leaves it null.
          if (this.pointFormats == null) {
              if (System.getProperty("UsePointCompression","no").equalsIgnoreCase("no")) {
                  this.pointFormats = new int[]{(int)this.pn.getProtocolNumber("*","PointFormat","UNCOMPRESSED"),
                                                (int)this.pn.getProtocolNumber("*","PointFormat", "ANSIX962_COMPRESSED")};
              } else if (System.getProperty("UsePointCompression","no").equalsIgnoreCase("yes")) {
                  this.pointFormats = new int[]{(int)this.pn.getProtocolNumber("*","PointFormat","ANSIX962_COMPRESSED"),
                                                (int)this.pn.getProtocolNumber("*","PointFormat", "UNCOMPRESSED")};
              }
              // Only the draft 9 branch rebuilds the cipher suite lists after choosing default
              // formats.
              resetCipherSuiteSupport();
          }
      } else {
          if (this.eccDraftCompatibility == TLSExtension.ECC_IETF_TLS_DRAFT12) {
              // Draft 12 applies its own code points to pn before the point format numbers are
              // looked up.
              this.pn = new EccInTLSDraft12Suite().setSuite(this.pn);
          }
          if (this.pointFormats == null) {
              if (System.getProperty("UsePointCompression","no").equalsIgnoreCase("no")) {
                  this.pointFormats = new int[]{(int)this.pn.getProtocolNumber("*","PointFormat","UNCOMPRESSED"),
                                                (int)this.pn.getProtocolNumber("*","PointFormat", "ANSIX962_COMPRESSED_PRIME"),
                                                (int)this.pn.getProtocolNumber("*","PointFormat", "ANSIX962_COMPRESSED_CHAR2")};
              } else if (System.getProperty("UsePointCompression","no").equalsIgnoreCase("yes")) {
                  this.pointFormats = new int[]{(int)this.pn.getProtocolNumber("*","PointFormat","ANSIX962_COMPRESSED_PRIME"),
                                                (int)this.pn.getProtocolNumber("*","PointFormat", "ANSIX962_COMPRESSED_CHAR2"),
                                                (int)this.pn.getProtocolNumber("*","PointFormat", "UNCOMPRESSED")};
              }
          }
      }
  }

  public synchronized int getEccDraftCompatibility() {
      return eccDraftCompatibility;
  }

  public ProtocolNumbers getProtocolNumbers() {
    return this.pn;
  }

  public void setProtocolNumbers(ProtocolNumbers pNames) {
        if(pNames!=null){
      this.pn = pNames;
        }
  }
  

    public void setPSKParam(byte[] pskParam){
        this.pskParam = pskParam;
    }


    //enabled protocols
	public String[] getEnabledProtocols() throws IllegalArgumentException
	{
		if (helloProtocol != null){
			return helloProtocol.getEnabledProtocols();
		}
		return new String[0];
	}

	public void setEnabledProtocols(String higher, String lower) throws IllegalArgumentException
	{
		helloProtocol = new ProtocolVersion(higher, lower);
	}

	public void setEnabledProtocols(String[] protocols) throws IllegalArgumentException
	{
		helloProtocol = new ProtocolVersion(protocols);
	}

	/**
	 * @return the supported protocols
	 */
	public String[] getSupportedProtocols(){
	    return ProtocolVersion.getSupportedProtocols();
	}


  /**
   * Returns a new extended TLS context, or null if it is not available
   */
    public ExtendedTLSContext getExtendedTLSContext(){

        // Any reflection failure returns null, and null is also returned when the property is not
        // "YES".
        if (System.getProperty("ZALMERIX_JDK1.5","NO").equals("YES")) {
            try{
                Object[] params = {this};
                Class ExtendedTLSContextClass=Class.forName("com.zalmerix.tls.interfaceimpl.jdk1_5.ExtendedTLSContext_jdk15");
				Constructor create =ExtendedTLSContextClass.getConstructor(new Class[]{TLSSystem.class});
				ExtendedTLSContext newObj = (ExtendedTLSContext)create.newInstance(params);
                return newObj;
            }
            catch(Exception e){
                return null;
            }
        }
        return null;
    }

	/**
	 * Validates all current settings within the TLSSystem object for correct operation.
	 * Throws an exception if an error is detected.
	 */
    public void validateSettings(boolean isClient){

	// Builds a throwaway connection over empty streams with a fixed peer ID. Any problem with the
	// settings shows up as an exception from creating the connection or setting its suites.
	InputSSLIOStream in = new InputSSLIOStream(new ByteArrayInputStream(new byte[0]));
	OutputSSLIOStream out = new OutputSSLIOStream(new ByteArrayOutputStream());
	String peerID = "127.0.0.1:1000";
    TLSConnection impl = null;

    if (isClient){
		impl = createClient(in, out, peerID);
	}else{
		impl = createServer(in, out, peerID);
	}

	impl.setEnabledCipherSuites(getEnabledCipherSuites());


    }
    /**
     * Sets the renegotiation policy for TLS renegotiation
     */
    public void setRenegotiationPolicy(TLSRenegotiationPolicy policy) {
        if(policy==null){
            throw new IllegalArgumentException("NULL");
        }
	// The policy is validated before it replaces the current one.
	policy.validate();

	renegotiationPolicy = policy;
    }
    /**
     * Simpler interface for controlling renegotiation
     */
    public void setRenegotiationPolicy(int policy) {
	renegotiationPolicy = new TLSRenegotiationPolicy(policy);
    }
    /**
     * Get the renegotiation policy
     */
    public TLSRenegotiationPolicy getRenegotiationPolicy() {
        return this.renegotiationPolicy;
    }

    public void setReadMinimalData(boolean readMinimalData) {
        // always enabled; the argument is ignored
        this.readMinimalData = true;
    }

    public boolean getReadMinimalData() {
        return this.readMinimalData;
    }
}
