/*
 * Declares a fixed table of cipher suite constants, built once when the interface is first
 * initialized and shared by every class that reads them; as interface fields each is implicitly
 * public, static and final. The entries fall into two groups that use two different CipherSuite
 * constructors, with the arguments in different orders. The small integer each entry passes (6 for
 * plain RSA, 2 for DHE_DSS and so on) takes the same values that
 * TLSConnectionImpl.updateEnabledSuites switches on to decide which certificate a suite needs, and
 * a value with no case there is dropped from the enabled list.
 */
package com.zalmerix.tls.ciphersuite;

/**
 * The cipher suites known to the library.
 */

public interface CipherSuites extends AlgorithmConstants
{
  /**
   * Built with the no-argument constructor, and the same object that TLS_NULL_WITH_NULL_NULL names
   * further down, so those two constants are identical by reference.
   */
  CipherSuite NULL = new CipherSuite();
  
  // RSA cipher suites without encryption
  CipherSuite RSA_NULL_MD5 = new CipherSuite("TLS_RSA_WITH_NULL_MD5",
      6,
      "NullCipher", "MD5",
      "RSA", 0x01, 0, 0, true);

  /**
   * First group order: name, family number (6 for every plain RSA entry), cipher name, hash name,
   * signature name, one-byte code, two key sizes in bytes, flag. The flag is true on both
   * null-cipher RSA entries, and they pass 0 for both sizes.
   */
  CipherSuite RSA_NULL_SHA = new CipherSuite("TLS_RSA_WITH_NULL_SHA",
      6,
      "NullCipher", "SHA",
      "RSA", 0x02, 0, 0, true);

  // Anonymous Diffie-Hellman cipher suites, no certificates
  CipherSuite DH_ANON_RC4_128_MD5 = new CipherSuite("TLS_DH_anon_WITH_RC4_128_MD5",
      1,
      "RC4",
      "MD5",
      "Anonymous",
      0x18, 16, 16, false);

