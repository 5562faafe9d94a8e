package com.zalmerix.tls;

public interface TLSRenegotiationPolicyConstants {
  /** Represents insecure connections only, with all renegotiation allowed. */
  static final int RENEGOTIATION_INSECURE = 0;

  /**
   * Insecure and secure connections allowed, with all renegotiation disabled.
   */
  static final int RENEGOTIATION_DISABLED = 1;

  /** Represents the one where insecure renegotiation is disabled once application data has been transferred. */
  static final int RENEGOTIATION_DISABLED_UNLESS_NO_APP_DATA = 2;

  /**
   * The shortcut strings are compared after lowercasing, so they must stay lowercase to ever
   * match.
   */
  static final String RENEGOTIATION_INSECURE_STRING = "insecure";
  static final String RENEGOTIATION_DISABLED_STRING = "disabled";
  static final String RENEGOTIATION_DISABLED_UNLESS_NO_APP_DATA_STRING = "disabled_unless_no_app_data";
  static final String RENEGOTIATION_FLEXIBLE = "flexible";
  /**
   * "secure" and "insecure" are full-string shortcuts; inside a "|" list they act as prefixes of
   * the connection items instead.
   */
  static final String RENEGOTIATION_SECURE = "secure";
  static final String PROPERTY_NAME = "com.zalmerix.tls.renegotiation.policy";
}
