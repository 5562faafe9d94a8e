package com.zalmerix.tls.ciphersuite;

import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.TLSKeyAgreement;
import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.SignatureSpiBase;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/** Keeps track of all cipher suites that are supported either by
 * the default providers or by the user's substituted providers.
 */
public final class CipherSuiteRegistry implements AlgorithmConstants, CipherSuites {    
    
    private static final Boolean TRUE_VALUE = new Boolean(true);
    
    /** Flag indicating whether the ECDSA signature algorithm was found at startup. */
    private static boolean ecdsaSupported;

    /** Flag indicating whether the SHA-1/DSA signature algorithm was found at startup. */
    private static boolean sha1DsaSupported;
    
    /** Flag indicating whether an RSA signature algorithm was found at startup. */
    private static boolean rsaSignatureSupported; 
    
    /** Flag indicating whether a Diffie-Hellman key agreement algorithm was found at startup. */    
    private static boolean dheSupported;
    
    /** Flag indicating whether an EC Diffie-Hellman key agreement algorithm was found at startup. */    
    private static boolean ecdhSupported;

    /** Flag indicating whether triple DES was found at startup. */    
    private static boolean desedeSupported;

    /** Flag indicating whether RSA public key encryption was found at startup. */    
    private static boolean rsaCipherSupported;
    
    /** Flag indicating whether DES was found at startup. */            
    private static boolean desSupported;
    
    /** Flag indicating whether RC4 was found at startup. */    
    private static boolean rc4Supported;   

    /** Flag indicating whether AES was found at startup. */    
    private static boolean aesSupported;   

    /** Never set; only cleared on reset. */    
    private static boolean reservedFlag;

    /** Never set; only cleared on reset. */        
    private static boolean spareFlag;
    
    private static CipherSuite[] supportedSuites;

    static {
        reset();
    }


    /** Returns a list of suites that are supported.
     * <p>
     * The list returned consists of all the suites where all the necessary
     * algorithms could be found at startup.
     * @return An array of suites that are supported.
     */
    public synchronized static String[] getSuiteNames() {            
        String[] names = new String[supportedSuites.length];
        for(int ii=0, iiEnd=names.length; ii<iiEnd; ii++) {
            names[ii] = supportedSuites[ii].getName();
        }
        return names;
    }

    public synchronized static CipherSuite[] getSuites() {
        return supportedSuites;
        
    }
    
    public synchronized static CipherSuite getSuiteById(int id) throws NoSuchAlgorithmException {

        for(int ii=0, iiEnd=supportedSuites.length; ii<iiEnd; ii++) {
            
            CipherSuite suite = supportedSuites[ii];

        
            if(id == supportedSuites[ii].getId()){
                return supportedSuites[ii];
            }
        }

        throw new NoSuchAlgorithmException();

    }
    
    /** Indicates whether a cipher suite is supported either via the default
     * providers or via custom providers loaded by the user application.
     * @param suiteName Name of the cipher suite being queried.
     * @return Returns true if the suite is supported, false otherwise.
     */
    public synchronized static boolean isSupported(String suiteName) {
        try {
            CipherSuite suite = getSuiteByName(suiteName);          
        }
        catch(NoSuchAlgorithmException kinmp){
            return false;
        }
        return true;        
    }

    public synchronized static CipherSuite getSuiteByName(String suiteName) throws NoSuchAlgorithmException {

        for(int ii=0, iiEnd=supportedSuites.length; ii<iiEnd; ii++) {
            CipherSuite suite = supportedSuites[ii];
            if(suite.getName().equals(suiteName)){
                return supportedSuites[ii];
            }
        }

        throw new NoSuchAlgorithmException();

    }


    /** Reads a cipher suite from an input stream for the given
     * negotiated protocol version.
     * @param is The input stream from which to read the cipher suite.
     * @param pv The negotiated protocol version.
     * @return The CipherSuite read.
     * @throws IOException If reading from the stream fails.
     * @throws NoSuchAlgorithmException If the suite read is not supported.
     */
    public synchronized static CipherSuite readSuite(InputStream is,
                                                     ProtocolVersion pv) 
    throws IOException, NoSuchAlgorithmException {
        
        int id;
     
        if(pv.equals(ProtocolVersions.SSL2)){
            
            // SSLv2 suite IDs are three bytes long
            id = (is.read() << 16) | (is.read() << 8) | is.read();
            
        }
        else {
          
            id = (is.read() << 8) | is.read();
            
        }

        return getSuiteById(id);
    }

