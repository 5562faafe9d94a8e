/*
 * Adapts a decoded X.509 certificate structure to the standard java.security.cert.X509Certificate
 * API. Each instance wraps one Certificate object, which the constructors fill from DER bytes or a
 * stream, and most getters read straight from it, turning dates, names, signature data and
 * extensions into the forms the JDK API expects. Signature checking builds a provider Signature
 * engine from the certificate's algorithm name and runs it over the to-be-signed bytes. The public
 * key is decoded lazily through a provider KeyFactory and a KeyCodec, then cached on the instance.
 * A static helper turns foreign X509Certificate arrays into this type.
 */
package com.zalmerix.security.cert.internal.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1Null;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.pkix.BasicConstraints;
import com.zalmerix.security.pkix.Certificate;
import com.zalmerix.security.pkix.ExtendedKeyUsage;
import com.zalmerix.security.pkix.Extension;
import com.zalmerix.security.pkix.Extensions;
import com.zalmerix.security.pkix.KeyUsage;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.util.SSLLog;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public final class X509V3CertImpl extends X509Certificate {

    /**
     * Indexes into the nine-entry array that getKeyUsage returns, in the standard key usage order
     * from digital signature to decipher only.
     */
    public static final int DIG_SIG=  0;
    public static final int NON_REP=  1;
    public static final int KEY_ENC=  2;
    public static final int DATA_ENC= 3;
    public static final int KEY_AGR=  4;
    public static final int KEY_CERT_SIGN= 5;
    public static final int CRL_SIGN=6;
    public static final int ENC_ONLY=7;
    public static final int DEC_ONLY=8;

    /**
     * Version numbers as getVersion reports them, one above the value stored in the certificate.
     */
    public static final int v1= 1;
    public static final int v2= 2;
    public static final int v3= 3;

    private Certificate cert = new Certificate();

    /**
     * Result of the first getPublicKey call; isCachedPublicKey records that the attempt was made,
     * even when it yielded null.
     */
    private PublicKey cachePublicKey = null;
    private boolean isCachedPublicKey = false;
    private boolean isKeyCompressed = false;
    /**
     * Created on the first getPublicKey call and reused after that.
     */
    private KeyFactory kf = null;

    /**
     * Decodes one certificate from the stream; a parse error is logged and rethrown as
     * CertificateParsingException with the same message.
     */
    public X509V3CertImpl( InputStream in ) throws CertificateParsingException {

        try {

            DERInputStream der = new DERInputStream(in);
            cert.decode(der);

        } catch ( ASN1ParsingException ape ) {

            SSLLog.log(3, this, ape);
            throw new CertificateParsingException(ape.getMessage());

        }

    }

    public X509V3CertImpl( byte[] encoded ) throws CertificateParsingException {

        try {

            cert.decode(encoded);

        } catch ( ASN1ParsingException ape ) {

            SSLLog.log(3, this, ape);
            throw new CertificateParsingException(ape.getMessage());

        }

    }

    /**
     * Shares the given Certificate object by reference, so later changes to it show through this
     * wrapper.
     */
    X509V3CertImpl( Certificate crt ) {

        cert = crt;

    }

    /**
     * Leaves the default, undecoded Certificate in place.
     */
    private X509V3CertImpl() {
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {

        checkValidity(new Date());

    }

    /**
     * Both bounds are inclusive, because before and after are strict comparisons: a date equal to
     * the start or expiration time passes.
     */
    public void checkValidity( Date date ) throws CertificateExpiredException, CertificateNotYetValidException {

        Date start = cert.getValidity().getStart().getTime();
        Date end = cert.getValidity().getExpiration().getTime();

        if (date.before(start)){

            throw new CertificateNotYetValidException(Resources.getMessage("30")+start.toString());

        }
        else if (date.after(end)){

            throw new CertificateExpiredException(Resources.getMessage("29")+end.toString());

        }

    }

    public Principal getIssuerDN() {

        return new PrincipalImpl(cert.getIssuer()) ;

    }

    public Date getNotAfter() {

        return cert.getValidity().getExpiration().getTime();

    }

    public Date getNotBefore() {

        return cert.getValidity().getStart().getTime();

    }

    public BigInteger getSerialNumber() {

        return cert.getSerialNumber();

    }

    public String getSigAlgName()  {

        return cert.getSignatureAlgorithm();

    }

    public String getSigAlgOID()  {

        return cert.getSignatureAlgOID();

    }

    /**
     * Returns null both when the algorithm has no parameters and when they are an explicit ASN.1
     * NULL, as RSA algorithm identifiers usually carry; otherwise returns their DER encoding.
     */
    public byte[] getSigAlgParams() {
        ASN1Type params=  cert.getSignatureAlgorithmId().getParameters();
        if (params instanceof ASN1Null || params== null) return null;
        return params.encode();
    }

    public byte[] getSignature() {

        return cert.getSignatureBytes();

    }

    public Principal getSubjectDN()  {

        return new PrincipalImpl(cert.getSubject()) ;

    }

    public byte[] getTBSCertificate() {

        return cert.getSignedData();

    }

    /**
     * X.509 stores the version zero-based, so a stored 2 is reported as 3.
     */
    public int getVersion() {

        return cert.getVersion()+1;

    }

    public byte[] getEncoded() throws CertificateEncodingException {

        return cert.encode();

    }

    public void verify( PublicKey key ) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {

        verify( key, getSigAlgName() );

    }

    public void verify( PublicKey key, String sigProvider) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {

        Signature verifier = null;
        boolean valid = false;
        byte[] sigBytes = null;

        // get string representation of algorithm
        sigProvider = getSigAlgName();
        // get signature
        sigBytes = getSignature();

        // Branch order matters because names are matched by substring: "SHA256withECDSA" also
        // contains "DSA", so ECDSA must be tested first. ECDSA and RSA names are passed through
        // whole, while every other DSA name maps to the generic "DSA" engine. A name matching no
        // branch leaves verifier null.
        if (sigProvider.equals("ECDSA") || sigProvider.indexOf("ECDSA") >= 0){

            verifier = (Signature)(TLSSystem.getProviderManager().createObject("TLS", "SIG", sigProvider, 0));

        }
        else if (sigProvider.equals("SHA/DSA") || sigProvider.equals("SHA-1/DSA") || sigProvider.indexOf("DSA") >= 0){

            verifier = (Signature)(TLSSystem.getProviderManager().createObject("TLS", "SIG", "DSA", 0));

        }
        else if (sigProvider.equals("MD5withRSA") || sigProvider.equals("SHA1withRSA") || sigProvider.equals("SHAwithRSA") || sigProvider.equals("MD2withRSA") || sigProvider.indexOf("RSA") >= 0){

            verifier = (Signature)(TLSSystem.getProviderManager().createObject("TLS", "SIG", sigProvider, 0));

        }

        if (verifier == null) {
            throw new NoSuchProviderException(Resources.getMessage("24") + sigProvider);
        }

        // The signature covers only the TBSCertificate bytes, not the whole encoding.
        verifier.initVerify( key );
        verifier.update( getTBSCertificate() );

        // A certificate without signature bytes is reported with the same missing-provider error
        // as an unknown algorithm.
        if ( ( verifier != null ) && ( sigBytes != null ) ) {
            valid = verifier.verify( sigBytes );
        }
        else throw new NoSuchProviderException(Resources.getMessage("24") + sigProvider);

        if (!valid) {
            throw new SignatureException(Resources.getMessage("60"));
        }

    }

    public String toString() {

        return cert.toString();

    }

    /**
     * Reads the first byte of the raw key bit string; 0x04 is the uncompressed elliptic-curve
     * point prefix, so any other leading byte counts as compressed. The key must not be empty.
     */
    public boolean isKeyCompressed() {

        byte[] raw_key = cert.getPublicKeyInfo().getKey();
        isKeyCompressed = (raw_key[0] != 0x4);
        return isKeyCompressed;

    }

    public String getAlgorithm() {

        return cert.getPublicKeyInfo().getAlgId().getAlgorithm();

    }

    public PublicKey getPublicKey() {

        if (!isCachedPublicKey){

            try {
                SubjectPublicKeyInfo key_info = cert.getPublicKeyInfo();
                byte[] key = key_info.encode();
                String alg = key_info.getAlgId().getAlgorithm();

                // The factory is looked up with the plain algorithm name before the EC rename
                // below; only the codec lookup uses the "ECDSA;" form with curve parameters.
                if (kf == null){

                    kf = (KeyFactory) TLSSystem.getProviderManager().createObject( "TLS" , "KF", alg, 0 );

                }

                if (alg != null && alg.startsWith("EC"))
                {
                    alg = "ECDSA;" + key_info.getAlgId().getStrParameters();
                }

                byte[] raw_key = key_info.getKey();
                isKeyCompressed = (raw_key[0] != 0x4);

                KeyCodec keyCodec = KeyCodecManager.getCodec(null, true, alg, 1, "X509", false);
                cachePublicKey = kf.createPublicKey( keyCodec.decode(key));
            }
            catch (IllegalArgumentException iae) {
                SSLLog.log(3, this, iae);
            }
            catch (NoSuchAlgorithmException nse) {
                SSLLog.log(3, this, nse);
            }
            // Set even after a logged failure, so a key that could not be decoded stays null on
            // every later call without a retry.
            isCachedPublicKey = true;
        }

        return (cachePublicKey);
    }

    public Certificate getCertificate(){
        return cert;
    }

    public Extensions getExtensions() {

        return cert.getExtensions();

    }

    /**
     * Follows the X509Certificate contract: -1 for a non-CA, a missing extension or a parse error,
     * Integer.MAX_VALUE for a CA with no path length limit, otherwise the limit itself.
     */
    public int getBasicConstraints() {

        try {

            Extensions exts = getExtensions();

            if (exts == null) return -1;

            BasicConstraints bc = exts.getBasicConstraints();

            if (bc == null) return -1;

            if (!bc.isCA()) return -1;

            else if (!bc.hasPathLen()) return Integer.MAX_VALUE;

            else return (bc.getPathLen());
        }

        catch (ASN1ParsingException ape){

            SSLLog.log(3, this, ape);
            return -1;

        }

    }

    /**
     * If the extension cannot be parsed, bits stays 0 and an all-false array is returned rather
     * than null.
     */
    public boolean[] getKeyUsage() {

        int bits = 0;

        try {

            Extensions exts = getExtensions();
            if (exts == null) return null;
            KeyUsage keyUsage = exts.getKeyUsage();
            if (keyUsage == null) return null;
            bits = keyUsage.getBits();

        }
        catch (ASN1ParsingException ape){

            SSLLog.log(3, this, ape);

        }

        final int len = 8; // bit zero is the most important
        boolean[] ku = new boolean[len+1];

        // Index 8 tests 0x800000 and each lower index tests the next higher bit, so ku[0] tests
        // 0x80000000 and ku[7] tests 0x1000000.
        int testBit = 0x800000;
        for (int i = len; i >= 0; i--) {
            ku[i] = (bits & testBit) != 0;
            testBit <<= 1;
        }

        return ku;

    }


    /**
     * Returns null instead of an empty set when there are no extensions or none is critical; each
     * call builds a new HashSet of dotted OID strings.
     */
    public Set getCriticalExtensionOIDs() {

        Extensions exts = getExtensions();

        if (exts == null) {
            return null;
        }

        Vector critExts = exts.getCriticalExtensionOIDs();

        if (critExts.size() == 0) {
            return null;
        }

        Set critOIDs = new HashSet();

        for (int i = 0; i< critExts.size(); i++ ){
            critOIDs.add(String.valueOf((ASN1OID)critExts.elementAt(i)));
        }

        return critOIDs;

    }

    /**
     * Same shape as the critical variant: null when empty, otherwise a new set of dotted OID
     * strings.
     */
    public Set getNonCriticalExtensionOIDs() {

        Extensions exts = getExtensions();

        if (exts == null) {
            return null;
        }

        Vector nonCritExts = exts.getNonCriticalExtensionOIDs();

        if (nonCritExts.size() == 0) {
            return null;
        }

        Set nonCritOIDs = new HashSet();

        for (int i = 0; i < nonCritExts.size(); i++){
            nonCritOIDs.add(String.valueOf((ASN1OID)nonCritExts.elementAt(i)));
        }

        return nonCritOIDs;

    }

    public byte[] getExtensionValue(String oid) {

        Extensions exts = getExtensions();

        if (exts != null) {

            Extension ext = exts.getExtension(oid);

            if (ext != null) {

                // Example: a 3-byte value gets the one-byte DER length 0x03 and comes back as the
                // 5 bytes 04 03 v0 v1 v2.
                byte[] val = ext.getValue();

                // Wrap the value as an OCTET STRING: tag, DER length, value.

                byte[] length = SSLPlusSupport.encodeLengthDER(val.length);

                byte[] encVal = new byte[val.length+length.length+1];

                encVal[0] = 4;

                System.arraycopy(length, 0, encVal, 1, length.length);
                System.arraycopy(val, 0, encVal, 1+length.length, val.length);

                return (encVal);

            }

        }

        return null;

    }

    /**
     * Removing entries does not change any stored state, because getCriticalExtensionOIDs returns
     * a freshly built set on each call.
     */
    public boolean hasUnsupportedCriticalExtension() {

        Set critOIDs = getCriticalExtensionOIDs();

        if (critOIDs == null) {
            return false;
        }

        // the extensions that Extensions decodes: key usage, basic constraints, extended key usage
        critOIDs.removeAll(Arrays.asList(new String[] {"2.5.29.15", "2.5.29.19", "2.5.29.37"}));

        return !critOIDs.isEmpty();

    }

    public boolean[] getSubjectUniqueID() {  //not implemented

        throw new RuntimeException( Resources.getMessage( "258" ) );

    }

    /**
     * A parse error is swallowed and reported as null, the same as an absent extension.
     */
    public List getExtendedKeyUsage() {

        try {

            final Extensions exts = getExtensions();
            if (exts == null) return null;
            final ExtendedKeyUsage extKU = exts.getExtendedKeyUsage();

            if (extKU == null) return null;

            Vector keyPurposes = extKU.keyPurposes();
            return keyPurposes;

        } catch (ASN1ParsingException ape) {
        }

        return null;
    }


    /**
     * Every call throws; no issuer unique ID is exposed.
     */
    public boolean[] getIssuerUniqueID() {

        throw new RuntimeException( Resources.getMessage( "259" ) );

    }

    /**
     * Converts each certificate to an X509V3CertImpl where it is not one already;
     * certificates that cannot be converted are kept as they are.
     */
    public static X509Certificate[] convertCertificates(X509Certificate[] array) {
        // A null input gives null and an empty input gives a new empty array; otherwise the result
        // is a new array of the same length in the same order.
        if (array == null) return null;
        if (array.length == 0) return new X509Certificate[0];
        X509Certificate[] toReturn = new X509Certificate[array.length];
        for (int i = 0; array != null && i < array.length; i++) {
            X509Certificate current = array[i];
            // Foreign certificates are re-parsed from their DER encoding, while instances of this
            // class are passed through by reference.
            if (!(current instanceof X509V3CertImpl)) {
                try {
                    toReturn[i] = new X509V3CertImpl(current.getEncoded());
                } catch (Exception e) {
                    SSLLog.log(3, X509V3CertImpl.class, "Could not convert certificate", e );
                    toReturn[i] = current;
                }
            } else {
                toReturn[i] = current;
            }
        }
        return toReturn;
    }
}
