package com.zalmerix.tls;

import com.zalmerix.tls.util.SSLLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * This class provides a means to group together various types of information related to TLS renegotiation configurations.
 * <p>
 * The following example shows how to create an instance of the default TLSRenegotiationPolicy. Unless the property
 * &quot;com.zalmerix.tls.renegotiation.policy&quot; says otherwise, the default policy is
 * 
 * <pre>
 * insecure | 
 * secure | 
 * disableInsecureRenegotiationAfterAppData
 * </pre>
 *
 * <p>
 * Which allow both secure and insecure connections, but only allows the insecure connection to renegotiate if no application data has been
 * transferred over the connection.
 *
 * <pre>
 * // Creates a copy of the default policy, which is based on the &quot;com.zalmerix.tls.renegotiation.policy&quot; property. If this property is not found, then &quot;insecure|secure|disableInsecureRenegotiationAfterAppData&quot; is used.
 * TLSRenegotiationPolicy defaultPolicy = new TLSRenegotiationPolicy();
 * 
 * // Creates the default policy explicitly.
 * TLSRenegotiationPolicy defaultPolicy = new TLSRenegotiationPolicy(&quot;insecure|secure|disableInsecureRenegotiationAfterAppData&quot;);
 * </pre>
 * 
 * The following examples show creation of other TLSRenegotiationPolicy objects.
 * 
 * <pre>
 * // Insecure only
 * TLSRenegotiationPolicy reneg = new TLSRenegotiationPolicy(&quot;insecure&quot;);
 * // Secure only - with renegotiation allowed
 * TLSRenegotiationPolicy reneg = new TLSRenegotiationPolicy(&quot;secure|allowallreneg|sendscsv&quot;);
 * </pre>
 */
public final class TLSRenegotiationPolicy implements Cloneable, TLSRenegotiationPolicyConstants {

  /**
   * The default policy which will be used when no TLSRenegotiationPolicy is specified.
   */
  private static TLSRenegotiationPolicy defaultPolicy = createDefault();

  /** Disable all renegotiation */
  private static final int DISABLED_ALL = 3;

  /** Disable only the insecure form of renegotiation. */
  private static final int DISABLED_INSECURE = 2;
  /** Disable only the insecure form of renegotiation, and only if application data has been sent. */
  private static final int DISABLED_INSECURE_AFTER_APP_DATA = 1;
  /** Do not disable any form of renegotiation. */
  private static final int DISABLED_NONE = 0;

  static final String TEXT_DISABLEINSECURERENEGOTIATIONAFTERAPPDATA = "disableInsecureRenegotiationAfterAppData";
  static final String TEXT_DISABLEINSECURERENEGOTIATION = "disableInsecureRenegotiation";
  static final String TEXT_INSECURECONNECTIONALLOWED = "insecureConnectionAllowed";
  static final String TEXT_DISABLEALLRENEGOTIATION = "disableAllRenegotiation";
  static final String TEXT_SECURECONNECTIONALLOWED = "secureConnectionAllowed";
  static final String TEXT_ALLOWALLRENEGOTIATION = "allowAllRenegotiation";

  private static final String TEXT_SENDSCSV = "sendSCSV";

  private static ThreadLocal threadDefault = new ThreadLocal();

  /**
   * Gets an instance of TLSRenegotiationPolicy, using the system property of "com.zalmerix.tls.renegotiation.policy". If this property is not set
   * (or invalid) then a default of "insecure|secure|disableInsecureRenegotiationAfterAppData" is assumed.
   *
   * @return The TLSRenegotiationPolicy which has been created.
   */
  private static TLSRenegotiationPolicy createDefault() {
    // Runs during static initialization, before the DISABLED_ constants below are declared; they
    // are compile-time constants, so the parsing constructor still sees their values.
    TLSRenegotiationPolicy toReturn = null;
    try {
      String value = System.getProperty(PROPERTY_NAME);
      if (value != null) {
        toReturn = new TLSRenegotiationPolicy(value);
        return toReturn;
      }

    } catch (Throwable t) {
      // Catching Throwable keeps a bad property value from failing the static initializer, which
      // would make the whole class unusable.
      SSLLog.log(3, TLSRenegotiationPolicy.class, t);
    }
    // Reached when the property is unset, or when parsing it threw and the error was logged at
    // level 3; an invalid property never aborts class initialization.
    toReturn = new TLSRenegotiationPolicy("insecure|secure|disableInsecureRenegotiationAfterAppData");
    return toReturn;
  }

