/*
 * Holds process-wide SSL switches and checks. The static initializer reads system properties once
 * to set the debug, JCE, empty-record, small-exponent and allowed-policy settings, while the
 * fragment size is read lazily on first request. The isSupported family screens JCA engine objects
 * by provider name against fixed deny lists. matchPlainText sniffs the first bytes of a non-SSL
 * connection to name its protocol. checkLicense queries the license manager and remembers only a
 * successful result, and failure details pass between layers as an SSLSession value.
 */
package com.bea.sslplus;

import com.bea.utils.misc.ProcessException;
import com.bea.utils.misc.ProcessManager;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.net.ssl.SSLSession;

import weblogic.kernel.Kernel;
import weblogic.kernel.KernelStatus;

/*
 *  Class used to save static weblogic specific handlers.
 * 
 */
public final class WeblogicHandler {
  public static final String ALLOW_SMALL_RSA_EXPONENT_PROPERTY = "weblogic.security.SSL.allowSmallRSAExponent";

  public static final String SESSION_TTL_PROPERTY = "weblogic.security.SSL.sessionCache.ttl";

  public static final String NO_JCE_PROPERTY = "weblogic.security.SSL.nojce";

  public static final String DISABLE_EMPTY_SSL_RECORDS = "weblogic.security.SSL.DisableSSLEmptyRecords";

  public static final int UNKNOWN_PROTOCOL = -1;

  public static final int HTTP_PROTOCOL = 0;

  public static final int T3_PROTOCOL = 1;

  public static final int GIOP_PROTOCOL = 2;

  public static final int MAX_PROTOCOL_INDEX = GIOP_PROTOCOL;

  public static final int DEBUG_FATAL;

  public static final int DEBUG_ERROR;

  public static final int DEBUG_WARN;

  public static final int DEBUG_INFO;

  private static final String FAILURE_DETAILS = "weblogic.security.ssl.failureDetails";

  private static boolean debug = false;

  private static boolean debugEaten = false;

  private static boolean useJCEProvider = true;

  private static boolean disableEmptySSLRecords = false;

  /**
   * Filled by loadAllowedCertIds from the static initializer. This field is set before the
   * initializer runs, so the list exists when it is filled. Each call appends, so repeated calls
   * add duplicates, which contains tolerates.
   */
  private static ArrayList allowedPolicyIds = new ArrayList();

  private static boolean allowSmallRSAExponent = false;

  private static final BigInteger THREE = BigInteger.valueOf(3);

  static {
    DEBUG_FATAL = 0;
    DEBUG_ERROR = 1;
    DEBUG_WARN = 2;
    DEBUG_INFO = 3;
    try {
      // Boolean.getBoolean is true only for a property equal to "true", ignoring case. A
      // SecurityException from property access lands in the catch and leaves both flags false.
      debug = Boolean.getBoolean("ssl.debug");
      debugEaten = Boolean.getBoolean("ssl.debugEaten");
    } catch (Exception e) {
      System.err.println("Debug will be disabled: " + e.getMessage());
    }
    loadAllowedCertIds();
    try {
      // The assignments run in order, so an exception partway keeps the values already set and the
      // field defaults for the rest: JCE on, empty records allowed, exponent 3 rejected.
      useJCEProvider = !Boolean.getBoolean(NO_JCE_PROPERTY);
      disableEmptySSLRecords = Boolean.getBoolean(DISABLE_EMPTY_SSL_RECORDS);
      allowSmallRSAExponent = Boolean
          .getBoolean(ALLOW_SMALL_RSA_EXPONENT_PROPERTY);
    } catch (Exception e) {
    }
  }

  public static void setFailureDetails(SSLSession session, String details) {
    // Stores the text under a private key so getFailureDetails on the same session can read it. A
    // session with nothing stored yields null.
    session.putValue(FAILURE_DETAILS, details);
  }

  public static String getFailureDetails(SSLSession session) {
    return (String) session.getValue(FAILURE_DETAILS);
  }

  private static final String NOT_SUPPORTED_MAC_PROVIDER = "SunPKCS11";

  private static final String[] NOT_SUPPORTED_MAC_PROVIDERS = { "SunJCE",
      "IAIK", "JsafeJCE", "nCipherKM", "ERACOM", "IBMJCE", "Entrust", "BC" };

  public static boolean isSupported(Mac mac) {
    String providerName = mac.getProvider().getName();
    // Rejects a provider whose name is in the list (exact, case-sensitive) or starts with the
    // prefix, so any instance name beginning with it is also rejected.
    return !(contains(NOT_SUPPORTED_MAC_PROVIDERS, providerName) || providerName
        .startsWith(NOT_SUPPORTED_MAC_PROVIDER));
  }

  private static final String NOT_SUPPORTED_CIPHER_PROVIDER = "SunPKCS11";

