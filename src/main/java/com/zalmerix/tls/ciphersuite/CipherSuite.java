package com.zalmerix.tls.ciphersuite;

import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;

import java.io.Serializable;

/** Representation of the cipher suite components.
 * Both engines use this class: the older one through the constructor with the key exchange id as
 * "blockLength", the current one through the descriptive getters (key agreement id, certificate
 * type, cipher algorithm and mode, MAC algorithm, protocols).
 */
public final class CipherSuite implements Serializable, Cloneable, AlgorithmConstants, Comparable {
    
    private String name;
    private int id;
    private boolean exportable;
    private String cipherName;
    private String macName;
    private int blockLength;
    private String keyExchange;
    private int macLength;
    private int keyLength;

    // the current engine's view of the suite
    private String cipherAlgorithm;
    private String mode;
    private String cipherAlgMode;
    private String macAlgorithm;
    private String[] protocols;

    /** Protocol sets of the suites. */
    static final String[] SSL2_ONLY = {"SSL2"};
    static final String[] SSL2_UP = {"SSL2", "SSL3", "TLS1", "TLS1.1", "TLS1.2"};
    static final String[] SSL2_EXPORT = {"SSL2", "SSL3", "TLS1"};
    static final String[] EXPORT = {"SSL3", "TLS1"};
    static final String[] SSL3_UP = {"SSL3", "TLS1", "TLS1.1", "TLS1.2"};
    static final String[] SSL3_TLS11 = {"SSL3", "TLS1", "TLS1.1"};
    static final String[] TLS_UP = {"TLS1", "TLS1.1", "TLS1.2"};
    static final String[] TLS_TLS11 = {"TLS1", "TLS1.1"};
    static final String[] TLS12 = {"TLS1.2"};

    /**
     * Creates a suite as the current engine describes it.
     *
     * @param description the standard name, also the key of its code in ProtocolNumbers
     * @param tag the standard 16-bit code
     * @param keyAgreement the key agreement id (1 DH_anon, 2 DHE_DSS, 3 DHE_DSS_EXPORT,
     *        4 DHE_DSS_EXPORT1024, 5 ECDH_ECDSA, 6 RSA, 7 RSA_EXPORT, 8 RSA_EXPORT1024, 9 DH_anon_EXPORT,
     *        10 DHE_RSA, 11 DHE_RSA_EXPORT, 12 ECDH_RSA, 13 ECMQV_ECDSA, 14 ECDHE_ECDSA, 15 ECDHE_RSA,
     *        16 ECDH_anon, 17 PSK, 18 DHE_PSK, 19 RSA_PSK)
     * @param certificateType the server key type: RSA, DSA, ECDSA, HYBRID, Anonymous or PSK
     * @param cipher the key algorithm: NULL, RC4, DES, DESede or AES
     * @param mode STREAM, CBC or GCM
     * @param keyLength the cipher key length in bytes
     * @param keyMaterialLength the secret part of the key taken from the key block
     * @param mac the hash: MD5, SHA1, SHA256 or SHA384
     * @param exportable whether the export key derivation applies
     * @param protocols the protocols the suite may be used with
     */
    CipherSuite(String description, int tag, int keyAgreement, String certificateType,
                String cipher, String mode, int keyLength, int keyMaterialLength, String mac,
                boolean exportable, String[] protocols) {
        this(description, keyAgreement, cipher, mac, certificateType, tag, keyMaterialLength,
             keyLength, exportable);
        this.cipherAlgorithm = cipher;
        this.mode = mode;
        this.cipherAlgMode = "AES".equals(cipher) ? cipher + mode : cipher;
        this.macAlgorithm = mac;
        this.protocols = protocols;
    }

    /** Creates a new instance of Suite */
    CipherSuite(String name, int blockLength, String cipherName, String macName, String keyExchange, int id, int macLength, int keyLength, boolean exportable) {
        this.name = name;
        this.blockLength = blockLength;
        this.cipherName = cipherName;
        this.macName = macName;
        this.keyExchange = keyExchange;
        this.id = id;
        this.macLength = macLength;
        this.keyLength = keyLength;
        this.exportable = exportable;
        this.cipherAlgorithm = NULL_CIPHER_NAME.equals(cipherName) ? "NULL" : cipherName;
        this.mode = RC4_NAME.equals(cipherName) || NULL_CIPHER_NAME.equals(cipherName) ? "STREAM" : "CBC";
        this.cipherAlgMode = AES_NAME.equals(cipherName) ? "AESCBC" : cipherAlgorithm;
        this.macAlgorithm = SHA_NAME.equals(macName) ? "SHA1" : macName;
        this.protocols = EXPORT; // the older engine's protocols (SSL3, TLS1)
    }