  /**
   * Family 1 covers the non-export anonymous entries and uses the signature name "Anonymous",
   * which updateEnabledSuites never passes to the key manager. DES passes 8 for both sizes, the
   * 8-byte DES key.
   */
  CipherSuite DH_ANON_DES_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_DES_CBC_SHA",
      1,
      "DES",
      "SHA",
      "Anonymous",
      0x1A, 8, 8, false);

  /**
   * DESede takes 24 for both sizes, three 8-byte DES keys (3 × 8 = 24).
   */
  CipherSuite DH_ANON_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_3DES_EDE_CBC_SHA",
      1,
      "DESede",
      "SHA",
      "Anonymous",
      0x1B, 24, 24, false);

  // Export anonymous Diffie-Hellman cipher suites
  CipherSuite DH_ANON_EXPORT_RC4_40_MD5 = new CipherSuite("TLS_DH_anon_EXPORT_WITH_RC4_40_MD5",
      9,
      "RC4",
      "MD5",
      "Anonymous",
      0x17, 5, 16, true);

  /**
   * Export anonymous entries use family 9. The first size is the shorter one, 5 bytes for the
   * 40-bit key in the name (5 × 8 = 40), and the second is the full 8-byte DES key. In this group
   * the flag is true on every export entry.
   */
  CipherSuite DH_ANON_EXPORT_DES40_CBC_SHA = new CipherSuite("TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA",
      9,
      "DES",
      "SHA",
      "Anonymous",
      0x19, 5, 8, true);

  /**
   * Family 6 again: updateEnabledSuites keeps a family-6 suite only when the key manager returns a
   * certificate for the name "RSA".
   */
  CipherSuite RSA_RC4_128_MD5 = new CipherSuite("TLS_RSA_WITH_RC4_128_MD5",
      6,
      "RC4",
      "MD5",
      "RSA",
      0x04, 16, 16, false);

  /**
   * Differs from RSA_RC4_128_MD5 only in the hash name and the code, 0x05 against 0x04.
   */
  CipherSuite RSA_RC4_128_SHA = new CipherSuite("TLS_RSA_WITH_RC4_128_SHA",
      6,
      "RC4",
      "SHA",
      "RSA",
      0x05, 16, 16, false);

  // RSA cipher suites with DES, 3DES and AES
  CipherSuite RSA_DES_CBC_SHA = new CipherSuite("TLS_RSA_WITH_DES_CBC_SHA",
      6,
      "DES",
      "SHA",
      "RSA",
      0x09, 8, 8, false);

  /**
   * Same cipher and sizes as DH_ANON_3DES_EDE_CBC_SHA; only the family, signature name and code
   * differ.
   */
  CipherSuite RSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_RSA_WITH_3DES_EDE_CBC_SHA",
      6,
      "DESede",
      "SHA",
      "RSA",
      0x0A, 24, 24, false);

  /**
   * AES entries give the AES key length in bytes: 16 here for 128 bits (16 × 8), 32 on the next
   * entry for 256 bits.
   */
  CipherSuite RSA_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA",
      6,
      "AES",
      "SHA",
      "RSA",
      0x2F, 16, 16, false);

  /**
   * The 32-byte size here is the AES-256 key (32 × 8 = 256).
   */
  CipherSuite RSA_AES_256_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA",
      6,
      "AES",
      "SHA",
      "RSA",
      0x35, 32, 32, false);

  // Export cipher suites
  CipherSuite RSA_EXPORT_RC4_40_MD5 = new CipherSuite("TLS_RSA_EXPORT_WITH_RC4_40_MD5",
      7,
      "RC4",
      "MD5",
      "RSA",
      0x03, 5, 16, true);

  /**
   * Family 7 marks the RSA export entries; updateEnabledSuites keeps them only when the first RSA
   * certificate's modulus is at most 512 bits or the key manager offers a 512-bit certificate.
   */
  CipherSuite RSA_EXPORT_DES40_CBC_SHA = new CipherSuite("TLS_RSA_EXPORT_WITH_DES40_CBC_SHA",
      7,
      "DES",
      "SHA",
      "RSA",
      0x08, 5, 8, true);

  // Export cipher suites with 1024-bit RSA keys
  CipherSuite RSA_EXPORT1024_DES_CBC_SHA = new CipherSuite("TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA",
      8,
      "DES",
      "SHA",
      "RSA",
      0x62, 8, 8, true);

  /**
   * Family 8 marks the EXPORT1024 entries, checked the same way against 1024 bits. RC4_56 gives 7
   * as the short size (7 × 8 = 56) and 16 as the full one, while the DES entry above passes 8 and
   * 8.
   */
  CipherSuite RSA_EXPORT1024_RC4_56_SHA = new CipherSuite("TLS_RSA_EXPORT1024_WITH_RC4_56_SHA",
      8,
      "RC4",
      "SHA",
      "RSA",
      0x64, 7, 16, true);

  // DHE_DSS cipher suites (ephemeral Diffie-Hellman)
  CipherSuite DHE_DSS_DES_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_DES_CBC_SHA",
      2,
      "DES",
      "SHA",
      "SHA1withDSA",
      0x12, 8, 8, false);

  /**
   * DHE_DSS entries use family 2 and the signature name "SHA1withDSA", the same string
   * updateEnabledSuites passes to the key manager when it looks for a DSA certificate.
   */
  CipherSuite DHE_DSS_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
      2,
      "DESede",
      "SHA",
      "SHA1withDSA",
      0x13, 24, 24, false);

  /**
   * Family 3 for the DSS export entry. updateEnabledSuites treats 3 and 4 like 2: a DSA
   * certificate is needed, and no key-size check is made.
   */
  CipherSuite DHE_DSS_Export_DES40_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
      3,
      "DES",
      "SHA",
      "SHA1withDSA",
      0x11, 5, 8, true);

  /**
   * Non-export DSS with RC4, family 2, code 0x66.
   */
  CipherSuite DHE_DSS_RC4_128_SHA = new CipherSuite("TLS_DHE_DSS_WITH_RC4_128_SHA",
      2,
      "RC4",
      "SHA",
      "SHA1withDSA",
      0x66, 16, 16, false);

  /**
   * Family 4 for the EXPORT1024 DSS entries, sizes 8 and 8 for the full DES key.
   */
  CipherSuite DHE_DSS_EXPORT1024_DES_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA",
      4,
      "DES",
      "SHA",
      "SHA1withDSA",
      0x63, 8, 8, true);

  /**
   * Short size 7 against full size 16, the same pattern as RSA_EXPORT1024_RC4_56_SHA.
   */
  CipherSuite DHE_DSS_EXPORT1024_RC4_56_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA",
      4,
      "RC4",
      "SHA",
      "SHA1withDSA",
      0x65, 7, 16, true);

  // ECDH ciphers with ECDSA certs
  CipherSuite ECDH_ECDSA_NULL_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_NULL_SHA",
      5,
      "NullCipher", "SHA",
      "ECDSA", 0x47, 0, 0, true);

  /**
   * ECDH with ECDSA certificates uses family 5 and the signature name "ECDSA". The one-byte codes
   * here run 0x47 to 0x4C, while the second group gives suites with the same names codes from
   * 0xC001 on, so entries of the two groups cannot be paired by code.
   */
  CipherSuite ECDH_ECDSA_RC4_128_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_RC4_128_SHA",
      5,
      "RC4",
      "SHA",
      "ECDSA",
      0x48, 16, 16, false);

  /**
   * DES with ECDH_ECDSA, family 5, 8-byte key.
   */
  CipherSuite ECDH_ECDSA_DES_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_DES_CBC_SHA",
      5,
      "DES",
      "SHA",
      "ECDSA",
      0x49, 8, 8, false);

  /**
   * 3DES with ECDH_ECDSA, 24-byte key.
   */
  CipherSuite ECDH_ECDSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
      5,
      "DESede",
      "SHA",
      "ECDSA",
      0x4A, 24, 24, false);

  /**
   * AES-128 with ECDH_ECDSA, 16-byte key.
   */
  CipherSuite ECDH_ECDSA_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
      5,
      "AES",
      "SHA",
      "ECDSA",
      0x4B, 16, 16, false);

  /**
   * AES-256 with ECDH_ECDSA, 32-byte key.
   */
  CipherSuite ECDH_ECDSA_AES_256_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
      5,
      "AES",
      "SHA",
      "ECDSA",
      0x4C, 32, 32, false);

  // DHE_RSA cipher suites
  CipherSuite DHE_RSA_DES_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_DES_CBC_SHA",
      10,
      "DES",
      "SHA",
      "RSA",
      0x15, 8, 8, false);

  /**
   * DHE_RSA uses family 10, not 6, although its signature name is "RSA". updateEnabledSuites
   * requires an RSA certificate for 10, but unlike 6 a strong certificate does not admit it in
   * strict mode.
   */
  CipherSuite DHE_RSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
      10,
      "DESede",
      "SHA",
      "RSA",
      0x16, 24, 24, false);

  /**
   * Family 11 for the DHE_RSA export entry, handled by updateEnabledSuites like 10.
   */
  CipherSuite DHE_RSA_Export_DES40_CBC_SHA = new CipherSuite("TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
      11,
      "DES",
      "SHA",
      "RSA",
      0x14, 5, 8, true);

  //ECDH ciphers with RSA certs
  CipherSuite ECDH_RSA_RC4_128_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_RC4_128_SHA",
      12,
      "RC4",
      "SHA",
      "HYBRID",
      0x4E, 16, 16, false);

  /**
   * ECDH with RSA certificates uses family 12 and the signature name "HYBRID", the string
   * updateEnabledSuites asks the key manager for.
   */
  CipherSuite ECDH_RSA_DES_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_DES_CBC_SHA",
      12,
      "DES",
      "SHA",
      "HYBRID",
      0x4F, 8, 8, false);

  /**
   * 3DES with ECDH_RSA, family 12, code 0x50.
   */
  CipherSuite ECDH_RSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
      12,
      "DESede",
      "SHA",
      "HYBRID",
      0x50, 24, 24, false);

  // The current engine's suites, under their standard names (the keys of their codes in
  // com.zalmerix.tls.ProtocolNumbers), with the standard codes.
  CipherSuite TLS_NULL_WITH_NULL_NULL = NULL;
  /**
   * Second group order: name, full two-byte code, family number, signature name, cipher name, mode
   * ("STREAM", "CBC" or "GCM"), two key sizes, hash name, flag and a version-range constant from
   * CipherSuite. In this group the flag is false for the null-cipher entries and true only for the
   * export ones.
   */
  CipherSuite TLS_RSA_WITH_NULL_MD5 = new CipherSuite("TLS_RSA_WITH_NULL_MD5", 0x0001, 6, "RSA",
      "NULL", "STREAM", 0, 0, "MD5", false, CipherSuite.SSL3_UP);
  /**
   * Carries the same name string as RSA_NULL_SHA in the first group; the two are separate objects.
   */
  CipherSuite TLS_RSA_WITH_NULL_SHA = new CipherSuite("TLS_RSA_WITH_NULL_SHA", 0x0002, 6, "RSA",
      "NULL", "STREAM", 0, 0, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * The only non-export entry in this group tied to SSL2_UP; every other SSL2 tie here uses
   * SSL2_ONLY or SSL2_EXPORT.
   */
  CipherSuite TLS_RSA_WITH_RC4_128_MD5 = new CipherSuite("TLS_RSA_WITH_RC4_128_MD5", 0x0004, 6, "RSA",
      "RC4", "STREAM", 16, 16, "MD5", false, CipherSuite.SSL2_UP);
  CipherSuite TLS_RSA_WITH_RC4_128_SHA = new CipherSuite("TLS_RSA_WITH_RC4_128_SHA", 0x0005, 6, "RSA",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * The non-export DES entries in this group take SSL3_TLS11, while most of the other CBC suites
   * without export status take SSL3_UP.
   */
  CipherSuite TLS_RSA_WITH_DES_CBC_SHA = new CipherSuite("TLS_RSA_WITH_DES_CBC_SHA", 0x0009, 6, "RSA",
      "DES", "CBC", 8, 8, "SHA1", false, CipherSuite.SSL3_TLS11);
  /**
   * 0xFF02 and the 0xFF03 of the next entry have a first byte of 0xFF, which TLS sets aside for
   * private use; both entries are tied to SSL2_ONLY.
   */
  CipherSuite TLS_RSA_WITH_DES_CBC_MD5 = new CipherSuite("TLS_RSA_WITH_DES_CBC_MD5", 0xFF02, 6, "RSA",
      "DES", "CBC", 8, 8, "MD5", false, CipherSuite.SSL2_ONLY);
  CipherSuite TLS_RSA_WITH_3DES_EDE_CBC_MD5 = new CipherSuite("TLS_RSA_WITH_3DES_EDE_CBC_MD5", 0xFF03, 6, "RSA",
      "DESede", "CBC", 24, 24, "MD5", false, CipherSuite.SSL2_ONLY);
  CipherSuite TLS_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_RSA_WITH_3DES_EDE_CBC_SHA", 0x000A, 6, "RSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * Hash names in this group read "SHA1" where the first group wrote "SHA".
   */
  CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA", 0x002F, 6, "RSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA", 0x0035, 6, "RSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * GCM entries pair the mode "GCM" with the hash named in the suite's suffix (SHA256 or SHA384)
   * and with CipherSuite.TLS12.
   */
  CipherSuite TLS_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_128_GCM_SHA256", 0x009C, 6, "RSA",
      "AES", "GCM", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_RSA_WITH_AES_256_GCM_SHA384", 0x009D, 6, "RSA",
      "AES", "GCM", 32, 32, "SHA384", false, CipherSuite.TLS12);
  /**
   * The sizes run the other way from the first group: the 16-byte full key first, then the 5-byte
   * (40-bit) export size. The range is SSL2_EXPORT, not the EXPORT used by the other export
   * entries.
   */
  CipherSuite TLS_RSA_EXPORT_WITH_RC4_40_MD5 = new CipherSuite("TLS_RSA_EXPORT_WITH_RC4_40_MD5", 0x0003, 7, "RSA",
      "RC4", "STREAM", 16, 5, "MD5", true, CipherSuite.SSL2_EXPORT);
  /**
   * Export DES: full size 8, export size 5.
   */
  CipherSuite TLS_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_RSA_EXPORT_WITH_DES40_CBC_SHA", 0x0008, 7, "RSA",
      "DES", "CBC", 8, 5, "SHA1", true, CipherSuite.EXPORT);
  /**
   * EXPORT1024 DES passes 8 and 8, because its name carries a full DES key; the RC4_56 entry below
   * passes 16 and 7.
   */
  CipherSuite TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA = new CipherSuite("TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA", 0x0062, 8, "RSA",
      "DES", "CBC", 8, 8, "SHA1", true, CipherSuite.EXPORT);
  CipherSuite TLS_RSA_EXPORT1024_WITH_RC4_56_SHA = new CipherSuite("TLS_RSA_EXPORT1024_WITH_RC4_56_SHA", 0x0064, 8, "RSA",
      "RC4", "STREAM", 16, 7, "SHA1", true, CipherSuite.EXPORT);
  /**
   * DSS entries in this group use the signature name "DSA", not the "SHA1withDSA" of the first
   * group, while the family stays 2.
   */
  CipherSuite TLS_DHE_DSS_WITH_DES_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_DES_CBC_SHA", 0x0012, 2, "DSA",
      "DES", "CBC", 8, 8, "SHA1", false, CipherSuite.SSL3_TLS11);
  CipherSuite TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA", 0x0013, 2, "DSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_DHE_DSS_WITH_RC4_128_SHA = new CipherSuite("TLS_DHE_DSS_WITH_RC4_128_SHA", 0x0066, 2, "DSA",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * AES over DHE_DSS has no counterpart in the first group.
   */
  CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA", 0x0032, 2, "DSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA", 0x0038, 2, "DSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * Family 3, export DES with DSS: 8 full bytes, 5 export bytes.
   */
  CipherSuite TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", 0x0011, 3, "DSA",
      "DES", "CBC", 8, 5, "SHA1", true, CipherSuite.EXPORT);
  CipherSuite TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", 0x0063, 4, "DSA",
      "DES", "CBC", 8, 8, "SHA1", true, CipherSuite.EXPORT);
  /**
   * Family 4, EXPORT1024 RC4 with DSS: 16 full bytes, 7 export bytes.
   */
  CipherSuite TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA", 0x0065, 4, "DSA",
      "RC4", "STREAM", 16, 7, "SHA1", true, CipherSuite.EXPORT);
  /**
   * Anonymous entries keep family 1 and the signature name "Anonymous".
   */
  CipherSuite TLS_DH_anon_WITH_RC4_128_MD5 = new CipherSuite("TLS_DH_anon_WITH_RC4_128_MD5", 0x0018, 1, "Anonymous",
      "RC4", "STREAM", 16, 16, "MD5", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_DH_anon_WITH_DES_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_DES_CBC_SHA", 0x001A, 1, "Anonymous",
      "DES", "CBC", 8, 8, "SHA1", false, CipherSuite.SSL3_TLS11);
  CipherSuite TLS_DH_anon_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_3DES_EDE_CBC_SHA", 0x001B, 1, "Anonymous",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_DH_anon_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_AES_128_CBC_SHA", 0x0034, 1, "Anonymous",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_DH_anon_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_AES_256_CBC_SHA", 0x003A, 1, "Anonymous",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * Family 9 for the anonymous export entries, as in the first group.
   */
  CipherSuite TLS_DH_anon_EXPORT_WITH_RC4_40_MD5 = new CipherSuite("TLS_DH_anon_EXPORT_WITH_RC4_40_MD5", 0x0017, 9, "Anonymous",
      "RC4", "STREAM", 16, 5, "MD5", true, CipherSuite.EXPORT);
  CipherSuite TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA", 0x0019, 9, "Anonymous",
      "DES", "CBC", 8, 5, "SHA1", true, CipherSuite.EXPORT);
  /**
   * Family 10, DHE_RSA, as in the first group.
   */
  CipherSuite TLS_DHE_RSA_WITH_DES_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_DES_CBC_SHA", 0x0015, 10, "RSA",
      "DES", "CBC", 8, 8, "SHA1", false, CipherSuite.SSL3_TLS11);
  CipherSuite TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", 0x0016, 10, "RSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA", 0x0033, 10, "RSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.SSL3_UP);
  CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA", 0x0039, 10, "RSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.SSL3_UP);
  /**
   * Family 11, the DHE_RSA export entry.
   */
  CipherSuite TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", 0x0014, 11, "RSA",
      "DES", "CBC", 8, 5, "SHA1", true, CipherSuite.EXPORT);
  CipherSuite TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", 0x009E, 10, "RSA",
      "AES", "GCM", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_DHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384", 0x009F, 10, "RSA",
      "AES", "GCM", 32, 32, "SHA384", false, CipherSuite.TLS12);
  /**
   * ECDH_ECDSA entries use codes from 0xC001, family 5 and the range TLS_UP.
   */
  CipherSuite TLS_ECDH_ECDSA_WITH_NULL_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_NULL_SHA", 0xC001, 5, "ECDSA",
      "NULL", "STREAM", 0, 0, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_ECDSA_WITH_RC4_128_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_RC4_128_SHA", 0xC002, 5, "ECDSA",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA", 0xC003, 5, "ECDSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", 0xC004, 5, "ECDSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA", 0xC005, 5, "ECDSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * ECDHE_ECDSA takes family 14. updateEnabledSuites has no case for 14, nor for the 13 and 15 to
   * 19 used below.
   */
  CipherSuite TLS_ECDHE_ECDSA_WITH_NULL_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_NULL_SHA", 0xC006, 14, "ECDSA",
      "NULL", "STREAM", 0, 0, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_ECDSA_WITH_RC4_128_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_RC4_128_SHA", 0xC007, 14, "ECDSA",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA", 0xC008, 14, "ECDSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", 0xC009, 14, "ECDSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA", 0xC00A, 14, "ECDSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * ECDH_RSA keeps family 12 and the signature name "HYBRID".
   */
  CipherSuite TLS_ECDH_RSA_WITH_NULL_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_NULL_SHA", 0xC00B, 12, "HYBRID",
      "NULL", "STREAM", 0, 0, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_RSA_WITH_RC4_128_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_RC4_128_SHA", 0xC00C, 12, "HYBRID",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA", 0xC00D, 12, "HYBRID",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", 0xC00E, 12, "HYBRID",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA", 0xC00F, 12, "HYBRID",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * ECDHE_RSA takes family 15 with the signature name "RSA".
   */
  CipherSuite TLS_ECDHE_RSA_WITH_NULL_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_NULL_SHA", 0xC010, 15, "RSA",
      "NULL", "STREAM", 0, 0, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_RSA_WITH_RC4_128_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_RC4_128_SHA", 0xC011, 15, "RSA",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", 0xC012, 15, "RSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", 0xC013, 15, "RSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", 0xC014, 15, "RSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * ECDH_anon takes family 16, not the 1 or 9 of the DH anonymous entries, though the signature
   * name is also "Anonymous".
   */
  CipherSuite TLS_ECDH_anon_WITH_NULL_SHA = new CipherSuite("TLS_ECDH_anon_WITH_NULL_SHA", 0xC015, 16, "Anonymous",
      "NULL", "STREAM", 0, 0, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_anon_WITH_RC4_128_SHA = new CipherSuite("TLS_ECDH_anon_WITH_RC4_128_SHA", 0xC016, 16, "Anonymous",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA", 0xC017, 16, "Anonymous",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_anon_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_anon_WITH_AES_128_CBC_SHA", 0xC018, 16, "Anonymous",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECDH_anon_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDH_anon_WITH_AES_256_CBC_SHA", 0xC019, 16, "Anonymous",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * ECMQV entries use codes 0xFF4F to 0xFF54, again with a first byte of 0xFF, and family 13.
   */
  CipherSuite TLS_ECMQV_ECDSA_WITH_NULL_SHA = new CipherSuite("TLS_ECMQV_ECDSA_WITH_NULL_SHA", 0xFF4F, 13, "ECDSA",
      "NULL", "STREAM", 0, 0, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECMQV_ECDSA_WITH_RC4_128_SHA = new CipherSuite("TLS_ECMQV_ECDSA_WITH_RC4_128_SHA", 0xFF50, 13, "ECDSA",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * The one ECMQV entry with TLS_TLS11 instead of TLS_UP, matching the narrower range that the
   * other non-export DES entries carry.
   */
  CipherSuite TLS_ECMQV_ECDSA_WITH_DES_CBC_SHA = new CipherSuite("TLS_ECMQV_ECDSA_WITH_DES_CBC_SHA", 0xFF51, 13, "ECDSA",
      "DES", "CBC", 8, 8, "SHA1", false, CipherSuite.TLS_TLS11);
  CipherSuite TLS_ECMQV_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECMQV_ECDSA_WITH_3DES_EDE_CBC_SHA", 0xFF52, 13, "ECDSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECMQV_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECMQV_ECDSA_WITH_AES_128_CBC_SHA", 0xFF53, 13, "ECDSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_ECMQV_ECDSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECMQV_ECDSA_WITH_AES_256_CBC_SHA", 0xFF54, 13, "ECDSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * From here the codes are not in ascending order: each ECDHE entry is followed by its ECDH
   * counterpart (0xC02B, then 0xC02D), so the order pairs names rather than sorting codes.
   */
  CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", 0xC02B, 14, "ECDSA",
      "AES", "GCM", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256", 0xC02D, 5, "ECDSA",
      "AES", "GCM", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", 0xC02C, 14, "ECDSA",
      "AES", "GCM", 32, 32, "SHA384", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384", 0xC02E, 5, "ECDSA",
      "AES", "GCM", 32, 32, "SHA384", false, CipherSuite.TLS12);
  /**
   * CBC entries with SHA256 or SHA384 hashes are tied to TLS12, like the GCM ones.
   */
  CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", 0xC023, 14, "ECDSA",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256", 0xC025, 5, "ECDSA",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384", 0xC024, 14, "ECDSA",
      "AES", "CBC", 32, 32, "SHA384", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384", 0xC026, 5, "ECDSA",
      "AES", "CBC", 32, 32, "SHA384", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", 0xC02F, 15, "RSA",
      "AES", "GCM", 16, 16, "SHA256", false, CipherSuite.TLS12);
  /**
   * ECDH_RSA GCM keeps family 12 and "HYBRID".
   */
  CipherSuite TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256", 0xC031, 12, "HYBRID",
      "AES", "GCM", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", 0xC030, 15, "RSA",
      "AES", "GCM", 32, 32, "SHA384", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384", 0xC032, 12, "HYBRID",
      "AES", "GCM", 32, 32, "SHA384", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", 0xC027, 15, "RSA",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256", 0xC029, 12, "HYBRID",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384", 0xC028, 15, "RSA",
      "AES", "CBC", 32, 32, "SHA384", false, CipherSuite.TLS12);
  CipherSuite TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384", 0xC02A, 12, "HYBRID",
      "AES", "CBC", 32, 32, "SHA384", false, CipherSuite.TLS12);
  /**
   * PSK entries use family 17 and the signature name "PSK", a name updateEnabledSuites never asks
   * the key manager for.
   */
  CipherSuite TLS_PSK_WITH_RC4_128_SHA = new CipherSuite("TLS_PSK_WITH_RC4_128_SHA", 0x008A, 17, "PSK",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_PSK_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_PSK_WITH_3DES_EDE_CBC_SHA", 0x008B, 17, "PSK",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_PSK_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_PSK_WITH_AES_128_CBC_SHA", 0x008C, 17, "PSK",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_PSK_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_PSK_WITH_AES_256_CBC_SHA", 0x008D, 17, "PSK",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * DHE_PSK takes family 18.
   */
  CipherSuite TLS_DHE_PSK_WITH_RC4_128_SHA = new CipherSuite("TLS_DHE_PSK_WITH_RC4_128_SHA", 0x008E, 18, "PSK",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_DHE_PSK_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_PSK_WITH_3DES_EDE_CBC_SHA", 0x008F, 18, "PSK",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_DHE_PSK_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_PSK_WITH_AES_128_CBC_SHA", 0x0090, 18, "PSK",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_DHE_PSK_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_PSK_WITH_AES_256_CBC_SHA", 0x0091, 18, "PSK",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * RSA_PSK takes family 19 with the signature name "RSA".
   */
  CipherSuite TLS_RSA_PSK_WITH_RC4_128_SHA = new CipherSuite("TLS_RSA_PSK_WITH_RC4_128_SHA", 0x0092, 19, "RSA",
      "RC4", "STREAM", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_RSA_PSK_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_RSA_PSK_WITH_3DES_EDE_CBC_SHA", 0x0093, 19, "RSA",
      "DESede", "CBC", 24, 24, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_RSA_PSK_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_PSK_WITH_AES_128_CBC_SHA", 0x0094, 19, "RSA",
      "AES", "CBC", 16, 16, "SHA1", false, CipherSuite.TLS_UP);
  CipherSuite TLS_RSA_PSK_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_RSA_PSK_WITH_AES_256_CBC_SHA", 0x0095, 19, "RSA",
      "AES", "CBC", 32, 32, "SHA1", false, CipherSuite.TLS_UP);
  /**
   * Null cipher with a SHA256 hash: sizes 0 and 0, range TLS12.
   */
  CipherSuite TLS_RSA_WITH_NULL_SHA256 = new CipherSuite("TLS_RSA_WITH_NULL_SHA256", 0x003B, 6, "RSA",
      "NULL", "STREAM", 0, 0, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA256", 0x003C, 6, "RSA",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA256", 0x003D, 6, "RSA",
      "AES", "CBC", 32, 32, "SHA256", false, CipherSuite.TLS12);
  /**
   * DSS with SHA256 keeps family 2 and "DSA".
   */
  CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", 0x0040, 2, "DSA",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", 0x0067, 10, "RSA",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA256", 0x006A, 2, "DSA",
      "AES", "CBC", 32, 32, "SHA256", false, CipherSuite.TLS12);
  CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256", 0x006B, 10, "RSA",
      "AES", "CBC", 32, 32, "SHA256", false, CipherSuite.TLS12);
  /**
   * Anonymous AES with SHA256, family 1, so updateEnabledSuites does not require a certificate for
   * it.
   */
  CipherSuite TLS_DH_anon_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DH_anon_WITH_AES_128_CBC_SHA256", 0x006C, 1, "Anonymous",
      "AES", "CBC", 16, 16, "SHA256", false, CipherSuite.TLS12);
  /**
   * AES-256 counterpart of the entry above: 32-byte key, range TLS12.
   */
  CipherSuite TLS_DH_anon_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DH_anon_WITH_AES_256_CBC_SHA256", 0x006D, 1, "Anonymous",
      "AES", "CBC", 32, 32, "SHA256", false, CipherSuite.TLS12);
}