  private static final String[] NOT_SUPPORTED_CIPHER_PROVIDERS = { "BC",
      "IBMJCE", "ERACOM", "Entrust", "IAIK" };

  public static boolean isSupportedCipher(String providerName) {
    return !(contains(NOT_SUPPORTED_CIPHER_PROVIDERS, providerName) || providerName
        .startsWith(NOT_SUPPORTED_CIPHER_PROVIDER));
  }

  private static final String[] NOT_SUPPORTED_KEYFACTORY_PROVIDERS = { "ERACOM",
      "Entrust" };

  public static boolean isSupported(KeyFactory keyFactory, String algorithm) {
    String providerName = keyFactory.getProvider().getName();
    // Only RSA is refused for providers whose name starts with SunRsaSign. With that prefix, "rsa"
    // gives false and "DSA" gives true.
    return !(contains(NOT_SUPPORTED_KEYFACTORY_PROVIDERS, providerName) || (providerName
        .startsWith("SunRsaSign") && algorithm.equalsIgnoreCase("RSA")));
  }

  private static final String[] NOT_SUPPORTED_SIGNATURE_PROVIDERS = { "BC",
      "IBMJCE", "IAIK" };

  public static boolean isSupported(Signature signature) {
    String providerName = signature.getProvider().getName();
    return !contains(NOT_SUPPORTED_SIGNATURE_PROVIDERS, providerName);
  }

  private static final String[] NOT_SUPPORTED_MESSAGEDIGEST_PROVIDERS = { "BC",
      "IBMJCE" };

  public static boolean isSupported(MessageDigest messageDigest) {
    String providerName = messageDigest.getProvider().getName();
    return !contains(NOT_SUPPORTED_MESSAGEDIGEST_PROVIDERS, providerName);
  }

  private static final String[] NOT_SUPPORTED_KEYPAIRGENERATOR_PROVIDERS = { "IBMJCE" };

  public static boolean isSupported(KeyPairGenerator keyPairGenerator) {
    String providerName = keyPairGenerator.getProvider().getName();
    return !contains(NOT_SUPPORTED_KEYPAIRGENERATOR_PROVIDERS, providerName);
  }

  private static final String[] NOT_SUPPORTED_KEYAGREEMENT_PROVIDERS = { "BC",
      "IBMJCE", "ERACOM", "Entrust" };

  public static boolean isSupported(KeyAgreement keyAgreement, String algorithm) {
    String providerName = keyAgreement.getProvider().getName();
    // Any DH key agreement is refused whatever the provider, so "DH" from any provider gives
    // false. Other algorithms are refused only for listed providers.
    return !((algorithm.equalsIgnoreCase("DH") || algorithm
        .equalsIgnoreCase("DiffieHellman")) || contains(
        NOT_SUPPORTED_KEYAGREEMENT_PROVIDERS, providerName));
  }

  /**
   * Linear, exact-case search. A null n throws NullPointerException, so a provider with a null
   * name fails every isSupported check that reaches here.
   */
  private static boolean contains(String[] s, String n) {
    for (int i = 0; i < s.length; i++) {
      if (n.equals(s[i]))
        return true;
    }
    return false;
  }

  /*
   * Determines the protocol being used from the first three unencrypted
   * bytes sent by the client. Returns null if no known protocol matches.
   */
  public static String matchPlainText(int byte0, int byte1, int byte2) {
    // Both GET and PUT count as HTTP, each letter matched in either case. Other HTTP methods fall
    // through to null.
    if ((byte0 == 'G' || byte0 == 'g') && (byte1 == 'E' || byte1 == 'e')
        && (byte2 == 'T' || byte2 == 't')) {
      return "HTTP";
    }
    if ((byte0 == 'P' || byte0 == 'p') && (byte1 == 'U' || byte1 == 'u')
        && (byte2 == 'T' || byte2 == 't')) {
      return "HTTP";
    }
    if ((byte0 == 'G' || byte0 == 'g') && (byte1 == 'I' || byte1 == 'i')
        && (byte2 == 'O' || byte2 == 'o'))
      return "GIOP";
    // T3 needs only the first two bytes. The third is read just to warn when it is 'u', and the
    // result is "T3" either way.
    if ((byte0 == 't' || byte0 == 'T') && (byte1 == '3')) {
      if (byte2 == 'u' && isDebugEnabled(DEBUG_WARN))
        debug(DEBUG_WARN,
            "Appears to be using an incompatable version of the T3 protocol",
            null);
      return "T3";
    }
    return null;
  }

  private static int overrideSSLFragmentSize = 0;