  /**
   * Gets the default TLSRenegotiationPolicy object, which can be modified. The policy of the current thread takes precedence.
   * 
   * @return The default TLSRenegotiationPolicy.
   */
  public static TLSRenegotiationPolicy getDefault() {
    // A per-thread policy, when set, hides the global default for that thread only.
    TLSRenegotiationPolicy toReturn = TLSRenegotiationPolicy.getThreadRenegotiationPolicy();
    if (toReturn == null) {
      // The shared instance is returned, not a copy, so changes made through it affect every
      // thread without its own policy.
      toReturn = defaultPolicy;
    }
    return toReturn;
  }

  /**
   * Gets the TLSRenegotiationPolicy object which is associated with the currently executing thread.
   * 
   * @return If none has been assigned to the thread, then null is returned.
   */
  public static TLSRenegotiationPolicy getThreadRenegotiationPolicy() {
    // Defensive only: threadDefault is assigned at class initialization and never reset to null
    // here.
    if (threadDefault == null) {
      return null;
    }
    return (TLSRenegotiationPolicy) threadDefault.get();
  }

  /**
   * Looks up the parameter to see about the TLSRenegotiationPolicy to return when using the TLSRenegotiationPolicy(int policy) constructor.
   *
   * @param renegotiationPolicy
   *          The type of renegotiation policy to which the TLSRenegotiationPolicy should be set.
   * @return A string which represents the TLSRenegotiationPolicy
   * @see #TLSRenegotiationPolicy(int)
   */
  private static String lookup(int renegotiationPolicy) {
    switch (renegotiationPolicy) {
    case RENEGOTIATION_DISABLED_UNLESS_NO_APP_DATA:
      // Each string must parse through the item list in the String constructor; changing the item
      // names requires changing these texts too.
      return "insecureConnectionAllowed|secureConnectionAllowed" + "|" + TEXT_DISABLEINSECURERENEGOTIATIONAFTERAPPDATA;

    case RENEGOTIATION_DISABLED:
      return "insecureConnectionAllowed|secureConnectionAllowed" + "|" + TEXT_DISABLEALLRENEGOTIATION;

    case RENEGOTIATION_INSECURE:
      // Leaves secureConnectionAllowed false, so this is insecure-only, matching the "insecure"
      // shortcut.
      return TEXT_INSECURECONNECTIONALLOWED + "|" + TEXT_ALLOWALLRENEGOTIATION;
    default:
      throw new IllegalArgumentException("Unknown param: " + renegotiationPolicy);
    }
  }

  /**
   * Changes the default renegotiation policy to the given one which must not be null and must pass validation.
   *
   * @param policy
   *          The policy to change the default TLSRenegotiationPolicy to.
   * @throws IllegalArgumentException
   *           if <code>policy</code> is null.
   * @throws IllegalStateException
   *           if the policy does not validate.
   * 
   * @see TLSRenegotiationPolicy#validate()
   */
  public static void setDefault(TLSRenegotiationPolicy policy) throws IllegalArgumentException, IllegalStateException {
    if (policy == null) {
      throw new IllegalArgumentException("NULL");
    }
    // Validation runs before assignment, so an invalid policy never becomes the default.
    policy.validate(); // checks for invalid state, will throw exception
    defaultPolicy = policy;
  }

