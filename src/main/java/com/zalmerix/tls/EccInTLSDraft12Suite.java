/*
 * Overwrites a ProtocolNumbers table in place with the draft 12 codes for elliptic-curve point
 * formats, cipher suites, client certificate types and TLS extensions, then returns the same
 * object. It first drops the draft 9 point-format names, then assigns the new codes. UNCOMPRESSED
 * is not touched, so any value it already holds is kept.
 */
package com.zalmerix.tls;

public class EccInTLSDraft12Suite implements ProtocolCompliance {

  public EccInTLSDraft12Suite() {
  }

  /**
   * Sets the ProtocolNumbers for ECC in TLS version IETF Internet Draft version 12.
   * @param pn The ProtocolNumbers to set the ProtocolNumbers in.
   * @return   The modified ProtocolNumbers object.
   */
  public ProtocolNumbers setSuite( ProtocolNumbers pn ) {
    // Removing draft 9's compressed and hybrid names keeps a table set earlier by
    // EccInTLSDraft9Suite from holding both point-format naming schemes.
    pn.removeProtocolNumber("*", "PointFormat", "ANSIX962_COMPRESSED");
    pn.removeProtocolNumber("*", "PointFormat", "ANSIX962_HYBRID");
    // Codes 1 and 2 are the values draft 9 gave to the removed names, now split into prime and
    // char2 variants.
    pn.setProtocolNumber( "*", "PointFormat", "ANSIX962_COMPRESSED_PRIME", 1 );
    pn.setProtocolNumber( "*", "PointFormat", "ANSIX962_COMPRESSED_CHAR2", 2 );
    // Cipher suites move to two-byte codes 0xC001–0xC005 and 0xC00C–0xC00D.
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_NULL_SHA", 0xC001);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_RC4_128_SHA", 0xC002);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
                         0xC003);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
                         0xC004);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
                         0xC005);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_RSA_WITH_RC4_128_SHA", 0xC00C);
    pn.setProtocolNumber("*", "Ciphersuite", "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
                         0xC00D);
    pn.setProtocolNumber("*", "ClientAuth", "ECDSA_SIGN", 64);
    pn.setProtocolNumber("*", "ClientAuth", "RSA_FIXED_ECDH", 65);
    pn.setProtocolNumber("*", "ClientAuth", "ECDSA_FIXED_ECDH", 66);
    // Extension codes are set only under "TLS1", not "*".
    pn.setProtocolNumber("TLS1", "TLSExt", "EllipticCurves", 10);
    pn.setProtocolNumber("TLS1", "TLSExt", "ECPointFormats", 11);
    return pn;
  }
}