    /** Null Protocol - Cipher Suite */
    public CipherSuite() {
        this.name = "TLS_NULL_WITH_NULL_NULL";
        this.blockLength = 0;
        this.cipherName = NULL_CIPHER_NAME;
        this.macName = NULL_MAC_NAME;
        this.id = ID_NULL;
        this.exportable = true;
        this.keyExchange = "Anonymous";
        this.cipherAlgorithm = "NULL";
        this.mode = "STREAM";
        this.cipherAlgMode = "NULL";
        this.macAlgorithm = "NULL";
        this.protocols = SSL2_UP;
    }

    /** @return the standard name of the suite */
    public String getDescription() {
        return name;
    }

    /** @return the key agreement id (see the constructor) */
    public int getKeyAgreementAlgorithm() {
        return blockLength;
    }

    /** @return the server key type: RSA, DSA, ECDSA, HYBRID, Anonymous or PSK */
    public String getCertificateType() {
        return keyExchange;
    }

    /** @return the cipher key algorithm: NULL, RC4, DES, DESede or AES */
    public String getCipherAlgorithm() {
        return cipherAlgorithm;
    }

    /** @return STREAM, CBC or GCM */
    public String getMode() {
        return mode;
    }

    /** @return the cipher name the provider manager knows (RC4, DES, DESede, AESCBC, AESGCM, NULL) */
    public String getCipherAlgMode() {
        return cipherAlgMode;
    }

    /** @return the length in bytes of the cipher key in use */
    public int getCipherKeyLength() {
        return keyLength;
    }

    /** @return the length in bytes of the key material taken from the key block */
    public int getCipherKeyMaterialLength() {
        return macLength;
    }

    /** @return the hash of the MAC (and of the TLS 1.2 PRF): MD5, SHA1, SHA256 or SHA384 */
    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    /** @return the length of the Finished message's verify data */
    public int getVerifyDataLength() {
        return 12;
    }

    /** @return whether the server is not authenticated */
    public boolean isAnonymous() {
        return "Anonymous".equals(keyExchange);
    }

    /** @return the names of the protocols this suite may be used with */
    public String[] getSupportedProtocols() {
        return protocols.clone();
    }

    /**
     * @return whether the suite may be used with the protocol of the version
     */
    public boolean validProtocol(ProtocolVersion version) {
        for (int i = 0; i < protocols.length; i++) {
            if (protocols[i].equals(version.getDescription())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the code of the suite on the wire. The numbers object may assign another code (ECC
     * draft numbering); a suite it does not hold keeps its standard code.
     */
    public int getTag(ProtocolNumbers numbers) {
        try {
            return (int)numbers.getProtocolNumber("*", "Ciphersuite", name);
        } catch (IllegalArgumentException e) {
            return id;
        }
    }

    public int getKeyLength(){
        return keyLength;
    }

    public int getMacLength(){
        return macLength;
    }

    public String getName(){
        return name;
    }

    public int getId(){
        return id;
    }

    public boolean isExportable(){
        return exportable;
    }

    public String getCipherName(){
        return cipherName;
    }

    public String getMacName(){
        return macName;
    }

    public int getBlockLength(){
        return blockLength;
    }

    public String getKeyExchange(){
        return keyExchange;
    }

    public boolean equals(Object obj){
        
        if(obj instanceof CipherSuite){
            CipherSuite that = (CipherSuite)obj;
            return this.equals(that.name);
        }
        if(obj instanceof String){
            return this.name.equals(obj);
        }
        else {
            return false;
        }
    }
    
    public int hashCode(){
        return name.hashCode();
    }

    /**
     * Orders suites from the strongest to the weakest: export suites last, then by the length of
     * the secret key material, AEAD before CBC before stream ciphers, stronger MACs first, then
     * by name.
     */
    public int compareTo(Object obj){
        CipherSuite that = (CipherSuite)obj;
        if (this.exportable != that.exportable) {
            return this.exportable ? 1 : -1;
        }
        if (this.macLength != that.macLength) {
            return that.macLength - this.macLength;
        }
        int m = modeRank(that.mode) - modeRank(this.mode);
        if (m != 0) {
            return m;
        }
        m = macRank(that.macAlgorithm) - macRank(this.macAlgorithm);
        return (m != 0) ? m : this.name.compareTo(that.name);
    }

    private static int modeRank(String mode){
        return "GCM".equals(mode) ? 2 : "CBC".equals(mode) ? 1 : 0;
    }

    private static int macRank(String mac){
        return "SHA384".equals(mac) ? 3 : "SHA256".equals(mac) ? 2 : "SHA1".equals(mac) ? 1 : 0;
    }

    public String toString(){
        return name;
    }
}