  /**
   * Sets the TLSRenegotiationPolicy associated with the given thread. If this is set, then the getDefault() call will use this
   * policy. If this is set to null, then no policy will be assigned to the thread.
   * 
   * @param policy
   *          The TLSRenegotiationPolicy which is to be assigned to the thread. May be null.
   * @throws IllegalStateException
   *           if the policy doesn't validate.
   */
  public static void setThreadRenegotiationPolicy(TLSRenegotiationPolicy policy) throws IllegalStateException {
    if (policy != null) {
      policy.validate(); // Throws IllegalStateException if incorrect.
    }
    // Passing null clears the thread's policy, and getDefault falls back to the global one.
    threadDefault.set(policy);
  }

  /**
   * Determines whether a secure connection is allowed or not.
   */
  private boolean secureConnectionAllowed;

  /**
   * Determines whether an insecure connection is allowed or not.
   */
  private boolean insecureConnectionAllowed;

  /**
   * Which forms of renegotiation are disabled, one of the DISABLED_ constants.
   */
  private int disabled;

  /**
   * Whether TLS_EMPTY_RENEGOTIATION_INFO_SCSV is to be sent.
   */
  private boolean sendSCSV;

  /**
   * Creates the TLSRenegotiationPolicy which is to be used by default. The created TLSRenegotiationPolicy is a copy of the return value from
   * getDefault();
   * 
   * @see #getDefault()
   * @see TLSRenegotiationPolicy#TLSRenegotiationPolicy(TLSRenegotiationPolicy)
   */
  public TLSRenegotiationPolicy() {
    // Copies whichever policy getDefault returns for the calling thread, so later changes to
    // either object do not affect the other.
    this(TLSRenegotiationPolicy.getDefault());
  }

  /**
   * Processes one of the RENEGOTIATION_... renegotiation policies and sets them as the RenegotiationPolicy.
   * 
   * @throws IllegalArgumentException
   *           if renegotiationPolicy is not a known value
   */
  public TLSRenegotiationPolicy(int renegotiationPolicy) throws IllegalArgumentException {
    // An unknown int fails in lookup before any field is set.
    this(lookup(renegotiationPolicy));
    // lookup always returns a policy string or throws IllegalArgumentException
  }

