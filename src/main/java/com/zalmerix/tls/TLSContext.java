/*
 * Forwards almost all configuration, with little logic of its own, to the TLSSystem held in
 * system, or to static TLSSystem members whose settings are shared by every context in the JVM,
 * even when reached through an instance method. Methods that change local key material reset the
 * cipher suite support computed from it. Connections are made by getClientConnection and
 * getServerConnection, which adapt plain streams into InputSSLIO/OutputSSLIO and hand them to
 * system.createClient or system.createServer. The static PRF helper uses no context state at all.
 */
package com.zalmerix.tls;

import com.zalmerix.io.InputSSLIO;
import com.zalmerix.io.InputSSLIOStream;
import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.io.OutputSSLIOStream;
import com.zalmerix.net.ssl.TrustManager;
import com.zalmerix.tls.cert.BasicConstraintsPolicy;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.ciphersuite.SecurityParameters;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.psk.PSKManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public final class TLSContext implements TLSRenegotiationPolicyConstants {

    /**
     * Stored on this context's own TLSSystem; getPSKManager reads it back from the same object.
     */
    public void setPSKManager(PSKManager pman) {
        system.setPSKManager(pman);
    }

    public PSKManager getPSKManager() {
        return system.getPSKManager();
    }

    /**
     * Built once with the context and never reassigned in this class; every per-context setting
     * below lands in this object.
     */
    protected TLSSystem system = new TLSSystem();

    public void setHelloProtocol(String helloProtocol)
            throws IllegalArgumentException {
        system.setHelloProtocol(helloProtocol);
    }

    public ExportKeyManager getExportKeyManager() {
        // Export key manager, basic constraints policy and trust manager all live on the
        // certificate support object that system.getCertificateSupport() returns.
        return system.getCertificateSupport().getExportKeyManager();
    }

    public void setExportKeyManager(ExportKeyManager manager) {
        system.getCertificateSupport().setExportKeyManager(manager);
    }

    public BasicConstraintsPolicy getBasicConstraintsPolicy() {
        return system.getCertificateSupport().getBasicConstraintsPolicy();
    }

    public void setBasicConstraintsPolicy(BasicConstraintsPolicy policy) {
        system.getCertificateSupport().setBasicConstraintsPolicy(policy);
    }

    public void setTrustManager(TrustManager tm) {
        system.getCertificateSupport().setTrustManager(tm);
    }

    /**
     * Sets the trust manager and then the callback reference on the same certificate support
     * object; the one-argument overload does not call setCertificateCallbackRef.
     */
    public void setTrustManager(TrustManager tm, Object ref) {
        system.getCertificateSupport().setTrustManager(tm);
        system.getCertificateSupport().setCertificateCallbackRef(ref);
    }

    public void disableDefaultTrustedCertificates() {
        system.disableDefaultTrustedCertificates();
    }

    public void addRSAExportKey(KeyPair kp)
            throws InvalidKeyException, NoSuchAlgorithmException {
        system.getCertificateSupport().addRSAExportKey(kp);
        // addRSAExportKey, both addAuthChain overloads, removeAuthChain, loadLocalIdentity and
        // loadPSKIdentity each follow their change with this reset; setKeyManager,
        // setExportKeyManager and the trusted-certificate methods do not.
        system.resetCipherSuiteSupport();
    }

    public KeyPair generateRSAExportKey(int size, SecureRandom sr)
            throws NoSuchAlgorithmException {
        return system.getCertificateSupport().generateRSAExportKey(size, sr);
    }

    public void addAuthChain(X509Certificate[] chain, byte[] privatekey) {
        system.addAuthChain(chain, privatekey);
        system.resetCipherSuiteSupport();
    }

    public void addAuthChain(X509Certificate[] chain, PrivateKey privatekey) {
        // This overload uses the three-argument system.addAuthChain with null as the last
        // argument, while the byte[] overload uses the two-argument form.
        system.addAuthChain(chain, privatekey, null);
        system.resetCipherSuiteSupport();
    }

    public void removeAuthChain(X509Certificate x509) {
        system.removeAuthChain(x509);
        system.resetCipherSuiteSupport();
    }

    public void addTrustedCertificate(X509Certificate trustedcert)
            throws CertificateException {
        system.addTrustedCertificate(trustedcert);
    }


    public void loadLocalIdentity(
            InputStream keystore, char[] passcode)
            throws KeyManagementException {
        system.loadLocalIdentity(keystore, passcode);
        system.resetCipherSuiteSupport();
    }

    public final void loadPSKIdentity(InputStream io)
            throws KeyManagementException {
        system.loadPSKIdentity(io);
        system.resetCipherSuiteSupport();
    }

    public void loadTrustedCertificates(InputStream cacerts)
            throws KeyManagementException {
        system.loadTrustedCertificates(cacerts);
    }

    public void setRNG(SecureRandom random) {
        // Static on TLSSystem, so the generator is replaced for all contexts, not only this one.
        TLSSystem.setRandomNumberGenerator(random);
    }

    public TLSSessionDB getSessionDB() {
        return system.getSessionDB();
    }

    public void setSessionDB(TLSSessionDB sdb) {
        system.setSessionDB(sdb);
    }

    public void setIsExportedLimited(boolean b) {
        system.setIsExportedLimited(b);
    }

    public void setIsStrongCipherSuiteLimited(boolean b) {
        system.setIsStrongCipherSuiteLimited(b);
    }

    public void setServerGatedCryptoEnabled(boolean flag) {
        system.setServerGatedCryptoEnabled(flag);
    }

    public void setCheckSGCPublicKey(boolean b) {
        system.setCheckSGCPublicKey(b);
    }


    public String getHelloProtocol() {
        return system.getHelloProtocol();
    }


    public X509KeyManager getX509KeyManager() {
        return (X509KeyManager) system.getX509KeyManager();
    }

    public X509TrustManager getX509TrustManager() {
        return (X509TrustManager) system.getX509TrustManager();
    }

    public X509Certificate[] getAuthChain(String certificateType,
                                          int providerID) {
        return system.getAuthChain(certificateType, providerID);
    }

    public void setX509BasicConstraintBug(boolean b) {
        // Static flag, shared by all contexts; the getter below reads the same global value.
        TLSSystem.setX509BasicConstraintBug(b);
    }

    public boolean getX509BasicConstraintBug() {
        return TLSSystem.getX509BasicConstraintBug();
    }

    public String[] getSupportedCipherSuites() {
        // Static list from TLSSystem, identical for every context regardless of its enabled suites
        // or key material.
        return TLSSystem.getSupportedCipherSuites();
    }

    public void setEnabledCipherSuites(String[] suites) {
        system.setEnabledCipherSuites(suites);
    }

    public String[] getEnabledCipherSuites() {
        // When client authentication is required, the authenticated subset is returned instead;
        // getClientEnabledCipherSuites skips this check and always returns the plain enabled list.
        if (system.getNeedClientAuth())
            return system.getAuthenticatedEnabledCipherSuites();
        return system.getEnabledCipherSuites();
    }


    public String[] getClientEnabledCipherSuites() {
        return system.getEnabledCipherSuites();
    }


    public TLSConnection getClientConnection(InputStream is,
                                             OutputStream os,
                                             Serializable peerID) {
        // Wraps the java.io streams in SSLIO adapters and calls the SSLIO overload, so both client
        // paths end at system.createClient.
        return getClientConnection(new InputSSLIOStream(is),
                new OutputSSLIOStream(os), peerID);
    }

    public TLSConnection getClientConnection(InputSSLIO is,
                                             OutputSSLIO os,
                                             Serializable peerID) {
        // Each call asks this context's system for a new client connection; peerID is passed
        // through unchanged.
        return system.createClient(is, os, peerID);
    }

    public TLSConnection getServerConnection(InputStream is,
                                             OutputStream os,
                                             Serializable peerID) {
        // Same stream wrapping as the client variant, ending at system.createServer.
        return getServerConnection(new InputSSLIOStream(is),
                new OutputSSLIOStream(os), peerID);
    }

    public TLSConnection getServerConnection(InputSSLIO is,
                                             OutputSSLIO os,
                                             Serializable peerID) {
        return system.createServer(is, os, peerID);
    }

    /**
     * TLS PRF TLSContext accessor method
     */
    public static byte[] PRF(byte secret[], byte label[], byte seed[],
                             int output_len) throws NoSuchAlgorithmException {
        // Fresh HmacMD5 and HmacSHA1 MAC objects are created from the provider manager on every
        // call and both are handed to SecurityParameters.TLS_PRF along with secret, label, seed
        // and the wanted output length.
        Mac hmac_md5 = (Mac) TLSSystem.getProviderManager().createObject
                ("TLS", "MAC", "HmacMD5", 0);
        Mac hmac_sha = (Mac) TLSSystem.getProviderManager().createObject
                ("TLS", "MAC", "HmacSHA1", 0);
        return SecurityParameters
                .TLS_PRF(secret, label, seed, output_len, hmac_md5, hmac_sha);
    }

    public void setWriteFragmentLength(int currentFragmentLength) {
        system.setWriteFragmentLength(currentFragmentLength);
    }

    public void setMaxFragmentLength(int maxFragmentLength) {
        system.setMaxFragmentLength(maxFragmentLength);
    }

    public void setTruncatedHmac(boolean truncatedHmac) {
        system.setTruncatedHmac(truncatedHmac);
    }

    public void setStatusRequest(boolean value) {
        system.setStatusRequest(value);
    }

    public boolean getStatusRequest() {
        return system.getStatusRequest();
    }

    public void setStatusRequestV2(boolean value) {
        system.setStatusRequestV2(value);
    }

    public boolean getStatusRequestV2() {
        return system.getStatusRequestV2();
    }

    public void setAllowMFLNegotiation(boolean enable) {
        system.setAllowMFLNegotiation(enable);
    }
    
    /**
     * Synchronized on TLSContext.class around a static TLSSystem setting, so the limit applies to
     * all contexts at once.
     */
    public synchronized static void setMaxHandshakeMessageLength
            (int maxHandshakeMessageLength) throws IllegalArgumentException {
        TLSSystem.setMaxHandshakeMessageLength(maxHandshakeMessageLength);
    }
    
    public synchronized static int getMaxHandshakeMessageLength() {
        return TLSSystem.getMaxHandshakeMessageLength();
    }

    public void installMobileTrustCertificates() {
        // Counterpart of disableDefaultTrustedCertificates; both act on this context's system
        // only.
        system.installDefaultTrustedCertificates();
    }

    public void setAcceptEmptyCertRequest(boolean aecr) {
        // Static TLSSystem setting; changing it through any context changes it for all.
        TLSSystem.setAcceptEmptyCertRequest(aecr);
    }

    public boolean getAcceptEmptyCertRequest() {
        return TLSSystem.getAcceptEmptyCertRequest();
    }

    public void setSendEmptyCertRequest(boolean secr) {
        // Also static and global, like the accept flag above.
        TLSSystem.setSendEmptyCertRequest(secr);
    }

    public boolean getSendEmptyCertRequest() {
        return TLSSystem.getSendEmptyCertRequest();
    }

    public void setHandshakeRollBackBug(boolean b) {
        // Static and global, like the other flags read and written through TLSSystem class
        // methods.
        TLSSystem.setHandshakeRollBackBug(b);
    }

    public boolean getHandshakeRollBackBug() {
        return TLSSystem.getHandshakeRollBackBug();
    }

    public static String getLibVersion() {
        return TLSSystem.getLibVersion();
    }
    
    public void setDebugFlag(){
        system.setDebugFlag();
    }
    
    public static void
            enableFIPSMode() throws TLSFIPSException {
        // FIPS mode is switched on TLSSystem as a whole; enabling may fail with TLSFIPSException,
        // while disabling declares no checked exception.
        TLSSystem.enableFIPSMode();
    }
   
    public static void disableFIPSMode() {
        TLSSystem.disableFIPSMode();
    }

    public void setPointFormats(String[] pointFormats) throws TLSException{
        system.setPointFormats(pointFormats);
    }
    
    public void setServerNameIndication(String[] snis) throws TLSException{
        system.setServerNameIndication(snis);
    }
    
    public void setEllipticCurves(String[] curves) throws TLSException{
        system.setEllipticCurves(curves);
    }
    
    public void setContextPolicy(String[] policy) throws TLSException{
        system.setContextPolicy(policy);
    }
    
    public void setSignatureHashAlgorithms(String[] saha) throws IllegalArgumentException{
        system.setSignatureHashAlgorithms(saha);
    }
    
    public void setPSKParam(byte[] pskParam){
        system.setPSKParam(pskParam);
    }
    
    public void setSHA1inECDHKeyDerivation(boolean flag){
        system.setSHA1inECDHKeyDerivation(flag);
    }
    
     public boolean getSHA1inECDHKeyDerivation(){
        // Read from this context's system, the same object setSHA1inECDHKeyDerivation writes to.
        return system.getSHA1inECDHKeyDerivation();
    }
    
    public void setNeedClientAuth(boolean clientauth) throws TLSException {
        system.setNeedClientAuth(clientauth);
    }//setNeedClientAuth
    
    public void setClientAuthModes(String[] modes) throws TLSException {
        system.setClientAuthModes(modes);
    }
    
    public void setEccDraftCompatibility(int draft){
        system.setEccDraftCompatibility(draft);
    }
    
    public int getEccDraftCompatibility(){
      return system.getEccDraftCompatibility();
    }
    
    public void setKeyManager(GenericKeyManager km){
        system.setKeyManager(km);
    }
    
    public GenericKeyManager getKeyManager(){
        return system.getKeyManager();
    }
    
    public ProtocolNumbers getProtocolNumbers(){
        return system.getProtocolNumbers();
    }
    
    public void setProtocolNumbers(ProtocolNumbers pNames){
        // A null argument is ignored without error, leaving the current ProtocolNumbers on the
        // system in place.
        if(pNames != null)system.setProtocolNumbers(pNames);
    }
    
    public ExtendedTLSContext getExtendedTLSContext() {
        return system.getExtendedTLSContext();
    }
    
    public void setRenegotiationPolicy(int policy) throws IllegalArgumentException{
        // The int form may throw IllegalArgumentException, as declared; the TLSRenegotiationPolicy
        // form below declares nothing and passes the object straight through.
        system.setRenegotiationPolicy(policy);
    }
    
    public void setRenegotiationPolicy(TLSRenegotiationPolicy policy){
        system.setRenegotiationPolicy(policy);
    }
    
    public TLSRenegotiationPolicy getRenegotiationPolicy(){
        return system.getRenegotiationPolicy();
    }
    
     /**
     * Gets the OCSP Next Update tolerance value.
     *
     * @return Next Update Tolerance in seconds.
     *         May be set to zero to deactivate use of nextUpdate.
     */
    public static int getOcspNextUpdateTolerance() {
        // Static, so all contexts share one next-update tolerance.
        return TLSSystem.getOcspNextUpdateTolerance();
    }

    /**
     * Sets the OCSP Next Update tolerance value.
     *
     * @param tolerance Next Update Tolerance in seconds.
     */
    public static void setOcspNextUpdateTolerance(int tolerance) {
        TLSSystem.setOcspNextUpdateTolerance(tolerance);
    }

    /**
     * Getter. Connection to an OCSP responder fails if the system clock of
     * the responder is off from the local system clock by more than the
     * returned value, expressed in seconds.
     * Set to zero to deactivate system time verification.
     */
    public int getOcspResponderTimeTolerance() {
        // An instance method, but the value is static TLSSystem state shared by every context.
        return TLSSystem.getOcspResponderTimeTolerance();
    }

    /**
     * Setter. Controls the tolerance in the comparaison of the clock of
     * the responder (conveyed by the OCSP response) with the local clock.
     * The length of the tolerance is expressed in seconds.<br/>
     * Set to zero to deactivate system time verification.
     *
     * @param tolerance Responder Time Tolerance in seconds.
     */
    public void setOcspResponderTimeTolerance (int tolerance) {
         // Writes the shared static value that getOcspResponderTimeTolerance returns for every
         // context.
         TLSSystem.setOcspResponderTimeTolerance(tolerance);
    }

    /**
     * Getter. These settings are global to all trusted certificates.
     *
     * @return the OCSP Cache Lifetime (in seconds)
     */
    public int getOcspCacheLifetime() {
         // Unlike the two OCSP tolerances, the cache lifetime is kept on this context's own system
         // instance.
         return system.getOcspCacheLifetime();
    }

    /**
     * Setter. These settings are global to all trusted certificates.
     *
     * @param ocspCacheLifetime the OCSP Cache Lifetime (in seconds)
     */
    public void setOcspCacheLifetime(int ocspCacheLifetime) {
        system.setOcspCacheLifetime(ocspCacheLifetime);
    }
    
} // TLSContext
