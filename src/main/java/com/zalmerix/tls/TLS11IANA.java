/*
 * Writes seven ClientAuth numbers, including three reserved names, into a given ProtocolNumbers
 * under the "*" protocol. They then act as defaults for every protocol without its own entry.
 */
package com.zalmerix.tls;

public class TLS11IANA implements ProtocolCompliance {
  /**
   * TLSv1 and TLSv1.1 assignments
   */

  public TLS11IANA () {
    
  }

  /**
   * Changes the instance it was given and returns that same instance.
   */
  public ProtocolNumbers setSuite(ProtocolNumbers pn) {
    pn.setProtocolNumber("*", "ClientAuth", "RSA_SIGN", 1L);
    pn.setProtocolNumber("*", "ClientAuth", "DSS_SIGN", 2L);
    pn.setProtocolNumber("*", "ClientAuth", "RSA_FIXED_DH", 3L);
    pn.setProtocolNumber("*", "ClientAuth", "DSS_FIXED_DH", 4L);
    pn.setProtocolNumber("*", "ClientAuth", "RSA_EPHEMERAL_DH_RESERVED", 5L);
    pn.setProtocolNumber("*", "ClientAuth", "DSS_EPHEMERAL_DH_RESERVED", 6L);
    pn.setProtocolNumber("*", "ClientAuth", "FORTEZZA_DMS_RESERVED", 20L);
    return pn;
  }

}