  /**
   * Parses the input string and creates the TLSRenegotiationPolicy which can be set for the thread, or globally.
   * <p>
   * The string is in the form of a list of items to set with "|" delimiters, or one of a few shortcuts. The items which can be used are
   * <code>secureConnectionAllowed</code>, <code>insecureConnectionAllowed</code>, <code>disableAllRenegotiation</code>,
   * <code>disableInsecureRenegotiation</code>, <code>disableInsecureRenegotiationAfterAppData</code>, <code>allowAllRenegotiation</code> and
   * <code>sendSCSV</code>. Items can be shortened to any prefix; if a prefix matches more than one item, the shortest of them is used.
   * <p>
   * The following are shortcut settings which can be used:
   * <ul>
   * <li><b>disabled</b>: All connections are allowed, but no renegotiation is allowed.</li>
   * <li><b>disabled_unless_no_app_data</b>: All connections are allowed, but no insecure renegotiation is allowed after application data is transferred (insecure renegotiation only allowed
   * when no app data has been transferred).</li>
   * <li><b>flexible</b>: Accepts secure or insecure connections, and disables insecure renegotiation.</li>
   * <li><b>insecure</b>: Insecure connections only, and no restrictions on renegotiation.</li>
   * <li><b>secure</b>: Secure connections only, and no restrictions on renegotiation.</li>
   * </ul>
   * <p>
   * Examples:
   * <pre>
   * // The following are the same because the prefix matches only one item.
   * 
   * TLSRenegotiationPolicy renegPolicy = new TLSRenegotiationPolicy(&quot;secureConnec&quot;);
   * renegPolicy = new TLSRenegotiationPolicy(&quot;secureConnectionAllowed&quot;);
   * 
   * // The following are the same
   * renegPolicy = new TLSRenegotiationPolicy(&quot;disabled&quot;);
   * renegPolicy = new TLSRenegotiationPolicy(&quot;secure|insecure|disableAllRenegotiation&quot;);
   * renegPolicy = new TLSRenegotiationPolicy(TLSRenegotiationPolicy.RENEGOTIATION_DISABLED);
   * 
   * // Secure connections only, with insecure renegotiation disabled
   * renegPolicy = new TLSRenegotiationPolicy(&quot;secure|disableInsecureRenegotiation&quot;);
   * // Insecure connections only, with insecure renegotiation disabled
   * renegPolicy = new TLSRenegotiationPolicy(&quot;insecure|disableInsecureRenegotiation&quot;);
   * </pre>
   * 
   * @param asText
   *          The text which represents the TLSRenegotiationPolicy to be created.
   * @exception IllegalArgumentException
   *              Thrown if the parameter cannot be parsed into an TLSRenegotiationPolicy object.
   * @exception IllegalStateException
   *              Thrown if the text is in the correct format, but both <code>secureConnectionAllowed</code> and <code>insecureConnectionAllowed</code> are false.
   */
  public TLSRenegotiationPolicy(String asText) throws IllegalArgumentException, IllegalStateException {
    if (asText == null) {
      throw new IllegalArgumentException(asText);
    }
    // Lowercasing makes shortcuts match regardless of case; item names are then matched
    // case-insensitively by match().
    asText = asText.toLowerCase().trim();
    // Shortcuts must be the whole string; "secure|disabled" is parsed item by item, and there
    // "disabled" matches no item and throws.
    if (RENEGOTIATION_DISABLED_STRING.equals(asText)) {
      secureConnectionAllowed = true;
      insecureConnectionAllowed = true;
      disabled = DISABLED_ALL;
    } else if (RENEGOTIATION_DISABLED_UNLESS_NO_APP_DATA_STRING.equals(asText)) {
      secureConnectionAllowed = true;
      insecureConnectionAllowed = true;
      disabled = DISABLED_INSECURE_AFTER_APP_DATA;
    } else if (RENEGOTIATION_INSECURE_STRING.equals(asText)) {
      insecureConnectionAllowed = true;
      secureConnectionAllowed = false;
      disabled = DISABLED_NONE;
    } else if (RENEGOTIATION_SECURE.equals(asText)) {
      secureConnectionAllowed = true;
      insecureConnectionAllowed = false;
      disabled = DISABLED_NONE;
    } else if (RENEGOTIATION_FLEXIBLE.equals(asText)) {
      secureConnectionAllowed = true;
      insecureConnectionAllowed = true;
      disabled = DISABLED_INSECURE;
    } else {
      // Clear all defaults, these will be set as we iterate
      disabled = DISABLED_ALL;
      // Empty tokens are skipped by StringTokenizer, so "secure||sendscsv" parses; an empty string
      // yields no tokens and then fails validate().
      StringTokenizer t = new StringTokenizer(asText, "|");
      while (t.hasMoreTokens()) {
        String token = t.nextToken();
        // A token that matches nothing throws immediately, carrying that token as the message.
        String bestMatch = match(token);
        if (bestMatch == null) {
          throw new IllegalArgumentException(token);
        }
        // secureConnectionAllowed
        if (TLSRenegotiationPolicy.TEXT_SECURECONNECTIONALLOWED.equalsIgnoreCase(bestMatch)) {
          secureConnectionAllowed = true;
        }
        // insecureConnectionAllowed
        if (TLSRenegotiationPolicy.TEXT_INSECURECONNECTIONALLOWED.equalsIgnoreCase(bestMatch)) {
          insecureConnectionAllowed = true;
        }
        // disableAllRenegotiation
        if (TLSRenegotiationPolicy.TEXT_DISABLEALLRENEGOTIATION.equalsIgnoreCase(bestMatch)) {
          disabled = DISABLED_ALL;
        }
        // disableInsecureRenegotiation
        if (TLSRenegotiationPolicy.TEXT_DISABLEINSECURERENEGOTIATION.equalsIgnoreCase(bestMatch)) {
          disabled = DISABLED_INSECURE;
        }
        // disableInsecureRenegotiationAfterAppData
        if (TLSRenegotiationPolicy.TEXT_DISABLEINSECURERENEGOTIATIONAFTERAPPDATA.equalsIgnoreCase(bestMatch)) {
          disabled = DISABLED_INSECURE_AFTER_APP_DATA;
        }
        // Allow all renegotiation
        if (TLSRenegotiationPolicy.TEXT_ALLOWALLRENEGOTIATION.equalsIgnoreCase(bestMatch)) {
          disabled = DISABLED_NONE;
        }
        if (TLSRenegotiationPolicy.TEXT_SENDSCSV.equalsIgnoreCase(bestMatch)) {
          sendSCSV = true;
        }
      }
      // Rejects lists that set neither connection type, e.g. "sendSCSV" alone.
      validate();
    }
  }

