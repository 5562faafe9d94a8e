/*
 * Holds a string-keyed table of the numeric codes used in protocol message fields: cipher suites,
 * named curves, point formats, client certificate types, hash and signature algorithms,
 * fragment-length codes and extension types. Each key has the form protocol.type.name, and the
 * protocol part "*" acts as a default for every protocol. The no-argument constructor fills in the
 * defaults, the copy constructor clones another table, and setProtocolNumber and
 * removeProtocolNumber edit entries afterwards. getProtocolNumber tries the caller's protocol
 * first and then the "*" entry, so a protocol-specific entry shadows the default without deleting
 * it.
 */
package com.zalmerix.tls;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains numbers which must be used for various
 * fields in the protocol messages.
 */

public class ProtocolNumbers { 

  /**
   * Raw map from composite key strings to Long values. Every put in this class stores a Long,
   * which is what lets getProtocolNumber cast without checking. Keys are unique, so a later put
   * with the same key replaces the earlier value.
   */
  private Map protocolNumbers;
  
  /**
   * Registers every entry under the "*" protocol except the extension types, which are tied to
   * TLS1 or TLS12. Because the defaults live under "*", setProtocolNumber can override one of them
   * for a single protocol without touching the others.
   */
  public ProtocolNumbers() {

    // 200 is only the initial capacity; the map still grows if more entries are added later.
    this.protocolNumbers = new HashMap(200);

    // Cipher suites are looked up with type "Ciphersuite" and the suite name as key. For example,
    // getProtocolNumber("TLS1", "Ciphersuite", "TLS_RSA_WITH_AES_128_CBC_SHA") finds no "TLS1."
    // entry, falls back to this table and returns 0x002F (47).
    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_NULL_MD5", 
			     new Long(0x01L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_NULL_SHA", 
			     new Long(0x02L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_RC4_128_MD5", 
			     new Long(0x04L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_RC4_128_SHA", 
			     new Long(0x05L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_DES_CBC_SHA", 
			     new Long(0x09L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_DES_CBC_MD5", 
			     new Long(0xFF02L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_3DES_EDE_CBC_MD5", 
			     new Long(0xFF03L));

    // The int literal here widens to long in the Long constructor, so it gives the same value as
    // 0x000AL would.
    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA", 
			     new Long(0x000A));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_AES_128_CBC_SHA", 
			     new Long(0x002FL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_AES_256_CBC_SHA", 
			     new Long(0x0035L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_AES_128_GCM_SHA256", 
			     new Long(0x009CL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_AES_256_GCM_SHA384", 
			     new Long(0x009DL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_EXPORT_WITH_RC4_40_MD5",
			     new Long(0x0003));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_EXPORT_WITH_DES40_CBC_SHA",
			     new Long(0x0008L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA",
			     new Long(0x0062L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_EXPORT1024_WITH_RC4_56_SHA",
			     new Long(0x0064L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_WITH_DES_CBC_SHA", 
			     new Long(0x0012L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA", 
			     new Long(0x0013L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_WITH_RC4_128_SHA", 
			     new Long(0x0066L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA", 
			     new Long(0x0032L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA", 
			     new Long(0x0038L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", 
			     new Long(0x0011L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", 
			     new Long(0x0063L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA", 
			     new Long(0x0065L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_WITH_RC4_128_MD5", 
			     new Long(0x0018L)); 

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_WITH_DES_CBC_SHA", 
			     new Long(0x001AL)); 

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_WITH_3DES_EDE_CBC_SHA", 
			     new Long(0x001BL)); 

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_WITH_AES_128_CBC_SHA", 
			     new Long(0x0034L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_WITH_AES_256_CBC_SHA", 
			     new Long(0x003AL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_EXPORT_WITH_RC4_40_MD5", 
			     new Long(0x0017L)); 

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA", 
			     new Long(0x0019L)); 

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_DES_CBC_SHA", 
			     new Long(0x0015L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", 
			     new Long(0x0016L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA", 
			     new Long(0x0033L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA", 
			     new Long(0x0039L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", 
			     new Long(0x0014L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", 
    			     new Long(0X009EL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384", 
	  		     new Long(0X009FL));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_NULL_SHA",
			     new Long(0xC001L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_RC4_128_SHA",
			     new Long(0xC002L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA",
			     new Long(0xC003L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
			     new Long(0xC004L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
			     new Long(0xC005L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_NULL_SHA",
			     new Long(0xC006L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA",
			     new Long(0xC007L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
			     new Long(0xC008L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
			     new Long(0xC009L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
			     new Long(0xC00AL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_NULL_SHA",
			     new Long(0xC00BL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_RC4_128_SHA",
			     new Long(0xC00CL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA",
			     new Long(0xC00DL));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
			     new Long(0xC00EL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",
			     new Long(0xC00FL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_NULL_SHA",
			     new Long(0xC010L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA",
			     new Long(0xC011L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
			     new Long(0xC012L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
			     new Long(0xC013L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
			     new Long(0xC014L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_anon_WITH_NULL_SHA",
			     new Long(0xC015L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_anon_WITH_RC4_128_SHA",
			     new Long(0xC016L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA",
			     new Long(0xC017L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_anon_WITH_AES_128_CBC_SHA",
			     new Long(0xC018L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_anon_WITH_AES_256_CBC_SHA",
			     new Long(0xC019L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECMQV_ECDSA_WITH_NULL_SHA",
			     new Long(0xFF4FL));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECMQV_ECDSA_WITH_RC4_128_SHA",
			     new Long(0xFF50L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECMQV_ECDSA_WITH_DES_CBC_SHA",
			     new Long(0xFF51L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECMQV_ECDSA_WITH_3DES_EDE_CBC_SHA",
			     new Long(0xFF52L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECMQV_ECDSA_WITH_AES_128_CBC_SHA",
			     new Long(0xFF53L));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_ECMQV_ECDSA_WITH_AES_256_CBC_SHA",
			     new Long(0xFF54L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
			     new Long(0xC02BL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256",
			     new Long(0xC02DL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
			     new Long(0xC02CL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384",
			     new Long(0xC02EL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
			     new Long(0xC023L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256",
			     new Long(0xC025L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
			     new Long(0xC024L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384",
			     new Long(0xC026L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
			     new Long(0xC02FL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256",
			     new Long(0xC031L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
			     new Long(0xC030L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384",
			     new Long(0xC032L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
			     new Long(0xC027L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256",
			     new Long(0xC029L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
			     new Long(0xC028L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384",
			     new Long(0xC02AL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_PSK_WITH_RC4_128_SHA",
			     new Long(0X008AL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_PSK_WITH_3DES_EDE_CBC_SHA",
			     new Long(0X008BL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_PSK_WITH_AES_128_CBC_SHA",
			     new Long(0X008CL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_PSK_WITH_AES_256_CBC_SHA",
			     new Long(0X008DL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_PSK_WITH_RC4_128_SHA",
			     new Long(0X008EL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_PSK_WITH_3DES_EDE_CBC_SHA",
			     new Long(0X008FL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_PSK_WITH_AES_128_CBC_SHA",
			     new Long(0X0090L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_PSK_WITH_AES_256_CBC_SHA",
			     new Long(0X0091L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_PSK_WITH_RC4_128_SHA",
			     new Long(0X0092L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_PSK_WITH_3DES_EDE_CBC_SHA",
			     new Long(0X0093L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_PSK_WITH_AES_128_CBC_SHA",
			     new Long(0X0094L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_PSK_WITH_AES_256_CBC_SHA",
			     new Long(0X0095L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_NULL_SHA256",
			     new Long(0X003BL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_AES_128_CBC_SHA256",
			     new Long(0X003CL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_RSA_WITH_AES_256_CBC_SHA256",
			     new Long(0X003DL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA256",
			     new Long(0X0040L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
			     new Long(0X0067L));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
			     new Long(0X006AL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
			     new Long(0X006BL));

    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_WITH_AES_128_CBC_SHA256",
			     new Long(0X006CL));
    
    this.protocolNumbers.put("*.Ciphersuite.TLS_DH_anon_WITH_AES_256_CBC_SHA256",
			     new Long(0X006DL));
    
    // This entry is stored under type "SCSV" rather than "Ciphersuite", so callers must ask for
    // type "SCSV". A lookup with type "Ciphersuite" and this name throws.
    this.protocolNumbers.put("*.SCSV.TLS_RENEGO_PROTECTION_REQUEST",
			     new Long(0x00ffL));

    /**
     * Handle the Curve protocol numbers
     */

    this.protocolNumbers.put("*.Curve.SECT163K1", 
			     new Long(0x0001L));

    this.protocolNumbers.put("*.Curve.SECT163R1", 
			     new Long(0x0002L));

    this.protocolNumbers.put("*.Curve.SECT163R2", 
			     new Long(0x0003L));

    this.protocolNumbers.put("*.Curve.SECT193R1", 
			     new Long(0x0004L));

    this.protocolNumbers.put("*.Curve.SECT193R2", 
			     new Long(0x0005L));

    this.protocolNumbers.put("*.Curve.SECT233K1", 
			     new Long(0x0006L));

    this.protocolNumbers.put("*.Curve.SECT233R1", 
			     new Long(0x0007L));

    this.protocolNumbers.put("*.Curve.SECT239K1", 
			     new Long(0x0008L));

    this.protocolNumbers.put("*.Curve.SECT283K1", 
			     new Long(0x0009L));

    this.protocolNumbers.put("*.Curve.SECT283R1", 
			     new Long(0x000aL));

    this.protocolNumbers.put("*.Curve.SECT409K1", 
			     new Long(0x000bL));

    this.protocolNumbers.put("*.Curve.SECT409R1", 
			     new Long(0x000cL));

    this.protocolNumbers.put("*.Curve.SECT571K1", 
			     new Long(0x000dL));

    this.protocolNumbers.put("*.Curve.SECT571R1", 
			     new Long(0x000eL));
    
    this.protocolNumbers.put("*.Curve.SECP160K1", 
			     new Long(0x000fL));

    this.protocolNumbers.put("*.Curve.SECP160R1", 
			     new Long(0x0010L));

    this.protocolNumbers.put("*.Curve.SECP160R2", 
			     new Long(0x0011L));

    this.protocolNumbers.put("*.Curve.SECP192K1", 
			     new Long(0x0012L));

    this.protocolNumbers.put("*.Curve.SECP192R1", 
			     new Long(0x0013L));

    this.protocolNumbers.put("*.Curve.SECP224K1", 
			     new Long(0x0014L));

    this.protocolNumbers.put("*.Curve.SECP224R1", 
			     new Long(0x0015L));

    this.protocolNumbers.put("*.Curve.SECP256K1", 
			     new Long(0x0016L));

    // Curve keys are upper-case names, and lookup matches them with String.equals. So
    // getProtocolNumber("*", "Curve", "SECP256R1") returns 0x0017 (23), while "secp256r1" throws.
    this.protocolNumbers.put("*.Curve.SECP256R1", 
			     new Long(0x0017L));

    this.protocolNumbers.put("*.Curve.SECP384R1", 
			     new Long(0x0018L));

    this.protocolNumbers.put("*.Curve.SECP521R1", 
			     new Long(0x0019L));

    /* Handle point formats */
    this.protocolNumbers.put("*.PointFormat.UNCOMPRESSED",
			     new Long(0x0));

    // Point formats are their own type, so their small values may repeat numbers used by curves or
    // client certificate types without clashing. Keys only need to be unique as a whole
    // protocol.type.name string.
    this.protocolNumbers.put("*.PointFormat.ANSIX962_COMPRESSED_PRIME",
			     new Long(0x1));

    this.protocolNumbers.put("*.PointFormat.ANSIX962_COMPRESSED_CHAR2",
			     new Long(0x2));

    /* Handle the Client Authentication types */
    this.protocolNumbers.put("*.ClientAuth.RSA_SIGN", new Long(1L)); 
    // TLS11IANA.setSuite writes these same first four client certificate names with the same
    // values 1 to 4 under "*". Calling it on a table from this constructor therefore leaves them
    // unchanged and only adds its reserved names.
    this.protocolNumbers.put("*.ClientAuth.DSS_SIGN", new Long(2L)); 
    this.protocolNumbers.put("*.ClientAuth.RSA_FIXED_DH", new Long(3L)); 
    this.protocolNumbers.put("*.ClientAuth.DSS_FIXED_DH", new Long(4L)); 
    this.protocolNumbers.put("*.ClientAuth.ECDSA_SIGN", new Long(64L)); 
    this.protocolNumbers.put("*.ClientAuth.RSA_FIXED_ECDH", new Long(65L)); 
    this.protocolNumbers.put("*.ClientAuth.ECDSA_FIXED_ECDH", new Long(66L)); 
    // 0xFE is 254. The entries from ECDSA_SIGN down are not written by TLS11IANA.setSuite, so they
    // keep these values after it runs.
    this.protocolNumbers.put("*.ClientAuth.ECDSA_ECMQV", new Long(0xFEL)); 

    /* TLS v1.2 starts here */
    this.protocolNumbers.put("*.HashAlgorithm.NONE", new Long(0L));
    // HashAlgorithm and SignatureAlgorithm are separate types, so NONE and ANONYMOUS can both be 0
    // and are told apart only by the type part of the key.
    this.protocolNumbers.put("*.HashAlgorithm.MD5", new Long(1L));
    this.protocolNumbers.put("*.HashAlgorithm.SHA1", new Long(2L));
    this.protocolNumbers.put("*.HashAlgorithm.SHA224", new Long(3L));
    this.protocolNumbers.put("*.HashAlgorithm.SHA256", new Long(4L));
    this.protocolNumbers.put("*.HashAlgorithm.SHA384", new Long(5L));
    this.protocolNumbers.put("*.HashAlgorithm.SHA512", new Long(6L));
    this.protocolNumbers.put("*.SignatureAlgorithm.ANONYMOUS", new Long(0L));
    this.protocolNumbers.put("*.SignatureAlgorithm.RSA", new Long(1L));
    this.protocolNumbers.put("*.SignatureAlgorithm.DSA", new Long(2L));
    this.protocolNumbers.put("*.SignatureAlgorithm.ECDSA", new Long(3L));
    
    /**
     * Handle Max Fragment Lengths
     */
    this.protocolNumbers.put("*.MaxFragmentLength.512",
			     new Long(0x1L));
    
    // For MaxFragmentLength the key is the fragment size in bytes and the value is the code. For
    // example, getProtocolNumber("TLS1", "MaxFragmentLength", "2048") returns 3, and a size not
    // listed here, such as "8192", throws.
    this.protocolNumbers.put("*.MaxFragmentLength.1024",
			     new Long(0x2L));

    this.protocolNumbers.put("*.MaxFragmentLength.2048",
			     new Long(0x3L));

    this.protocolNumbers.put("*.MaxFragmentLength.4096",
			     new Long(0x4L));


    /* TLS extension types */

    this.protocolNumbers.put("TLS12.TLSExt.SignatureHashAlgorithms", new Long(0x0DL));
    
    // Extension types are registered only under the literal protocols TLS1 and TLS12, with no "*"
    // default, so there is no fallback between them. ("TLS1", "TLSExt", "SignatureHashAlgorithms")
    // misses both the "TLS1." and "*." keys and throws, and ("TLS11", "TLSExt",
    // "MaxFragmentLength") throws too.
    this.protocolNumbers.put("TLS1.TLSExt.ServerNameIndication", new Long(0L));
    this.protocolNumbers.put("TLS1.TLSExt.MaxFragmentLength", new Long(1L));
    this.protocolNumbers.put("TLS1.TLSExt.ClientCertificateURL", new Long(2L));
    this.protocolNumbers.put("TLS1.TLSExt.TrustedCaKeys", new Long(3L));
    this.protocolNumbers.put("TLS1.TLSExt.TruncatedHmac", new Long(4L));
    this.protocolNumbers.put("TLS1.TLSExt.StatusRequest", new Long(5L));
    this.protocolNumbers.put("TLS1.TLSExt.EllipticCurves", new Long(10L));
    this.protocolNumbers.put("TLS1.TLSExt.ECPointFormats", new Long(11L));
    this.protocolNumbers.put("TLS1.TLSExt.StatusRequestV2", new Long(17L));
    // 65281 is 0xFF01 in hexadecimal.
    this.protocolNumbers.put("TLS1.TLSExt.RenegotiationIndication", new Long(65281L));
    
  }
  
  /**
   * Copies the mappings into a new HashMap, so later set or remove calls on either table do not
   * affect the other. The Long values are shared but immutable. A null argument fails with
   * NullPointerException when its field is read.
   */
  public ProtocolNumbers (ProtocolNumbers pns) {
    this.protocolNumbers = new HashMap(pns.protocolNumbers);
  }

  /**
   * Resolves a name in two steps: first the exact key protocol.type.key, then the same type and
   * key under "*". A hit at either step returns the stored long. If both miss, it throws
   * IllegalArgumentException rather than returning a sentinel, so callers must catch it or ask
   * only for known names.
   */
  public long getProtocolNumber(String protocol, String type, String key) {
    // Concatenation turns a null argument into the text "null", so a null protocol still reaches
    // the "*" fallback. For example, (null, "Curve", "SECP256R1") tries "null.Curve.SECP256R1",
    // misses, and returns 0x0017 (23).
    String protocolEntry=new String(protocol+"."+type+"."+key);
    // The exact entry is checked first so that a value set for one protocol shadows the "*"
    // default. With protocol "*", both steps test the same key.
    if(this.protocolNumbers.containsKey(protocolEntry))        {
      return ((Long)this.protocolNumbers.get(protocolEntry)).longValue();
    } else if(this.protocolNumbers.containsKey(new String("*."+type+"."+key))){
        return ((Long)this.protocolNumbers.get(new String("*."+type+"."+key))).longValue();
    }
    // The message names only the exact key that was tried, not the "*" fallback key.
    throw new IllegalArgumentException("Cannot find protocol number for : "+protocolEntry);
  }
  /**
   * Adds or replaces one exact key. With protocol "*" it changes the default seen by every
   * protocol that lacks its own entry; with a named protocol it overrides the default for that
   * protocol only.
   */
  public void setProtocolNumber(String protocol, String type, String key,long number){
    // The number is stored as given; no range check is made against the width of the message
    // field.
    this.protocolNumbers.put(new String(protocol+"."+type+"."+key),new Long(number));
  }
  public void removeProtocolNumber(String protocol, String type, String key){
    // Removes only the exact key and does nothing if it is absent. Removing a protocol-specific
    // entry exposes the "*" default again, while removing a "*" entry makes lookups throw for
    // protocols without their own entry.
    this.protocolNumbers.remove(new String(protocol+"."+type+"."+key));
  }

}
