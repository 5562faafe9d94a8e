/*
 * Holds process-wide SSL settings and checks as static state, read from system properties once
 * when the class loads. The other classes read them through the getters. Each isSupported method
 * takes a JCA engine and compares its provider name against a fixed deny list, so the caller can
 * pick another implementation. matchPlainText sniffs the first three bytes of a connection to spot
 * a plaintext protocol. Failure details travel with an SSLSession under a single key, so one part
 * of the code can set them and another can read them later.
 */
package com.bea.sslplus;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.net.ssl.SSLSession;

import weblogic.kernel.Kernel;
import weblogic.kernel.KernelStatus;

public final class WeblogicHandler {

    public static final String ALLOW_SMALL_RSA_EXPONENT_PROPERTY
	= "weblogic.security.SSL.allowSmallRSAExponent";

    public static final String SESSION_TTL_PROPERTY = "weblogic.security.SSL.sessionCache.ttl";

    public static final String NO_JCE_PROPERTY = "weblogic.security.SSL.nojce";

    public static final String DISABLE_EMPTY_SSL_RECORDS =
	"weblogic.security.SSL.DisableSSLEmptyRecords";

    public static final int UNKNOWN_PROTOCOL = -1;
    public static final int HTTP_PROTOCOL = 0;
    public static final int T3_PROTOCOL = 1;
    public static final int GIOP_PROTOCOL = 2;

    public static final int MAX_PROTOCOL_INDEX = 2;

    public static final int DEBUG_FATAL = 0;
    public static final int DEBUG_ERROR = 1;
    public static final int DEBUG_WARN = 2;
    public static final int DEBUG_INFO = 3;

    private static final String FAILURE_DETAILS =
	"weblogic.security.ssl.failureDetails";

    private static boolean debug = false;
    private static boolean debugEaten = false;
    private static boolean useJCEProvider = true;
    private static boolean disableEmptySSLRecords = false;
    /**
     * Fields initialise in textual order, so this list exists before the static block below calls
     * loadAllowedCertIds to fill it.
     */
    private static ArrayList allowedPolicyIds = new ArrayList();
    private static boolean allowSmallRSAExponent = false;

    static {
	// Boolean.getBoolean is true only when the property equals "true" (case ignored). If reading
	// the property throws, such as a SecurityException, the flag keeps its default of false.
	try {
	    debug = Boolean.getBoolean("ssl.debug");
	    debugEaten = Boolean.getBoolean("ssl.debugEaten");
	} catch (Exception e) {
	    System.err.println("Debug will be disabled: " + e.getMessage());
	}
	// one-time load up of list of allowed std certificate ids
	loadAllowedCertIds();

	try {
	    // The JCE provider stays in use unless the nojce property is set to true. Any exception in
	    // this block is swallowed, leaving all three flags at their declared defaults.
	    useJCEProvider = !Boolean.getBoolean(NO_JCE_PROPERTY);
	    disableEmptySSLRecords =
		Boolean.getBoolean(DISABLE_EMPTY_SSL_RECORDS);
	    allowSmallRSAExponent =
		Boolean.getBoolean(ALLOW_SMALL_RSA_EXPONENT_PROPERTY);
	} catch (Exception e) {}
    }

    public static void setFailureDetails(SSLSession ssl, String details) {
	ssl.putValue(FAILURE_DETAILS, details);
    }

    public static String getFailureDetails(SSLSession ssl) {
	// Returns null when setFailureDetails was never called on this session.
	return (String) ssl.getValue(FAILURE_DETAILS);
    }

    private static final String[] NOT_SUPPORTED_MAC_PROVIDERS = {
	"SunJCE", "IAIK", "JsafeJCE", "nCipherKM", "ERACOM", "IBMJCE", "Entrust", "BC"
    };

    public static boolean isSupported(Mac mac) {
	String provider = mac.getProvider().getName();
	// Providers are matched by exact name, and also by prefix, so any provider named like
	// "SunPKCS11-xyz" is rejected as well.
	return !contains(NOT_SUPPORTED_MAC_PROVIDERS, provider) &&
	    !provider.startsWith("SunPKCS11");
    }