  /**
   * Creates the TLSRenegotiationPolicy from the given TLSRenegotiationPolicy in order to make a duplicate.
   * 
   * @param policy
   *          The renegotiation policy to copy into this one.
   */
  public TLSRenegotiationPolicy(TLSRenegotiationPolicy policy) {
    // A null policy throws NullPointerException here.
    disabled = policy.disabled;
    insecureConnectionAllowed = policy.insecureConnectionAllowed;
    secureConnectionAllowed = policy.secureConnectionAllowed;
    sendSCSV = policy.sendSCSV;
  }

  /**
   * Allows for all types of renegotiations including insecure ones, according to {@link #DISABLED_NONE}.
   */
  public void allowAllRenegotiation() {
    disabled = DISABLED_NONE;
  }

  /**
   * Clones the object, creating a separate object with the same values.
   * 
   * @return A clone of this TLSRenegotiationPolicy.
   */
  public Object clone() {
    // Throws IllegalStateException if this policy was left with neither connection type allowed.
    TLSRenegotiationPolicy toReturn = new TLSRenegotiationPolicy(this);
    toReturn.validate();
    return toReturn;
  }

  /**
   * Disables all forms of renegotiation.
   */
  public void disableAllRenegotiation() {
    disabled = DISABLED_ALL;
  }

  /**
   * Disables the insecure renegotiation according to {@link #DISABLED_INSECURE}.
   * 
   * @see #isInsecureRenegotiationDisabled()
   */
  public void disableInsecureRenegotiation() {
    disabled = DISABLED_INSECURE;
  }

  /**
   * Disables the insecure renegotiation after application data has been transferred according to {@link #DISABLED_INSECURE_AFTER_APP_DATA}.
   * 
   * @see #isInsecureRenegotiationAfterAppDataDisabled()
   */
  public void disableInsecureRenegotiationAfterAppData() {
    disabled = DISABLED_INSECURE_AFTER_APP_DATA;
  }

  /**
   * Returns true if all forms of renegotiation are allowed.
   * 
   * @return true if all forms of renegotiation are allowed, false otherwise.
   * 
   * @see #allowAllRenegotiation()
   * @see #disableAllRenegotiation()
   * @see #setDefault(TLSRenegotiationPolicy)
   */
  public boolean isAllRenegotiationAllowed() {
    return this.disabled == DISABLED_NONE;
  }

  /**
   * Returns true if all forms of renegotiation are disabled, according to {@link #DISABLED_ALL}.
   * 
   * @return true if all forms of renegotiation are disabled, false otherwise.
   * 
   * @see #disableAllRenegotiation()
   * @see #allowAllRenegotiation()
   * @see #isAllRenegotiationAllowed()
   * @see #setDefault(TLSRenegotiationPolicy)
   */
  public boolean isAllRenegotiationDisabled() {
    return this.disabled == DISABLED_ALL;
  }

