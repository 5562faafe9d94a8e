/*
 * Holds dotted-decimal object identifier strings as interface fields, which Java makes public,
 * static and final. Many are built by appending child arcs to a parent constant. Because every
 * operand is a constant string, each concatenation is folded at compile time, so classes that read
 * these fields carry the joined text and must be recompiled when a parent arc changes. Each string
 * has at least three arcs, a first arc of 0 to 2 and a second arc below 40, which
 * ObjectIdentifier.encodeDotted requires before it returns content octets instead of null.
 */
package com.zalmerix.security.asn1;

/**
 * This interface contains constants representing some important ASN.1 
 * object identifiers.
 *
 */
public interface ObjectIds {
    /**
     * The DSA algorithm and its key type OID.
     */
    public static final String DSA_ALGORITHM = "1.2.840.10040.4";
    /**
     * These children of DSA_ALGORITHM are written out in full rather than concatenated, so editing
     * DSA_ALGORITHM does not change them.
     */
    public static final String DSA_KEY = "1.2.840.10040.4.1";
    public static final String DSA_WITH_SHA1 = "1.2.840.10040.4.3";
    
    /**
     * The ANSI X9.62 algorithms and key types.
     */
    public static final String ANSI_X962 = "1.2.840.10045";
    public static final String ECDSA_WITH_SHA1 = "1.2.840.10045.4.1";
    public static final String EC_PUBLIC_KEY = "1.2.840.10045.2.1";
    
    /**
     * The SECG elliptic curve OIDs.
     */
    public static final String SECG_EC_GROUP = "1.3.132.2.0";
    public static final String SECG_CURVE = "1.3.132.0.1";
    
    /**
     * The OIW security algorithms.
     */
    public static final String OIW_SECSIG = "1.3.14.3.2.12";
    public static final String OIW_DSA_SHA = "1.3.14.3.2.13";
    
    /**
     * Standard X.500 attribute types (arc 4).
     */
    public static final String X500_ATTRIBUTE_ARC = "2.5.4";
    public static final String COMMON_NAME = X500_ATTRIBUTE_ARC + ".3";
    public static final String SURNAME = X500_ATTRIBUTE_ARC + ".4";
    public static final String COUNTRY_NAME = X500_ATTRIBUTE_ARC + ".6";
    public static final String LOCALITY_NAME = X500_ATTRIBUTE_ARC +".7";
    public static final String STATE_NAME = X500_ATTRIBUTE_ARC + ".8";
    public static final String ORGANIZATION_NAME = X500_ATTRIBUTE_ARC + ".10";
    public static final String ORG_UNIT_NAME = X500_ATTRIBUTE_ARC + ".11";
    /**
     * The 19200300 arc is above 2^21, so writeBase128 splits it into four 7-bit groups, the most
     * it takes before returning false.
     */
    public static final String USER_ID = "0.9.2342.19200300.100.1.1";
    
    
    public static final String X500_RSA = "2.5.8.1.1";
    
    /*
     * PKCS Root
     */
    
    public static final String PKCS_ROOT = "1.2.840.113549";
    
    /*
     * PKCS1 OIDs
     */
    public static final String PKCS1 = PKCS_ROOT + ".1";
    public static final String PKCS1_RSA = PKCS1 + ".1";
    /**
     * Resolves to PKCS_ROOT followed by ".1.1.1", because PKCS1 and PKCS1_RSA each add one ".1"
     * arc.
     */
    public static final String RSA_ENCRYPTION = PKCS1_RSA + ".1"; 
    public static final String MD2_WITH_RSA = PKCS1_RSA + ".2"; 
    public static final String MD5_WITH_RSA = PKCS1_RSA + ".4"; 
    public static final String SHA1_WITH_RSA = PKCS1_RSA + ".5";
   
    
    /*
     * PKCS5 OIDs
     */
    