    private static final String NOT_SUPPORTED_MAC_PROVIDER = "SunPKCS11";
    private static final String[] NOT_SUPPORTED_CIPHER_PROVIDERS = 
    {
        "BC", "IBMJCE", "ERACOM", "Entrust", "IAIK"
    };
    private static final String NOT_SUPPORTED_CIPHER_PROVIDER = "SunPKCS11";
    public static boolean isSupportedCipher(String transformation) {
        return !contains(NOT_SUPPORTED_CIPHER_PROVIDERS, transformation)
            && !transformation.startsWith(NOT_SUPPORTED_CIPHER_PROVIDER);
    }

    private static final String[] NOT_SUPPORTED_KEYFACTORY_PROVIDERS = 
    {
        "ERACOM", "Entrust"
    };

    public static boolean isSupported(KeyFactory kf, String algorithm) {
        String kfProvider = kf.getProvider().getName();
        // A SunRsaSign provider is refused only for RSA. With "DSA" it passes, unless it is on the
        // list.
        return (!contains(NOT_SUPPORTED_KEYFACTORY_PROVIDERS, kfProvider))
            && !(kfProvider.startsWith("SunRsaSign") && algorithm.equalsIgnoreCase("RSA"));
    }

    private static final String[] NOT_SUPPORTED_SIGNATURE_PROVIDERS =
   {
        "BC", "IBMJCE", "IAIK"
    };

    public static boolean isSupported(Signature sig) {
	String provider = sig.getProvider().getName();
	return !contains(NOT_SUPPORTED_SIGNATURE_PROVIDERS, provider);
    }

    private static final String[] NOT_SUPPORTED_MESSAGEDIGEST_PROVIDERS =
    {
        "BC", "IBMJCE"
    };

    public static boolean isSupported(MessageDigest md) {
	String provider = md.getProvider().getName();
	return !contains(NOT_SUPPORTED_MESSAGEDIGEST_PROVIDERS, provider);
    }

    private static final String[] NOT_SUPPORTED_KEYPAIRGENERATOR_PROVIDERS =
	{
	    "IBMJCE"
	};

    public static boolean isSupported(KeyPairGenerator kpg) {
	String provider = kpg.getProvider().getName();
	return !contains(NOT_SUPPORTED_KEYPAIRGENERATOR_PROVIDERS, provider);
    }

    private static final String[] NOT_SUPPORTED_KEYAGREEMENT_PROVIDERS =
    {
        "BC", "IBMJCE", "ERACOM", "Entrust"
    };

    public static boolean isSupported(KeyAgreement agree, String algorithm) {
        String provider = agree.getProvider().getName();
        // DH or DiffieHellman is refused for every provider. Other algorithms are checked against
        // the provider list.
        return 
            !algorithm.equalsIgnoreCase("DH")
            && !algorithm.equalsIgnoreCase("DiffieHellman")
            && !contains(NOT_SUPPORTED_KEYAGREEMENT_PROVIDERS, provider);
    }

    /**
     * The match is exact and case-sensitive. A null s throws NullPointerException, while null
     * elements in the array are simply skipped over.
     */
    private static boolean contains(String[] array, String s) {
	for (int i = 0; i < array.length; i++) {
	    if (s.equals(array[i])) return true;
	}
	return false;
    }

    /**
     * The three ints are the first bytes read, compared ignoring case. GET or PUT gives "HTTP" and
     * GIO gives "GIOP". For T3 the third byte is not checked, so 't','3',' ' gives "T3". Anything
     * else gives null.
     */
    public static String matchPlainText(int ch1, int ch2, int ch3) {
	if (((ch1 == 'G') || (ch1 == 'g')) && ((ch2 == 'E') || (ch2 == 'e')) &&
	    ((ch3 == 'T') || (ch3 == 't'))) {
	    return "HTTP";
	} else if (((ch1 == 'P') || (ch1 == 'p')) && ((ch2 == 'U') || (ch2 == 'u')) &&
	    ((ch3 == 'T') || (ch3 == 't'))) {
	    return "HTTP";
	} else if (((ch1 == 'G') || (ch1 == 'g')) && ((ch2 == 'I') || (ch2 == 'i')) &&
	    ((ch3 == 'O') || (ch3 == 'o'))) {
	    return "GIOP";
	} else if (((ch1 == 'T') || (ch1 == 't')) && (ch2 == '3')) {
	    // A 'u' third byte still returns "T3". It only adds a warning.
	    if ((ch3 == 'u') && isDebugEnabled(DEBUG_WARN)) {
		debug(DEBUG_WARN, "Appears to be using an incompatable version of "
		    + "the T3 protocol", null);
	    }
	    return "T3";
	} else {
	    return null;
	}
    }