  /**
   * Returns true if insecure connections are allowed.
   * 
   * @return true if insecure connections are allowed, false otherwise.
   */
  public boolean isInsecureConnectionAllowed() {
    return insecureConnectionAllowed;
  }

  /**
   * Returns true if the insecure renegotiation after application data has been transferred is disabled. This is also the case when insecure
   * renegotiation is disabled altogether.
   * 
   * @return true if insecure renegotiation (after application data has been transferred) in disabled, false otherwise.
   * 
   * @see #isInsecureRenegotiationDisabled()
   */
  public boolean isInsecureRenegotiationAfterAppDataDisabled() {
    // True for DISABLED_INSECURE_AFTER_APP_DATA, DISABLED_INSECURE and DISABLED_ALL, i.e. for any
    // nonzero disabled value.
    return isInsecureRenegotiationDisabled() || this.disabled == DISABLED_INSECURE_AFTER_APP_DATA;
  }

  /**
   * Returns true if all forms of insecure renegotiation are disabled according to {@link #DISABLED_INSECURE} or {@link #DISABLED_ALL}.
   * 
   * @return true if all forms of insecure renegotiation are disabled, false otherwise.
   * 
   * @see #isInsecureRenegotiationAfterAppDataDisabled()
   */
  public boolean isInsecureRenegotiationDisabled() {
    // True for DISABLED_INSECURE and DISABLED_ALL.
    return isAllRenegotiationDisabled() || this.disabled == DISABLED_INSECURE;
  }

  /**
   * Returns true if secure connections are allowed.
   * 
   * @return true if secure connections are allowed, false otherwise.
   */
  public boolean isSecureConnectionAllowed() {
    return secureConnectionAllowed;
  }

  /**
   * Returns true if the TLS_EMPTY_RENEGOTIATION_INFO_SCSV is to be sent.
   * 
   * @return true if it will be sent, false otherwise.
   */
  public boolean isSendSCSV() {
    return sendSCSV;
  }

  /**
   * Tries to find the desired token which the user is attempting to use. An exact match wins; otherwise the token is taken as a prefix, and if
   * several items share it, the shortest of them is used.
   * 
   * @param token
   *          The token which is to be matched.
   * @return If the token can be matched, the full token is returned. If the token can't be matched then null will be returned.
   */
  private String match(String token) {
    String[] toCheckAgainst = new String[] { TEXT_ALLOWALLRENEGOTIATION, TEXT_DISABLEALLRENEGOTIATION, TEXT_DISABLEINSECURERENEGOTIATION, TEXT_DISABLEINSECURERENEGOTIATIONAFTERAPPDATA,
        TEXT_INSECURECONNECTIONALLOWED, TEXT_SECURECONNECTIONALLOWED, TEXT_SENDSCSV, };
    // The exact match is case-sensitive; parsed input is already lowercase, so in practice the
    // prefix loop below does the matching.
    for (int i = 0; i < toCheckAgainst.length; i++) {
      if (toCheckAgainst[i].equals(token)) {
        return toCheckAgainst[i];
      }
    }
    ArrayList matches = new ArrayList();
    for (int j = 0; j < toCheckAgainst.length; j++) {
      String toCheck = toCheckAgainst[j];
      // A token longer than an item cannot be its prefix; this guard also keeps substring in
      // bounds.
      if (token.length() > toCheck.length()) {
        continue;
      }
      String subCheck = toCheck.substring(0, token.length());
      if (subCheck.equalsIgnoreCase(token)) {
        matches.add(toCheckAgainst[j]);
      }
    }
    // If we have one, we're done, sort the output based upon the possible candidates, the first one is the one we assume
    // to be the best.
    if (matches.size() == 1) {
      return (String) matches.get(0);
    } else if (matches.size() > 1) {
      Collections.sort(matches, new Comparator() {
        public int compare(Object o1, Object o2) {
          // Length difference sorts shortest first, e.g. "disableinsecure" matches both
          // disableInsecureRenegotiation and ...AfterAppData, and the shorter one wins; ties keep
          // array order because the sort is stable.
          return ((String) o1).length() - ((String) o2).length();
        }
      });
      return (String) matches.get(0);
    }
    return null;
  }

