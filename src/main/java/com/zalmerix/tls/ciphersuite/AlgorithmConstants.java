package com.zalmerix.tls.ciphersuite;

/**
 * Fields of an interface are implicitly public, static and final. Each one here is a compile-time
 * constant, so classes that reference it copy its value in when they are compiled. Changing a
 * value therefore needs those classes to be recompiled too.
 */
public interface AlgorithmConstants {


    /** Enabled constant. */
    public static final boolean ENABLED = true;

    /** Disabled constant. */
    public static final boolean DISABLED = false;


///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////
    /// Cipher Names
    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////


    /** Algorithm name representing a cipher that does nothing. */
    public static final String NULL_CIPHER_NAME = "NullCipher";

    /** Standard algorithm name for the Data Encryption Standard (DES). */
    public static final String DES_NAME = "DES";

    /** Standard algorithm name for Triple DES. */
    public static final String DESEDE_NAME = "DESede";

    /** Standard algorithm name for the Advanced Encryption Standard (AES) algorithm. */
    public static final String AES_NAME = "AES";

    /** Standard algorithm name representing RC4. */
    public static final String RC4_NAME = "RC4";

    /** Transformation name for RSA encryption with PKCS#1 padding. */
    public static final String RSA_PKCS1_NAME = "RSA/ECB/PKCS1Padding";

    /** Transformation name for raw RSA without padding. */
    public static final String RSA_NOPADDING_NAME = "RSA/ECB/NoPadding";

// numeric IDs

   /** ID number of the null cipher suite. */
    public static final int ID_NULL = 0x000000;

    /**
     * IDs run in steps of one from ID_NULL (0) to ID_12 (0x0C), so no two constants share a value
     * and none equals ID_NULL. A new ID should keep to an unused value.
     */
    public static final int ID_1 = 0x000001;

    public static final int ID_2 = 0x000002;

    public static final int ID_3 = 0x000003;

    public static final int ID_4 = 0x000004;

    public static final int ID_5 = 0x000005;

    public static final int ID_6 = 0x000006;

    public static final int ID_7 = 0x000007;

    public static final int ID_8 = 0x000008;

    public static final int ID_9 = 0x000009;

    /**
     * Names count in decimal while values are written in hex, so ID_10 is 0x0A, ID_11 is 0x0B and
     * ID_12 is 0x0C.
     */
    public static final int ID_10 = 0x00000A;

    public static final int ID_11 = 0x00000B;

    public static final int ID_12 = 0x00000C;

///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////
    /// Key Exchange Algorithms
    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /** Standard algorithm name for Diffie-Hellman. */
    public static final String DH_NAME = "DiffieHellman";
    
    /** Standard algorithm name for Elliptic Curve Diffie-Hellman. */
    public static final String ECDH_NAME = "ECDH";

    /** Standard algorithm name for an anonymous key exchange. */
    public static final String ANONYMOUS_NAME = "Anonymous";

///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////
    /// Signature Algorithms
    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /** Standard algorithm name representing the RSA key type. */
    public static final String RSA_NAME = "RSA";
    
    /** Standard algorithm name for an Elliptic Curve crypto system. */
    public static final String EC_NAME = "EC";
    
    /** Standard algorithm name for the "raw" DSA signature algorithm. */
    public static final String RAW_DSA_NAME = "RawDSA";
    
    /** Standard algorithm name for the SHA-1/DSA signature algorithm. */
    public static final String SHA1_WITH_DSA_NAME = "SHA1withDSA";
    
    /** Standard algorithm name for the ECDSA signature algorithm. */
    public static final String ECDSA_NAME = "ECDSA";

    /** Algorithm name for an RSA signature algorithm. */
    public static final String RSA_SIGNATURE_NAME = "RSA_SIGNATURE";

    /** Standard algorithm name for the MD5/RSA signature algorithm. */
    public static final String MD5_WITH_RSA_NAME = "MD5withRSA";

    /** Standard algorithm name for the SHA-1/RSA signature algorithm. */
    public static final String SHA1_WITH_RSA_NAME = "SHA1withRSA";

    /** Standard algorithm name for the MD2/RSA signature algorithm. */
    public static final String MD2_WITH_RSA_NAME = "MD2withRSA";
    
    /** Name used for either SHA/DSA or MD5/SHA/RSA signature algorithms. */
    public static final String HYBRID_NAME = "HYBRID";
    
    
///////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////
    /// Mac Algorithms
    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /** Standard algorithm name for the Secure Hashing Algorithm (SHA). */
    public static final String SHA_NAME = "SHA";    
    
    /** Standard algorithm name for the MD5 hashing algorithm. */
    public static final String MD5_NAME = "MD5";

    /** Algorithm name used by cipher suite initializers when Macs are unsupported. */
    public static final String NULL_MAC_NAME = "NullMac";    
    
    /** Standard algorithm name for the Hmac/Sha1 combination. */
    public static final String HMAC_SHA1_NAME = "HmacSHA1";
    
    /** Standard algorithm name for the Hmac/Md5 combination. */
    public static final String HMAC_MD5_NAME = "HmacMD5";
    
    /** Algorithm name for a SSLv3 keyed hash algorithm using SHA. */
    public static final String SSL3_MAC_SHA_NAME = "SSL3MAC_SHA";

    
    /** Algorithm name for a SSLv3 keyed hash algorithm using MD5. */
    public static final String SSL3_MAC_MD5_NAME = "SSL3MAC_MD5";

    /** Algorithm name for a SSLv2 keyed hash algorithm using SHA. */
    public static final String SSL2_MAC_SHA_NAME = "SSL2MAC_SHA";

    /** Algorithm name for a SSLv2 keyed hash algorithm using MD5. */
    public static final String SSL2_MAC_MD5_NAME = "SSL2MAC_MD5";


}