    /**
     * Zero means not yet computed. The first call stores a non-zero value, so the property is read
     * at most once.
     */
    private static int overrideSSLFragmentSize = 0;
    public static int getOverrideSSLFragmentSize() {
	if (overrideSSLFragmentSize == 0) {
	    // This default stays when the property is absent, set to -1, unparsable or unreadable.
	    overrideSSLFragmentSize = 4080;
	    try {
		String j = System.getProperty("weblogic.security.SSL.overrideFragmentSize");
		if (j != null) {
		    int value = Integer.parseInt(j);
		    if (value != -1) {
			// Values are clamped into 512..16384: 100 becomes 512, and 20000 becomes 16384.
			if (value < 512) {
			    value = 512;
			} else if (value > 16384) {
			    value = 16384;
			}
			overrideSSLFragmentSize = value;
		    }
		}
	    } catch (SecurityException ex) {
		if (isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
		    debug(WeblogicHandler.DEBUG_INFO,
			"Ignoring security exception while initializing overrideSSLFragmentSize",
			ex);
		}
	    } catch (NumberFormatException ex) {
		if (isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
		    debug(WeblogicHandler.DEBUG_INFO,
			"Ignoring invalid value for system property " +
			"weblogic.security.SSL.overrideFragmentSize", ex);
		}
	    }
	}
	return overrideSSLFragmentSize;
    }

    public static boolean useJCEProvider() {
	return useJCEProvider;
    }

    public static boolean disableEmptySSLRecrods() {
	return disableEmptySSLRecords;
    }

    private static final BigInteger THREE = BigInteger.valueOf(3);

    public static boolean isValidRSAPublicExponent(BigInteger exponent) {
	// Only an exponent of exactly 3 is refused, and only while allowSmallRSAExponent is false. An
	// exponent of 5 or 65537 passes.
	return allowSmallRSAExponent || !exponent.equals(THREE);
    }

    private static boolean checkedLicense = false;
    public static void checkLicense() {
	if (checkedLicense) return;
	checkedLicense = true;
    }

    public static boolean isDebugEnabled(int type) {
	// The level is ignored, so every level is on or off together, following ssl.debug.
	return debug;
    }

    /**
     * Output goes to standard out only when ssl.debug was true at class load.
     */
    public static void debug(int type, String msg, Exception e) {
	if (debug) {
	    if (msg != null) {
		System.out.println(msg);
	    }
	    if (e != null) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Fed by ssl.debugEaten, separate from ssl.debug. The trace goes to standard error.
     */
    public static void debugEaten(Throwable t) {
	if (debugEaten) {
	    System.err.println("........... Eating Exception .........." );
	    t.printStackTrace();
	}
    }

    public static void logSSLUsingNullCipher() {
	System.out.println("SSL is using a Null Cipher");
    }

    public static void loadAllowedCertIds() {
	try {
	    // Inside an applet the list stays empty, so isPolicyAllowed returns false for every id.
	    if (KernelStatus.isApplet()) return;
	} catch (NoClassDefFoundError e) {
	    // fall back to Kernel when KernelStatus is unavailable
	    if (Kernel.isApplet()) return;

	}

	String allowIds = System.getProperty(
	    "weblogic.security.SSL.allowedcertificatepolicyids");
	if (allowIds != null) {
	    // Tokens are not trimmed: "a, b" stores "a" and " b". Empty tokens are skipped, so "a,,b"
	    // stores two ids. Calling this again appends duplicates to the list.
	    StringTokenizer st = new StringTokenizer(allowIds, ",");
	    while (st.hasMoreTokens()) {
		allowedPolicyIds.add(st.nextToken());
	    }
	}
    }

    public static boolean isPolicyAllowed(String policyId) {
	// The match is exact and case-sensitive, via equals on the stored strings.
	return allowedPolicyIds.contains(policyId);
    }

}
