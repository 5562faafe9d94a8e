/*
 * Overwrites a ProtocolNumbers table in place with the draft 9 codes for point formats, cipher
 * suites, client certificate types and TLS extensions, then returns the same object. It first
 * removes the draft 12 prime and char2 point-format names, so a table can be switched back from
 * that suite.
 */
package com.zalmerix.tls;

public class EccInTLSDraft9Suite implements ProtocolCompliance {

  public EccInTLSDraft9Suite() {
  }

  /**
   * Sets the ProtocolNumbers for ECC in TLS version IETF Internet Draft version 9.
   * @param pn The ProtocolNumbers to set the ProtocolNumbers in.
   * @return   The modified ProtocolNumbers object.
   */
   public ProtocolNumbers setSuite( ProtocolNumbers pn ) {
    pn.removeProtocolNumber("*", "PointFormat", "ANSIX962_COMPRESSED_PRIME");
    pn.removeProtocolNumber("*", "PointFormat", "ANSIX962_COMPRESSED_CHAR2");
    // Draft 9 names point formats by encoding alone, with UNCOMPRESSED=0, ANSIX962_COMPRESSED=1
    // and ANSIX962_HYBRID=2.
    pn.setProtocolNumber("*", "PointFormat", "UNCOMPRESSED", 0);
    pn.setProtocolNumber("*", "PointFormat", "ANSIX962_COMPRESSED", 1);
    pn.setProtocolNumber("*", "PointFormat", "ANSIX962_HYBRID", 2);
    // Cipher suites use single-byte codes 0x47–0x50, with gaps at 0x49, 0x4d and 0x4f.
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_NULL_SHA", 0x47);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_RC4_128_SHA", 0x48);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
                         0x4a);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", 0x4b);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA", 0x4c);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_RSA_WITH_RC4_128_SHA", 0x4e);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA", 0x50);
    // Client certificate types 5–7 correspond to draft 12's 64–66.
    pn.setProtocolNumber("*", "ClientAuth", "ECDSA_SIGN", 5);
    pn.setProtocolNumber("*", "ClientAuth", "RSA_FIXED_ECDH", 6);
    pn.setProtocolNumber("*", "ClientAuth", "ECDSA_FIXED_ECDH", 7);
    pn.setProtocolNumber("TLS1", "TLSExt", "EllipticCurves", 6);
    pn.setProtocolNumber("TLS1", "TLSExt", "ECPointFormats", 7);
    return pn;
  }
}