    public static final String PKCS5 = PKCS_ROOT + ".1.5";
    /**
     * PKCS5, PKCS7 and PKCS9 append ".1.n" to PKCS_ROOT directly, which gives the same text as
     * PKCS1 + ".n" without depending on the PKCS1 field.
     */
    public static final String PBE_MD5_DES = PKCS5 + ".3";
    
    /*
     * PKCS7 OIDs
     */
    public static final String PKCS7 = PKCS_ROOT + ".1.7";
    /**
     * PKCS7_DATA resolves to "1.2.840.113549.1.7.1".
     */
    public static final String PKCS7_DATA = PKCS7 + ".1";
    public static final String PKCS7_SIGNED = PKCS7 + ".2";
    public static final String PKCS7_ENVELOPED = PKCS7 + ".3";
    public static final String PKCS7_SIGNED_ENVELOPED = PKCS7 + ".4";
    public static final String PKCS7_DIGESTED = PKCS7 + ".5";
    public static final String PKCS7_ENCRYPTED = PKCS7 + ".6";
    
    /*
     * PKCS9 OIDs
     */
    public static final String PKCS9 = PKCS_ROOT + ".1.9";
    public static final String PKCS9_EMAIL = PKCS9 + ".1";
    
    /**
     * The PKIX (public key infrastructure X.509) extensions and their 
     * interesting members.
     */
    public static final String PKIX = "1.3.6.1.5.5.7";
    /**
     * The KP_ constants below extend PKIX_KP by one arc, so each resolves to "1.3.6.1.5.5.7.3."
     * plus its last arc.
     */
    public static final String PKIX_PE = PKIX + ".1";
    public static final String PKIX_QT = PKIX + ".2";
    public static final String PKIX_KP = PKIX + ".3";

    public static final String X509_EXTENSION = "2.5.29";

    /* X.509 extensions. */
    public static final String SUBJECT_KEY_ID = X509_EXTENSION + ".14";
    /**
     * Every extension arc here is below 128, so each constant adds exactly one octet after the
     * encoded X509_EXTENSION prefix.
     */
    public static final String KEY_USAGE = X509_EXTENSION + ".15";
    public static final String PRIVATE_KEY_USAGE_PERIOD = X509_EXTENSION + ".16";
    public static final String SUBJECT_ALT_NAME = X509_EXTENSION + ".17";
    public static final String ISSUER_ALT_NAME = X509_EXTENSION + ".18";
    public static final String BASIC_CONSTRAINTS = X509_EXTENSION + ".19";
    public static final String NAME_CONSTRAINTS = X509_EXTENSION + ".30";
    public static final String CERTIFICATE_POLICIES = X509_EXTENSION + ".32";
    public static final String POLICY_MAPPINGS = X509_EXTENSION + ".33";
    public static final String AUTHORITY_KEY_ID = X509_EXTENSION + ".35";
    public static final String POLICY_CONSTRAINTS = X509_EXTENSION + ".36";
    public static final String EXT_KEY_USAGE = X509_EXTENSION + ".37";
    
    // PKIX Extended key usage purposes
    public static final String KP_SERVER_AUTH = PKIX_KP + ".1";
    public static final String KP_CLIENT_AUTH = PKIX_KP + ".2";
    public static final String KP_CODE_SIGNING = PKIX_KP + ".3";
    public static final String KP_EMAIL_PROTECTION = PKIX_KP + ".4";
    public static final String KP_IPSEC_END_SYSTEM = PKIX_KP + ".5";
    public static final String KP_IPSEC_TUNNEL = PKIX_KP + ".6";
    public static final String KP_IPSEC_USER = PKIX_KP + ".7";
    public static final String KP_TIME_STAMPING = PKIX_KP + ".8";

    // Microsoft extended key usage purposes
    public static final String MS_SERVER_GATED_CRYPTO = "1.3.6.1.4.1.311.10.3.3";
    
    // Netscape extended key usage purposes
    public static final String NETSCAPE_SERVER_GATED_CRYPTO = "2.16.840.1.113730.4.1";
}