  /**
   * Sets whether an insecure connection is allowed or not. May cause this policy to be incorrect and throw {@link IllegalStateException} on subsequent functional calls.
   * 
   * @param insecureConnectionAllowed
   *          true if insecure connections are allowed, false otherwise.
   * @see #isInsecureConnectionAllowed()
   * @see #validate()
   */
  public void setInsecureConnectionAllowed(boolean insecureConnectionAllowed) {
    // No validation here; call validate() after clearing both connection types.
    this.insecureConnectionAllowed = insecureConnectionAllowed;
  }

  /**
   * Sets whether a secure connection is allowed or not. May cause this policy to be incorrect and throw {@link IllegalStateException} on subsequent functional calls.
   * 
   * @param secureConnectionAllowed
   *          true if secure connections are allowed, false otherwise.
   * @see #isSecureConnectionAllowed()
   * @see #validate()
   */
  public void setSecureConnectionAllowed(boolean secureConnectionAllowed) {
    this.secureConnectionAllowed = secureConnectionAllowed;
  }

  /**
   * Sets whether TLS_EMPTY_RENEGOTIATION_INFO_SCSV is to be sent.
   *
   * @param sendSCSV
   *          Set as true when TLS_EMPTY_RENEGOTIATION_INFO_SCSV should be sent, false otherwise.
   */
  public void setSendSCSV(boolean sendSCSV) {
    this.sendSCSV = sendSCSV;
  }

  /**
   * Converts this RenegotiationPolicy to a string according to the proper "|" format.
   *
   * @return The RenegotiationPolicy as a string.
   */
  public String toString() {
    // The output reparses to an equal policy through the String constructor, except for the
    // "unknownRenegotiation" case, which match() rejects.
    String toReturn = "";
    if (insecureConnectionAllowed) {
      toReturn += TEXT_INSECURECONNECTIONALLOWED;
    }
    if (secureConnectionAllowed) {
      if (!"".equals(toReturn)) {
        toReturn += "|";
      }
      toReturn += TEXT_SECURECONNECTIONALLOWED;
    }
    String toAdd = null;
    switch (disabled) {
    case DISABLED_ALL:
      toAdd = TLSRenegotiationPolicy.TEXT_DISABLEALLRENEGOTIATION;
      break;
    case DISABLED_INSECURE:
      toAdd = TLSRenegotiationPolicy.TEXT_DISABLEINSECURERENEGOTIATION;
      break;
    case DISABLED_INSECURE_AFTER_APP_DATA:
      toAdd = TLSRenegotiationPolicy.TEXT_DISABLEINSECURERENEGOTIATIONAFTERAPPDATA;
      break;
    case DISABLED_NONE:
      toAdd = TLSRenegotiationPolicy.TEXT_ALLOWALLRENEGOTIATION;
      break;
    default:
      toAdd = "unknownRenegotiation";
      break;
    }

    // The renegotiation item is always emitted, even when no connection type precedes it.
    if (!"".equals(toReturn)) {
      toReturn += "|";
    }
    toReturn += toAdd;

    if (sendSCSV) {
      if (!"".equals(toReturn)) {
        toReturn += "|";
      }
      toReturn += TEXT_SENDSCSV;
    }

    return toReturn;
  }

  /**
   * Validates whether the current settings are correct.
   * 
   * @exception IllegalStateException
   *              if neither secure nor insecure connections are allowed.
   */
  public void validate() throws IllegalStateException {
    // This is the only rule enforced; every disabled value is valid with either connection type.
    if (!(isSecureConnectionAllowed() || isInsecureConnectionAllowed())) {
      throw new IllegalStateException("Neither secure nor insecure connections are allowed");
    }
  }

}