  public static int getOverrideSSLFragmentSize() {
    // Zero means not yet computed. The default is stored before parsing, so a missing, unparsable
    // or -1 property leaves 4080, and later calls skip the lookup.
    if (overrideSSLFragmentSize == 0) {
      // we initialize it
      overrideSSLFragmentSize = 4080;
      try {
        String fragSize = System
            .getProperty("weblogic.security.SSL.overrideFragmentSize");
        if (fragSize != null) {
          int iFragSize = Integer.parseInt(fragSize);
          if (iFragSize != -1) {
            // Clamps to 512..16384: "100" becomes 512 and "20000" becomes 16384.
            if (iFragSize < 512)
              iFragSize = 512;
            else if (iFragSize > 16384)
              iFragSize = 16384;
            overrideSSLFragmentSize = iFragSize;
          }
        }
      } catch (SecurityException e) {
        if (isDebugEnabled(DEBUG_INFO))
          debug(DEBUG_INFO,
              "Ignoring security exception while initializing overrideSSLFragmentSize",
              e);
      } catch (NumberFormatException e) {
        if (isDebugEnabled(DEBUG_INFO))
          debug(DEBUG_INFO,
              "Ignoring invalid value for system property weblogic.security.SSL.overrideFragmentSize",
              e);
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

  public static boolean isValidRSAPublicExponent(BigInteger exponent) {
    // Only an exponent of exactly 3 is refused: 65537 gives true and 3 gives false. The property
    // lifts even that.
    if (allowSmallRSAExponent)
      return true;
    else
      return !exponent.equals(THREE);
  }

  private static boolean checkedLicense = false;

  public static void checkLicense() {
    // checkedLicense is set only after a license is found, so a failed check throws again on every
    // call.
    if (checkedLicense)
      return;

    String type = null;
    String BEAUncertifiedAPIsFile = null;

    // Check WebLogic Platform SSL with the License Manager
    Properties properties = new Properties();
    properties.put("product", "WebLogic Platform");
    String[] releases = { "8.1", "7.0", "10.0", "9.2", "9.1", "9.0" };
    // Tries each release in array order, domestic before export. The first memCheck that does not
    // throw fixes the type and ends the loop.
    for (int i = 0; i < releases.length; i++) {
      properties.put("release", releases[i]);

      // check for domestic license
      properties.put("component", "SSL/Domestic");
      try {
        ProcessManager.memCheck(properties);
        type = "domestic";
        break;
      } catch (ProcessException pe) {
      }

      // check for export license
      properties.put("component", "SSL/Export");
      try {
        ProcessManager.memCheck(properties);
        type = "export";
        break;
      } catch (ProcessException pe) {
      }
    }

    // If neither of these are valid, fall back to the strength check
    if (type == null) {
      try {
        // Any exception leaves type null, which the test below turns into a RuntimeException.
        type = ProcessManager.netCheckStrength();
      } catch (Exception e) {
      }
    }

    // Accepts only the two strength names. Any other string returned by netCheckStrength fails
    // too.
    if (type == null || (!type.equals("domestic") && !type.equals("export"))) {
      throw new RuntimeException("Cannot find SSL"
          + " license component for this Weblogic Platform release");
    }

    checkedLicense = true;
  }

  public static boolean isDebugEnabled(int level) {
    // The level is not consulted; every level is enabled exactly when ssl.debug was true.
    return debug;
  }

  public static void debug(int level, String msg, Exception e) {
    if (debug) {
      if (msg != null) {
        System.out.println(msg);
      }
      if (e != null) {
        e.printStackTrace();
      }
    }
  }

  public static void debugEaten(Throwable e) {
    // Governed by ssl.debugEaten, separate from ssl.debug, and writes to stderr rather than
    // stdout.
    if (debugEaten) {
      System.err.println("........... Eating Exception ..........");
      e.printStackTrace();
    }
  }

  public static void logSSLUsingNullCipher() {
    // Printed regardless of the debug setting
    System.out.println("SSL is using a Null Cipher");
  }

  public static void loadAllowedCertIds() {
    // No policies are allowed in applets
    try {
      // If KernelStatus cannot be loaded, Kernel answers the applet question instead. In an applet
      // no policy IDs are loaded.
      if (KernelStatus.isApplet())
        return;
    } catch (NoClassDefFoundError nce) {
      if (Kernel.isApplet())
        return;
    }
    String policyIdDef = System
        .getProperty("weblogic.security.SSL.allowedcertificatepolicyids");
    if (policyIdDef == null)
      return;
    // Splits on commas without trimming, so "a, b" yields "a" and " b". Empty pieces between
    // commas are skipped.
    StringTokenizer token = new StringTokenizer(policyIdDef, ",");
    while (token.hasMoreTokens()) {
      allowedPolicyIds.add(token.nextToken());
    }

  }

  public static boolean isPolicyAllowed(String oid) {
    // Exact string match against the configured IDs. With none configured, every ID is refused.
    return (allowedPolicyIds.contains(oid));
  }
}