    /** Forces the provider registry to be reloaded.
     * This affects any SSLSockets that are created either before and/or
     * after this method is executed.
     */
    public synchronized static void reset() {       
        
        ecdsaSupported = false;
        rsaSignatureSupported = false;
        sha1DsaSupported = false;
        dheSupported = false;
        ecdhSupported = false;
        rsaCipherSupported = false;
        desSupported = false;    
        desedeSupported = false;
        rc4Supported = false;
        reservedFlag = false;
        spareFlag = false;
        aesSupported = false;        
        probeProviders();
        buildSuiteList();
    }

    /** Determines whether the given signature type is supported via either
     * the default provider or via any custom providers.
     * @param type Signature algorithm name: SHA1withDSA, ECDSA or RSA_SIGNATURE.
     * @return Returns true if the signature algorithm is supported, false otherwise.
     */
    public synchronized static boolean isSignatureSupported(String type) {

        if(type.equals(SHA1_WITH_DSA_NAME)){
            return sha1DsaSupported;
        } else if(type.equals(ECDSA_NAME)){
            return ecdsaSupported;
        } else if(type.equals(RSA_SIGNATURE_NAME)){
            return rsaSignatureSupported;
        }
        return false;
        
    }        

    private synchronized static void probeProviders() {

        // nothing is marked as supported unless these basic algorithms are present

        try {
            HashEngine.getInstance(SHA_NAME);
            HashEngine.getInstance(MD5_NAME);        
            MacEngine.getInstance(HMAC_SHA1_NAME);
            MacEngine.getInstance(HMAC_MD5_NAME);         
        }
        catch(NoSuchAlgorithmException kinmpe){            
            return;
        }

        // --------------------------------------------------
        // check for the existence of algorithms
        // --------------------------------------------------                    
        
        try {
            SignatureSpiBase.getInstance(ECDSA_NAME);
            ecdsaSupported = true;
        }
        catch(NoSuchAlgorithmException kinmpe){
           
        }
               
        try {
            SignatureSpiBase.getInstance(SHA1_WITH_DSA_NAME);
            sha1DsaSupported = true;            
        }
        catch(NoSuchAlgorithmException kinmpe){
            
        }
            
        try {            
            SignatureSpiBase.getInstance(MD2_WITH_RSA_NAME);
            SignatureSpiBase.getInstance(MD5_WITH_RSA_NAME);
            SignatureSpiBase.getInstance(SHA1_WITH_RSA_NAME);
            rsaSignatureSupported = true;
        }
        catch(NoSuchAlgorithmException kinmpe){
        
        }
                    
        try {
            TLSKeyAgreement.getInstance(DH_NAME);
            dheSupported = true;            
        }
        catch(NoSuchAlgorithmException kinmpe){           

        }

        try {
            TLSKeyAgreement.getInstance(ECDH_NAME);
            ecdhSupported = true;            
        }
        catch(NoSuchAlgorithmException kinmpe){
           
        }
        
        try {
            CipherBase.getInstance(DESEDE_NAME);
            desedeSupported = true;              
        }
        catch(NoSuchAlgorithmException kinmpe){   
            
        }

        try {
            CipherBase.getInstance(DES_NAME);
            desSupported = true;            
        }
        catch(NoSuchAlgorithmException kinmpe){

        }
        
        try {
            CipherBase.getInstance(AES_NAME);
            aesSupported = true;            
        }
        catch(NoSuchAlgorithmException kinmpe){

        }
        
        try {
            CipherBase.getInstance(RC4_NAME);
            rc4Supported = true;            
        }
        catch(NoSuchAlgorithmException kinmpe){
           
        }
       
        try {
            CipherBase.getInstance(RSA_PKCS1_NAME);
            CipherBase.getInstance(RSA_NOPADDING_NAME);
            rsaCipherSupported = true;        
        }
        catch(NoSuchAlgorithmException kinmpe){

        }

        // --------------------------------------------------
        // end of algorithm check    
        // --------------------------------------------------        

    }

