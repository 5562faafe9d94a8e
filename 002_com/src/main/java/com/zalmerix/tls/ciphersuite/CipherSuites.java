package com.zalmerix.tls.ciphersuite;

/**
 * The cipher suites known to the library.
 */

public interface CipherSuites extends AlgorithmConstants
{
  CipherSuite NULL = new CipherSuite();
  
  // RSA cipher suites without encryption
  CipherSuite RSA_NULL_MD5 = new CipherSuite("TLS_RSA_WITH_NULL_MD5",
      6,
      "NullCipher", "MD5",
      "RSA", 0x01, 0, 0, true);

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

  CipherSuite DH_ANON_DES_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_DES_CBC_SHA",
      1,
      "DES",
      "SHA",
      "Anonymous",
      0x1A, 8, 8, false);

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

  CipherSuite DH_ANON_EXPORT_DES40_CBC_SHA = new CipherSuite("TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA",
      9,
      "DES",
      "SHA",
      "Anonymous",
      0x19, 5, 8, true);

  CipherSuite RSA_RC4_128_MD5 = new CipherSuite("TLS_RSA_WITH_RC4_128_MD5",
      6,
      "RC4",
      "MD5",
      "RSA",
      0x04, 16, 16, false);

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

  CipherSuite RSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_RSA_WITH_3DES_EDE_CBC_SHA",
      6,
      "DESede",
      "SHA",
      "RSA",
      0x0A, 24, 24, false);

  CipherSuite RSA_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA",
      6,
      "AES",
      "SHA",
      "RSA",
      0x2F, 16, 16, false);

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

  CipherSuite DHE_DSS_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
      2,
      "DESede",
      "SHA",
      "SHA1withDSA",
      0x13, 24, 24, false);

  CipherSuite DHE_DSS_Export_DES40_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
      3,
      "DES",
      "SHA",
      "SHA1withDSA",
      0x11, 5, 8, true);

  CipherSuite DHE_DSS_RC4_128_SHA = new CipherSuite("TLS_DHE_DSS_WITH_RC4_128_SHA",
      2,
      "RC4",
      "SHA",
      "SHA1withDSA",
      0x66, 16, 16, false);

  CipherSuite DHE_DSS_EXPORT1024_DES_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA",
      4,
      "DES",
      "SHA",
      "SHA1withDSA",
      0x63, 8, 8, true);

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

  CipherSuite ECDH_ECDSA_RC4_128_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_RC4_128_SHA",
      5,
      "RC4",
      "SHA",
      "ECDSA",
      0x48, 16, 16, false);

  CipherSuite ECDH_ECDSA_DES_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_DES_CBC_SHA",
      5,
      "DES",
      "SHA",
      "ECDSA",
      0x49, 8, 8, false);

  CipherSuite ECDH_ECDSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
      5,
      "DESede",
      "SHA",
      "ECDSA",
      0x4A, 24, 24, false);

  CipherSuite ECDH_ECDSA_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
      5,
      "AES",
      "SHA",
      "ECDSA",
      0x4B, 16, 16, false);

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

  CipherSuite DHE_RSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
      10,
      "DESede",
      "SHA",
      "RSA",
      0x16, 24, 24, false);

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

  CipherSuite ECDH_RSA_DES_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_DES_CBC_SHA",
      12,
      "DES",
      "SHA",
      "HYBRID",
      0x4F, 8, 8, false);

  CipherSuite ECDH_RSA_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
      12,
      "DESede",
      "SHA",
      "HYBRID",
      0x50, 24, 24, false);
}