    private synchronized static void buildSuiteList() { 
        
        Vector vector = new Vector();
        
         if(rc4Supported) {            
        
        if(rc4Supported && rsaCipherSupported){
            vector.addElement(RSA_RC4_128_MD5);
            vector.addElement(RSA_RC4_128_SHA);
        }
        if(rc4Supported && dheSupported && sha1DsaSupported){
            vector.addElement(DHE_DSS_RC4_128_SHA);
        }
        if(rc4Supported && ecdhSupported && ecdsaSupported){
            vector.addElement(ECDH_ECDSA_RC4_128_SHA);
        }
        if(rc4Supported && ecdhSupported && rsaSignatureSupported){
            vector.addElement(ECDH_RSA_RC4_128_SHA);
        }
         }

       if(aesSupported) {
        if(rsaCipherSupported){
        vector.addElement(RSA_AES_128_CBC_SHA);
        vector.addElement(RSA_AES_256_CBC_SHA);
        }
         if(ecdhSupported && ecdsaSupported) {
             vector.addElement(ECDH_ECDSA_AES_128_CBC_SHA);
             vector.addElement(ECDH_ECDSA_AES_256_CBC_SHA);
         }
       }
        
        if(desedeSupported) {        

        if(desedeSupported && rsaCipherSupported){
            vector.addElement(RSA_3DES_EDE_CBC_SHA);
        }
        if(desedeSupported && dheSupported && sha1DsaSupported){
            vector.addElement(DHE_DSS_3DES_EDE_CBC_SHA);
        }
        if(desedeSupported && dheSupported && rsaSignatureSupported){
            vector.addElement(DHE_RSA_3DES_EDE_CBC_SHA);
        }
         if(desedeSupported && ecdhSupported && ecdsaSupported){
            vector.addElement(ECDH_ECDSA_3DES_EDE_CBC_SHA);
         }
        if(desedeSupported && ecdhSupported && rsaSignatureSupported){
            vector.addElement(ECDH_RSA_3DES_EDE_CBC_SHA);
        }
         }

        if(desSupported) {
        if(desSupported && rsaCipherSupported){
            vector.addElement(RSA_DES_CBC_SHA);
            
        }
        if(desSupported && dheSupported && sha1DsaSupported){
            vector.addElement(DHE_DSS_DES_CBC_SHA);
        }
        if(desSupported && dheSupported && rsaSignatureSupported){
            vector.addElement(DHE_RSA_DES_CBC_SHA);
        }
        if(desSupported && ecdhSupported && ecdsaSupported){
            vector.addElement(ECDH_ECDSA_DES_CBC_SHA);
        }
        
        if(desSupported && ecdhSupported && rsaSignatureSupported){
            vector.addElement(ECDH_RSA_DES_CBC_SHA);
        }
        }

        // export suites
        if(rc4Supported && rsaCipherSupported && rsaSignatureSupported){
            vector.addElement(RSA_EXPORT1024_RC4_56_SHA);
        }
         if(rc4Supported && dheSupported && sha1DsaSupported){
            vector.addElement(DHE_DSS_EXPORT1024_RC4_56_SHA);
         }

        if(desSupported && rsaCipherSupported && rsaSignatureSupported){
            vector.addElement(RSA_EXPORT1024_DES_CBC_SHA);
            
        }
        if(desSupported && dheSupported && sha1DsaSupported){
            vector.addElement(DHE_DSS_EXPORT1024_DES_CBC_SHA);            
        }

        if(rc4Supported && rsaCipherSupported && rsaSignatureSupported){
            vector.addElement(RSA_EXPORT_RC4_40_MD5);
        }
        if(desSupported && dheSupported && sha1DsaSupported){
            vector.addElement(DHE_DSS_Export_DES40_CBC_SHA);
            
        }
        if(desSupported && dheSupported && rsaSignatureSupported){
            vector.addElement(DHE_RSA_Export_DES40_CBC_SHA);            
        }

        if(desSupported && rsaCipherSupported && rsaSignatureSupported){
            vector.addElement(RSA_EXPORT_DES40_CBC_SHA);
        }
        
// NULL CIPHER SUITES

         if(rsaCipherSupported){
        vector.addElement(RSA_NULL_MD5);
        vector.addElement(RSA_NULL_SHA);
         }

        if(ecdhSupported && ecdsaSupported){
        vector.addElement(ECDH_ECDSA_NULL_SHA);
        }



// ANONYMOUS CIPHERS

        if(dheSupported){
            
            if(desedeSupported){
             vector.addElement(DH_ANON_3DES_EDE_CBC_SHA);
            }
            if(rc4Supported){
               vector.addElement(DH_ANON_RC4_128_MD5);
            }
            if(desSupported){
              vector.addElement(DH_ANON_DES_CBC_SHA);
            }
        }

        // anonymous export suites
        if(dheSupported){
            if(rc4Supported){
                vector.addElement(DH_ANON_EXPORT_RC4_40_MD5);
            }
            if(desSupported){
                vector.addElement(DH_ANON_EXPORT_DES40_CBC_SHA);
            }
        }

        supportedSuites = new CipherSuite[vector.size()];

        vector.copyInto(supportedSuites);

    }

}
