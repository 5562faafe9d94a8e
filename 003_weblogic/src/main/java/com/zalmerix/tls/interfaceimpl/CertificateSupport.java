/*
 * Holds one endpoint's TLS key material and its rules for judging peer certificates: local
 * identity chains with their private keys, a list of trusted certificates, and ephemeral RSA key
 * pairs picked by size. Identities arrive through loadLocalIdentity or addAuthChain and are filed
 * by the leaf key algorithm into RSA, DSA, ECDSA or hybrid buckets. They are read back by bucket
 * and index with getAuthChain, or by leaf certificate with getPrivateKey. Peer chains pass through
 * isClientTrusted or isServerTrusted into validateCertificateChain, which first extends the chain
 * to a trusted certificate via completeCertChain and findInTrusted, then checks links, signatures,
 * dates and critical extensions certificate by certificate. Link, signature, date and anchor
 * problems become status bits for the trust manager's certificateCallback to judge, while
 * extension and constraint failures reject the chain directly.
 */
package com.zalmerix.tls.interfaceimpl;

import com.bea.sslplus.WeblogicHandler;
import com.bea.sslplus.extensions.CertificatePoliciesImpl;
import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.TrustManager;
import com.zalmerix.net.ssl.impl.TrustManagerImpl;
import com.zalmerix.security.cert.internal.x509.SSLPlusSupport;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.spec.RSAParameters;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

import weblogic.security.CertificatePolicy;
import weblogic.security.CertificatePolicyQualifier;

/**
 * Instance state is per endpoint; the three static fields are shared by every instance.
 */
public final class CertificateSupport implements Serializable
{
    /**
     * Entries are stored as added by addTrustedCertificate, normally as X509V3CertImpl objects, in
     * insertion order. Order matters because findInTrusted_Validity keeps that order and callers
     * take the first match.
     */
    private Vector trustedCertificates = new Vector();
    /**
     * Its certificateCallback gives the final answer of validateCertificateChain whenever no
     * extension check has already rejected the chain.
     */
    private TrustManager trustManager = new TrustManagerImpl();
    /**
     * Default context object for certificateCallback, used only when a validation call passes null
     * for its own context.
     */
    private Object certificateCallbackRef = null;
    /**
     * Each element is an X509Certificate[] with the leaf at index 0, and each chain vector is
     * paired with the private key vector of the same type. The key at index i belongs to the chain
     * at index i, and lookups compare only element 0.
     */
    private Vector rsaAuthChains = new Vector();
    private Vector dsaAuthChains = new Vector();
    private Vector ecdsaAuthChains = new Vector();
    private Vector hybridAuthChains = new Vector();
    /**
     * A slot may hold null when addAuthChain could not decode the PKCS#8 bytes it was given.
     */
    private Vector rsaPrivateKeys = new Vector();
    private Vector dsaPrivateKeys = new Vector();
    private Vector ecdsaPrivateKeys = new Vector();
    private Vector hybridPrivateKeys = new Vector();
    /**
     * One slot for moduli of 512 bits or fewer and one for 513 to 1024 bits, filled by
     * addRSAExportKey and read by getRSAExportKey.
     */
    private KeyPair rsaEphemeral512;
    private KeyPair rsaEphemeral1024;
    /**
     * The static block starts the two root certificate fields as null.
     */
    private static Boolean certInitSync;
    private static X509V3CertImpl mtEcdsaRootCert;
    private static X509V3CertImpl mtRsaRootCert;

    /**
     * The new manager takes effect on the next validation call; validateCertificateChain calls it
     * without a null check.
     */
    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * The stored object reaches certificateCallback only when isClientTrusted or isServerTrusted
     * is called with a null context.
     */
    public void setCertificateCallbackRef(Object certificateCallbackRef) {
        this.certificateCallbackRef = certificateCallbackRef;
    }

    /**
     * Picks a slot by modulus length: over 1024 bits is refused with InvalidKeyException, 513 to
     * 1024 bits fills rsaEphemeral1024, and 512 or fewer fills rsaEphemeral512, replacing any
     * earlier pair there. For example a 768-bit modulus lands in the 1024 slot. The public key
     * must be an RSAPublicKey or the cast throws.
     */
    public void addRSAExportKey(final KeyPair keyPair) throws NoSuchAlgorithmException, InvalidKeyException {
        final int bitLength = ((RSAPublicKey)keyPair.getPublic()).getModulus().bitLength();
        if (bitLength > 1024) {
            final String message = Resources.getMessage("83");
            throw new InvalidKeyException(message);
        }
        if (bitLength > 512) {
            this.rsaEphemeral1024 = keyPair;
        }
        else {
            this.rsaEphemeral512 = keyPair;
        }
    }
    
    /**
     * Uses the same thresholds as addRSAExportKey, so a request for 600 bits returns the pair in
     * the 1024 slot and a request for 512 returns the 512 slot. It returns null if that slot was
     * never filled and throws IllegalArgumentException above 1024.
     */
    public KeyPair getRSAExportKey(final int n) {
        KeyPair keyPair = null;
        if (n > 1024) {
            throw new IllegalArgumentException(Resources.getMessage("43"));
        }
        if (n > 512) {
            keyPair = this.rsaEphemeral1024;
        }
        else {
            keyPair = this.rsaEphemeral512;
        }
        return keyPair;
    }
    
    /**
     * Builds a fresh pair with public exponent 65537 and the requested modulus size but does not
     * store it. Pass the result to addRSAExportKey before getRSAExportKey can return it.
     */
    public KeyPair generateRSAExportKey(final int n, final SecureRandom secureRandom) throws NoSuchAlgorithmException {
        final RSAParameters params = new RSAParameters(n, 65537);
        final KeyPairGenerator instance = KeyPairGenerator.getInstance("RSA");
        instance.initialize(params, secureRandom);
        return instance.genKeyPair();
    }
    
    /**
     * Decodes the PKCS#8 bytes with a KeyFactory chosen by the leaf certificate's key algorithm,
     * then delegates to the PrivateKey overload. If decoding fails, the exception is only passed
     * to debugEaten and the chain is still filed with a null key, so getPrivateKey later returns
     * null for that leaf.
     */
    public void addAuthChain(final X509Certificate[] array, final byte[] key) {
        final String algorithm = array[0].getPublicKey().getAlgorithm();
        PrivateKey keyFromPKCS8 = null;
        try {
            keyFromPKCS8 = KeyFactory.getInstance(algorithm).createPrivateKey(key, null);
        }
        catch (Exception ex) {
            WeblogicHandler.debugEaten(ex);
        }
        this.addAuthChain(array, keyFromPKCS8);
    }
    
    /**
     * Changes the caller's array in place: any entry that is not an X509V3CertImpl is replaced by
     * one re-parsed from its encoding, and a parse failure becomes a RuntimeException. The leaf
     * key algorithm then picks the bucket. A chain whose algorithm matches none of the branches is
     * dropped without any error, and an empty array fails on the index 0 read.
     */
    public void addAuthChain(final X509Certificate[] array, final PrivateKey privateKey) {
        try {
            for (int i = 0; i < array.length; ++i) {
                if (!(array[i] instanceof X509V3CertImpl)) {
                    array[i] = new X509V3CertImpl(array[i].getEncoded());
                }
            }
        }
        catch (CertificateException ex) {
            if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_ERROR)) {
                WeblogicHandler.debug(WeblogicHandler.DEBUG_ERROR, "Cannot convert identity certificate", ex);
            }
            throw new RuntimeException("Cannot convert identity certificate");
        }
        final String algorithm = array[0].getPublicKey().getAlgorithm();
        // Any algorithm name containing "EC" lands here. An EC leaf signed with one of the three
        // listed RSA signature algorithms counts as hybrid, and every other EC leaf counts as
        // ECDSA. For example, an EC key certified with SHA1withRSA goes into hybridAuthChains.
        if (algorithm.indexOf("EC") >= 0) {
            final String sigAlgName = array[0].getSigAlgName();
            if (sigAlgName.equals("SHA1withRSA") || sigAlgName.equals("MD5withRSA") || sigAlgName.equals("MD2withRSA")) {
                // The chain and its key are appended to their paired vectors one after the other,
                // so both vectors grow together and keep the same index.
                this.hybridAuthChains.addElement(array);
                this.hybridPrivateKeys.addElement(privateKey);
            }
            else {
                this.ecdsaAuthChains.addElement(array);
                this.ecdsaPrivateKeys.addElement(privateKey);
            }
        }
        else if (algorithm.equals("RSA")) {
            this.rsaAuthChains.addElement(array);
            this.rsaPrivateKeys.addElement(privateKey);
        }
        else if (algorithm.equals("DSA")) {
            this.dsaAuthChains.addElement(array);
            this.dsaPrivateKeys.addElement(privateKey);
        }
    }
    
    /**
     * Removes the first chain whose leaf equals the certificate, searching RSA, DSA, ECDSA and
     * then hybrid, and removes the key at the same index so the pair stays aligned. Only one entry
     * goes per call even if the same leaf was added twice. An unknown certificate changes nothing.
     */
    public void removeAuthChain(final X509Certificate x509Certificate) {
        for (int i = 0; i < this.rsaAuthChains.size(); ++i) {
            if (((X509Certificate[])this.rsaAuthChains.elementAt(i))[0].equals(x509Certificate)) {
                this.rsaAuthChains.removeElementAt(i);
                this.rsaPrivateKeys.removeElementAt(i);
                return;
            }
        }
        for (int j = 0; j < this.dsaAuthChains.size(); ++j) {
            if (((X509Certificate[])this.dsaAuthChains.elementAt(j))[0].equals(x509Certificate)) {
                this.dsaAuthChains.removeElementAt(j);
                this.dsaPrivateKeys.removeElementAt(j);
                return;
            }
        }
        for (int k = 0; k < this.ecdsaAuthChains.size(); ++k) {
            if (((X509Certificate[])this.ecdsaAuthChains.elementAt(k))[0].equals(x509Certificate)) {
                this.ecdsaAuthChains.removeElementAt(k);
                this.ecdsaPrivateKeys.removeElementAt(k);
                return;
            }
        }
        for (int l = 0; l < this.hybridAuthChains.size(); ++l) {
            if (((X509Certificate[])this.hybridAuthChains.elementAt(l))[0].equals(x509Certificate)) {
                this.hybridAuthChains.removeElementAt(l);
                this.hybridPrivateKeys.removeElementAt(l);
                return;
            }
        }
    }
    
    /**
     * The certificate is re-parsed into an X509V3CertImpl when needed, so the stored object may
     * not be the argument itself. A certificate with no obtainable public key is refused with
     * CertificateException. Duplicates are not filtered and are appended again.
     */
    public void addTrustedCertificate(X509Certificate x509Certificate) throws CertificateException {
        if (!(x509Certificate instanceof X509V3CertImpl)) {
            x509Certificate = new X509V3CertImpl(x509Certificate.getEncoded());
        }
        if (x509Certificate.getPublicKey() == null) {
            final Principal subjectDN = x509Certificate.getSubjectDN();
            throw new CertificateException(new StringBuffer().append("Could not get public key for: ").append(subjectDN.toString()).toString());
        }
        this.trustedCertificates.addElement(x509Certificate);
    }
    
    /**
     * Vector.removeElement drops only the first entry equal to the argument, so a certificate
     * added twice needs two calls.
     */
    public void removeTrustedCertificate(final X509Certificate x509Certificate) {
        this.trustedCertificates.removeElement(x509Certificate);
    }
    
    public void installDefaultTrustedCertificates() {
    }
    
    /**
     * Removes each static root certificate from this instance's trusted list only when that field
     * is non-null.
     */
    public void disableDefaultTrustedCertificates() {
        if (CertificateSupport.mtEcdsaRootCert != null) {
            this.removeTrustedCertificate(CertificateSupport.mtEcdsaRootCert);
        }
        if (CertificateSupport.mtRsaRootCert != null) {
            this.removeTrustedCertificate(CertificateSupport.mtRsaRootCert);
        }
    }
    
    /**
     * Membership is decided by equals against the stored entries, not by subject name.
     */
    public boolean isTrustedCertificate(final X509Certificate x509Certificate) {
        return this.trustedCertificates.contains(x509Certificate);
    }
    
    /**
     * Returns the chain at index n of the bucket named by the type, or null for an unknown type or
     * an out-of-range n. "ECDSA" is first folded into "EC". "EC" and "RSA" are matched exactly
     * before the containment test for "DSA", so any other name containing "DSA" selects the DSA
     * bucket, and "HYBRID" is tried only after that.
     */
    public X509Certificate[] getAuthChain(String intern, final int n) {
        if (intern.equals("ECDSA")) {
            intern = "EC";
        }
        try {
            if (intern.equals("EC")) {
                // The bounds test keeps elementAt in range. The ArrayIndexOutOfBoundsException
                // handler below also ends in null.
                if (n >= 0 && n < this.ecdsaAuthChains.size()) {
                    return (X509Certificate[])this.ecdsaAuthChains.elementAt(n);
                }
                return null;
            }
            else if (intern.equals("RSA")) {
                if (n >= 0 && n < this.rsaAuthChains.size()) {
                    return (X509Certificate[])this.rsaAuthChains.elementAt(n);
                }
                return null;
            }
            else if (intern.indexOf("DSA") >= 0) {
                if (n >= 0 && n < this.dsaAuthChains.size()) {
                    return (X509Certificate[])this.dsaAuthChains.elementAt(n);
                }
                return null;
            }
            else {
                if (!intern.equals("HYBRID")) {
                    return null;
                }
                if (n >= 0 && n < this.hybridAuthChains.size()) {
                    return (X509Certificate[])this.hybridAuthChains.elementAt(n);
                }
                return null;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            WeblogicHandler.debugEaten(ex);
            return null;
        }
    }
    
    /**
     * Returns the key stored at the same index as the chain whose leaf equals the certificate,
     * searching in the same RSA, DSA, ECDSA, hybrid order as removeAuthChain. It returns null when
     * no chain matches or when the stored key is itself null.
     */
    public PrivateKey getPrivateKey(final X509Certificate x509Certificate) {
        for (int i = 0; i < this.rsaAuthChains.size(); ++i) {
            if (((X509Certificate[])this.rsaAuthChains.elementAt(i))[0].equals(x509Certificate)) {
                return (PrivateKey)this.rsaPrivateKeys.elementAt(i);
            }
        }
        for (int j = 0; j < this.dsaAuthChains.size(); ++j) {
            if (((X509Certificate[])this.dsaAuthChains.elementAt(j))[0].equals(x509Certificate)) {
                return (PrivateKey)this.dsaPrivateKeys.elementAt(j);
            }
        }
        for (int k = 0; k < this.ecdsaAuthChains.size(); ++k) {
            if (((X509Certificate[])this.ecdsaAuthChains.elementAt(k))[0].equals(x509Certificate)) {
                return (PrivateKey)this.ecdsaPrivateKeys.elementAt(k);
            }
        }
        for (int l = 0; l < this.hybridAuthChains.size(); ++l) {
            if (((X509Certificate[])this.hybridAuthChains.elementAt(l))[0].equals(x509Certificate)) {
                return (PrivateKey)this.hybridPrivateKeys.elementAt(l);
            }
        }
        return null;
    }
    
    /**
     * Treats every element of the vector from SSLPlusSupport except the last as the chain, leaf
     * first, and the last element as the private key. For example, three certificates plus a key
     * give a chain array of length 3. The key is filed only after CheckIfKeyMatch confirms it
     * pairs with the leaf's public key; otherwise KeyManagementException is thrown and nothing is
     * added.
     */
    public final void loadLocalIdentity(final InputStream inputStream, final char[] password) throws KeyManagementException {
        final Vector localIdentity = SSLPlusSupport.getLocalIdentity(inputStream, password);
        final X509Certificate[] array = new X509Certificate[localIdentity.size() - 1];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (X509Certificate)localIdentity.elementAt(i);
        }
        final PublicKey publicKey = ((X509V3CertImpl)localIdentity.elementAt(0)).getPublicKey();
        final PrivateKey key = (PrivateKey)localIdentity.lastElement();
        if (this.CheckIfKeyMatch(publicKey, key)) {
            this.addAuthChain(array, key);
            return;
        }
        throw new KeyManagementException(Resources.getMessage("3"));
    }
    
    // Checks that the private key belongs to the public key by a round trip with both keys.
    public final boolean CheckIfKeyMatch(final PublicKey key, final PrivateKey key2) throws KeyManagementException {
        final String s = "Hello, SSLPlus Java Toolkit developed by EXAMPLE VENDOR";
        // Fixed test message used by all three key-type branches.
        final byte[] bytes = "Hello World".getBytes();
        // Seed bytes "CT" followed by the current time in milliseconds. They seed the SecureRandom
        // for the RSA cipher and are mixed into the EC digest, so each call's EC test differs.
        final byte[] bytes2 = new StringBuffer().append("CT").append(System.currentTimeMillis()).toString().getBytes();
        final SecureRandom secureRandom = new SecureRandom(bytes2);
        try {
            final String algorithm = key.getAlgorithm();
            final String algorithm2 = key2.getAlgorithm();
            // The public key algorithm only has to contain "RSA", but the private key's algorithm
            // must equal "RSA", ignoring case.
            if (algorithm.indexOf("RSA") >= 0) {
                if (!algorithm2.equalsIgnoreCase("RSA")) {
                    return false;
                }
                Cipher instance;
                try {
                    // The cipher applies no padding of its own, so the method pads before the
                    // first pass and strips the padding after the second.
                    instance = Cipher.getInstance("RSA/ECB/NoPadding");
                }
                catch (NoSuchAlgorithmException ex) {
                    return false;
                }
                // The block length is the modulus size in bytes, (bitLength + 7) / 8. A 1024-bit
                // modulus gives 128, so the 11-byte message follows 00 01, 114 bytes of FF and a
                // 00.
                final byte[] addPKCS1Padding = this.addPKCS1Padding((((RSAPrivateKey)key2).getModulus().bitLength() + 7) / 8, bytes);
                // The padded block goes through the cipher in mode 1 with the private key, and
                // that output goes through mode 2 with the public key. Only a pair that belongs
                // together brings back the padded block.
                instance.init(1, key2, secureRandom);
                final byte[] doFinal = instance.doFinal(addPKCS1Padding, 0, addPKCS1Padding.length);
                instance.init(2, key, secureRandom);
                // After unpadding, the recovered bytes must match the test message in length and
                // in every byte. An empty result from failed unpadding fails the length test.
                final byte[] removePKCS1Padding = this.removePKCS1Padding(instance.doFinal(doFinal, 0, doFinal.length));
                if (bytes.length != removePKCS1Padding.length) {
                    return false;
                }
                for (int i = 0; i < bytes.length; ++i) {
                    if (bytes[i] != removePKCS1Padding[i]) {
                        return false;
                    }
                }
                return true;
            }
            else if (algorithm.indexOf("DSA") >= 0) {
                if (algorithm2.indexOf("DSA") < 0) {
                    return false;
                }
                // DSA keys can only pair if g, p and q are identical, so these cheap comparisons
                // run before any signature is made.
                final BigInteger g = ((DSAPublicKey)key).getParams().getG();
                final BigInteger p2 = ((DSAPublicKey)key).getParams().getP();
                final BigInteger q = ((DSAPublicKey)key).getParams().getQ();
                final BigInteger g2 = ((DSAPrivateKey)key2).getParams().getG();
                final BigInteger p3 = ((DSAPrivateKey)key2).getParams().getP();
                final BigInteger q2 = ((DSAPrivateKey)key2).getParams().getQ();
                if (!g.equals(g2)) {
                    return false;
                }
                if (!p2.equals(p3)) {
                    return false;
                }
                if (!q.equals(q2)) {
                    return false;
                }
                // Without a SHA1withDSA implementation the check reports no match rather than
                // throwing.
                if (!CipherSuiteSupport.isCryptoAlgAvail("SHA1withDSA")) {
                    return false;
                }
                // Signs the message with the private key and verifies it with the public key.
                // verify succeeds only for a matching pair.
                final Signature instance2 = Signature.getInstance("SHA1withDSA");
                instance2.initSign(key2, TLSSystem.getRandomNumberGenerator());
                instance2.update(bytes);
                final byte[] sign = instance2.sign();
                final Signature instance3 = Signature.getInstance("SHA1withDSA");
                instance3.initVerify(key);
                instance3.update(bytes);
                return instance3.verify(sign);
            }
            else if (algorithm.indexOf("EC") >= 0) {
                // For EC the private key's algorithm must start with "EC", and ECDSA must be
                // available.
                if (!algorithm2.startsWith("EC")) {
                    return false;
                }
                if (!CipherSuiteSupport.isCryptoAlgAvail("ECDSA")) {
                    return false;
                }
                // The value signed and verified is a SHA digest of the seed bytes followed by the
                // message, not the message itself.
                final MessageDigest instance4 = MessageDigest.getInstance("SHA");
                instance4.update(bytes2);
                instance4.update(bytes);
                final byte[] digest = instance4.digest();
                final Signature instance5 = Signature.getInstance("ECDSA");
                instance5.initSign(key2, TLSSystem.getRandomNumberGenerator());
                instance5.update(digest);
                final byte[] sign2 = instance5.sign();
                final Signature instance6 = Signature.getInstance("ECDSA");
                instance6.initVerify(key);
                instance6.update(digest);
                return instance6.verify(sign2);
            }
            else {
                throw new KeyManagementException(Resources.getMessage("153"));
            }
        }
        catch (Exception ex) {
            // Every exception from the branches above ends here: its stack trace is printed and it
            // is replaced by a KeyManagementException with message "3". That includes the one
            // thrown for an unsupported algorithm and any cast to the wrong key interface.
            ex.printStackTrace();
            throw new KeyManagementException(Resources.getMessage("3"));
        }
    }
    
    // Block type 1 padding: 00 01 FF..FF 00 data
    public byte[] addPKCS1Padding(final int n, final byte[] array) {
        // Returns an empty array when the data is at least n - 3 bytes, so at most n - 4 bytes
        // fit, leaving room for 00, 01, at least one FF and the 00 separator. With n = 128, up to
        // 124 bytes are accepted.
        final byte[] array2 = new byte[0];
        if (array.length >= n - 3) {
            return array2;
        }
        final byte[] array3 = new byte[n];
        int n2 = 0;
        array3[n2++] = 0;
        array3[n2++] = 1;
        // FF fills indexes from 2 up to, but not including, n - length - 1, where the 00 separator
        // goes, so the data ends exactly at the last byte. For n = 128 and 11 bytes, FF fills 2
        // through 115, 00 sits at 116 and the data occupies 117 through 127.
        for (; n2 < n - array.length - 1; ++n2) {
            array3[n2] = -1;
        }
        array3[n2] = 0;
        ++n2;
        System.arraycopy(array, 0, array3, n2, array.length);
        return array3;
    }
    
    /**
     * Accepts block type 1 or 2 and returns every byte after the first zero that follows index 1;
     * the padding bytes themselves are not checked. It returns an empty array for input shorter
     * than 4 bytes, a nonzero first byte, any other block type, or no zero separator. Example: 00
     * 01 FF FF 00 41 42 stops at index 4 and returns 41 42, a length of 7 - 5 = 2.
     */
    public byte[] removePKCS1Padding(final byte[] array) {
        int i = -1;
        final byte[] array2 = new byte[0];
        if (array.length < 4) {
            return array2;
        }
        if (array[0] != 0) {
            return array2;
        }
        final byte b = array[1];
        switch (b) {
            case 1:
            case 2:
                // i ends on the first zero byte at or after index 2, or equals array.length when
                // there is none.
                for (i = 2; i < array.length && array[i] != 0; ++i) {}
                if (i == array.length) {
                    return array2;
                }
                final byte[] array3 = new byte[array.length - (i + 1)];
                System.arraycopy(array, i + 1, array3, 0, array3.length);
                return array3;

            default:
                return array2;
        }
    }
    
    /**
     * Adds each certificate separately and counts successes; a certificate that fails is logged
     * and skipped. The method throws only when none was added, carrying the last failure message,
     * or "No certs loaded" when the input held no certificates. For example, three certificates of
     * which two fail still succeeds with one added.
     */
    public final void loadTrustedCertificates(final InputStream inputStream) throws KeyManagementException {
        final X509Certificate[] trustedCertificates = SSLPlusSupport.getTrustedCertificates(inputStream);
        int n = 0;
        String s = "No certs loaded";
        for (int i = 0; i < trustedCertificates.length; ++i) {
            try {
                this.addTrustedCertificate(trustedCertificates[i]);
                ++n;
            }
            catch (CertificateException ex) {
                WeblogicHandler.debugEaten(ex);
                s = ex.getMessage();
            }
        }
        if (n == 0) {
            throw new KeyManagementException(s);
        }
    }
    
    /**
     * The returned array is a snapshot, so later adds and removes on this instance do not change
     * it, but it holds the same certificate objects.
     */
    public X509Certificate[] getTrustedCertificates() {
        final X509Certificate[] array = new X509Certificate[this.trustedCertificates.size()];
        this.trustedCertificates.copyInto(array);
        return array;
    }
    
    /**
     * The flag passed on means the chain belongs to a client. It selects clientAuth in the
     * extended key usage check and the client rules in the key usage check.
     */
    public boolean isClientTrusted(final X509Certificate[] array, final String s, final ProtocolVersion protocolVersion, final Object o) {
        return this.validateCertificateChain(true, array, s, protocolVersion, o);
    }
    
    public boolean isServerTrusted(final X509Certificate[] array, final String s, final ProtocolVersion protocolVersion, final Object o) {
        return this.validateCertificateChain(false, array, s, protocolVersion, o);
    }
    
    /**
     * Soft problems set trustStatus bits: 1 for a null chain or a broken issuer link, 2 for a date
     * failure, 8 for a signature or RSA exponent failure, and 0x10 when no trusted certificate
     * completes the chain. The callback then decides with those bits. Basic constraints, key
     * usage, extended key usage, policy and unknown critical extension failures return false at
     * once, and the callback is never asked.
     */
    private boolean validateCertificateChain(boolean client, X509Certificate[] completeCertChain, final String cipherSuiteName, final ProtocolVersion protocolVersion, final Object o) {
        // Trust status bit flags passed on to the trust manager callback
        int trustStatus = 0;
        // On a completion failure the peer chain is kept exactly as given, and bit 0x10 also turns
        // off the signature checks below.
        if (completeCertChain != null && completeCertChain.length != 0) {
            try {
                // The completed array can be shorter than the input and ends in a trusted
                // certificate. Every later check works on it, and the callback receives it.
                completeCertChain = this.completeCertChain(completeCertChain);
            }
            catch (CertificateException ex) {
                if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_WARN)) {
                    WeblogicHandler.debug(WeblogicHandler.DEBUG_WARN, new StringBuffer().append("Cannot complete the certificate chain: ").append(ex.getMessage()).toString(), (Exception)null);
                }
                trustStatus |= 0x10;
            }
        }
        // A null chain only occurs when the caller passed null, because completion never returns
        // null. It reaches the callback with status 1.
        if (completeCertChain == null) {
            if (trustStatus == 0) {
                trustStatus |= 1;
            }
            // A non-null per-call context object takes precedence over the stored
            // certificateCallbackRef.
            if (!this.trustManager.certificateCallback(completeCertChain, trustStatus, (o != null) ? o : this.certificateCallbackRef)) {
                return false;
            }
            return true;
        }
        else {
            for (int i = 0; i < completeCertChain.length; ++i) {
                final X509Certificate x509Certificate = completeCertChain[i];
                if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
                    WeblogicHandler.debug(WeblogicHandler.DEBUG_INFO, new StringBuffer().append("Validating certificate ").append(i).append(" in the chain: ").append(x509Certificate).toString(), (Exception)null);
                }
                final Principal issuerDN = x509Certificate.getIssuerDN();
                // Each certificate's issuer must equal the next certificate's subject; the last
                // certificate has no successor and is not compared. A break sets bit 1 but the
                // remaining checks still run.
                if (i + 1 != completeCertChain.length) {
                    final Principal subjectDN = completeCertChain[i + 1].getSubjectDN();
                    if (!subjectDN.equals(issuerDN)) {
                        trustStatus |= 1;
                        if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_WARN)) {
                            WeblogicHandler.debug(WeblogicHandler.DEBUG_WARN, new StringBuffer().append("Certificate chain is invalid because the issuer DN does not match the next certificate subject: ").append(subjectDN).toString(), (Exception)null);
                        }
                    }
                }
                // Certificate i is verified with the public key of certificate i + 1, so the last
                // certificate is never signature-checked here. Once bit 8 or 0x10 is set, later
                // certificates are not verified, so only the first failure is recorded.
                if ((trustStatus & 8) == 0x0 && (trustStatus & 0x10) == 0x0 && i + 1 != completeCertChain.length) {
                    try {
                        final PublicKey publicKey = completeCertChain[i + 1].getPublicKey();
                        if (publicKey instanceof RSAPublicKey) {
                            final BigInteger publicExponent = ((RSAPublicKey)publicKey).getPublicExponent();
                            // An RSA issuer key whose exponent WeblogicHandler rejects sets bit 8,
                            // yet verify still runs; a verify failure would only set the same bit
                            // again.
                            if (!WeblogicHandler.isValidRSAPublicExponent(publicExponent)) {
                                trustStatus |= 8;
                                if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_WARN)) {
                                    WeblogicHandler.debug(WeblogicHandler.DEBUG_WARN, new StringBuffer().append("Signature verification failed because RSA key public exponent [").append(publicExponent).append("] is too small").toString(), (Exception)null);
                                }
                            }
                        }
                        x509Certificate.verify(publicKey);
                    }
                    catch (Exception ex) {
                        WeblogicHandler.debugEaten(ex);
                        trustStatus |= 8;
                        if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_WARN)) {
                            WeblogicHandler.debug(WeblogicHandler.DEBUG_WARN, "Signature verification failed", (Exception)null);
                        }
                    }
                }
                // After the first expired or not-yet-valid certificate sets bit 2, later
                // certificates are not date-checked.
                if ((trustStatus & 2) == 0x0) {
                    try {
                        x509Certificate.checkValidity();
                    }
                    catch (Exception ex3) {
                        WeblogicHandler.debugEaten(ex3);
                        trustStatus |= 2;
                        if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_WARN)) {
                            WeblogicHandler.debug(WeblogicHandler.DEBUG_WARN, new StringBuffer().append("Certificate is invalid: ").append(ex3.getMessage()).toString(), (Exception)null);
                        }
                    }
                }
                // Set only when a critical basic constraints extension passes, which exempts this
                // certificate from the strict check after the extension loop.
                boolean basicConstraintsFound = false;
                // Only critical extensions are examined here. Any critical OID not handled by the
                // branches below makes the chain fail at once.
                final Set<String> criticalExtensionOIDs = x509Certificate.getCriticalExtensionOIDs();
                if (criticalExtensionOIDs != null) {
                    final Iterator<String> iterator = criticalExtensionOIDs.iterator();
                    while (iterator.hasNext()) {
                        final String oid = iterator.next();
                        if (oid.equals("2.5.29.19")) {
                            final int basicConstraints = x509Certificate.getBasicConstraints();
                            if (basicConstraints != -1 && basicConstraints != Integer.MAX_VALUE && basicConstraints + 1 < i) {
                                if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
                                    WeblogicHandler.debug(WeblogicHandler.DEBUG_INFO, "Failed x509 basic constraints check", (Exception)null);
                                }
                                return false;
                            }
                            else if (basicConstraints == -1 && i > 0) {
                                if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
                                    WeblogicHandler.debug(WeblogicHandler.DEBUG_INFO, "Failed x509 basic constraints check - is not CA", (Exception)null);
                                }
                                return false;
                            }
                            else {
                                basicConstraintsFound = true;
                            }
                        }
                        else {
                            if (oid.equals("2.5.29.15")) {
                                final boolean[] keyUsage = x509Certificate.getKeyUsage();
                                if (keyUsage == null) {
                                    continue;
                                }
                                if (i == 0) {
                                    try {
                                        // An unknown cipher suite name surfaces as
                                        // NoSuchAlgorithmException and rejects the chain.
                                        final int algorithm = CipherSuiteSupport.getCipherSuite(cipherSuiteName).getKeyAgreementAlgorithm();
                                        if (client) {
                                            // A client certificate is checked only under TLS10,
                                            // where digitalSignature is required unless the key
                                            // agreement code is 5 or 12. Other versions pass
                                            // without a check.
                                            if (protocolVersion.equals(ProtocolVersions.TLS10)) {
                                                if (!keyUsage[0] && algorithm != 5 && algorithm != 12) {
                                                    return false;
                                                }
                                            }
                                        }
                                        else {
                                            // For a server certificate, codes 5 and 12 need
                                            // keyAgreement, and code 6 needs keyEncipherment under
                                            // TLS10 only.
                                            if (!keyUsage[4] && algorithm == 5) {
                                                return false;
                                            }
                                            if (!keyUsage[4] && algorithm == 12) {
                                                return false;
                                            }
                                            if (!keyUsage[2] && algorithm == 6 && protocolVersion.equals(ProtocolVersions.TLS10)) {
                                                return false;
                                            }
                                            // Codes 7 and 8 depend on the leaf RSA modulus: at or
                                            // below the threshold, 512 for code 7 and 1024 for
                                            // code 8, keyEncipherment is needed, and above it
                                            // digitalSignature. For example, a 768-bit key needs
                                            // digitalSignature under code 7 but keyEncipherment
                                            // under code 8. Codes 2, 3 and 4 need
                                            // digitalSignature.
                                            if (algorithm == 7) {
                                                final int bitLength = ((RSAPublicKey)x509Certificate.getPublicKey()).getModulus().bitLength();
                                                if (bitLength <= 512) {
                                                    if (!keyUsage[2]) {
                                                        return false;
                                                    }
                                                }
                                                else if (bitLength > 512 && !keyUsage[0]) {
                                                    return false;
                                                }
                                            }
                                            else if (algorithm == 8) {
                                                final int bitLength = ((RSAPublicKey)x509Certificate.getPublicKey()).getModulus().bitLength();
                                                if (bitLength <= 1024) {
                                                    if (!keyUsage[2]) {
                                                        return false;
                                                    }
                                                }
                                                else if (bitLength > 1024 && !keyUsage[0]) {
                                                    return false;
                                                }
                                            }
                                            else if (!keyUsage[0] && (algorithm == 2 || algorithm == 3 || algorithm == 4)) {
                                                return false;
                                            }
                                        }
                                    }
                                    catch (NoSuchAlgorithmException ex2) {
                                        WeblogicHandler.debugEaten(ex2);
                                        return false;
                                    }
                                }
                                else if (!keyUsage[5]) {
                                    return false;
                                }
                            }
                            else if (oid.equals("2.5.29.37") && i == 0) {
                                List<String> extendedKeyUsage = null;
                                try {
                                    if (x509Certificate instanceof X509V3CertImpl) {
                                        extendedKeyUsage = ((X509V3CertImpl)x509Certificate).getExtendedKeyUsage();
                                    }
                                }
                                catch (CertificateParsingException ex5) {
                                    if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_WARN)) {
                                        WeblogicHandler.debug(WeblogicHandler.DEBUG_WARN, "Caught exception while retrieving extended key usage", ex5);
                                    }
                                    return false;
                                }
                                if (extendedKeyUsage != null) {
                                    boolean usageValid = false;
                                    final Iterator<String> iterator2 = extendedKeyUsage.iterator();
                                    while (!usageValid && iterator2.hasNext()) {
                                        final String s = iterator2.next();
                                        if ((client && s.equals("1.3.6.1.5.5.7.3.2")) || (!client && s.equals("1.3.6.1.5.5.7.3.1"))) {
                                            usageValid = true;
                                        }
                                    }
                                    // When key usage is also present it must agree:
                                    // digitalSignature or keyAgreement, or keyEncipherment for a
                                    // server certificate.
                                    if (usageValid) {
                                        final boolean[] keyUsage2 = x509Certificate.getKeyUsage();
                                        if (keyUsage2 != null) {
                                            usageValid = (keyUsage2[0] || keyUsage2[4] || (!client && keyUsage2[2]));
                                        }
                                    }
                                    if (!usageValid) {
                                        if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_WARN)) {
                                            WeblogicHandler.debug(WeblogicHandler.DEBUG_WARN, "ExtendedKeyUsage failed the validation check", (Exception)null);
                                        }
                                        return false;
                                    }
                                }
                            }
                            else if (oid.equals("2.5.29.17")) {}
                            else {
                                if (!oid.equals("2.5.29.32")) {
                                    return false;
                                }
                                // A passing policy check moves on to the next critical OID; a
                                // failing one returns false.
                                final boolean processCertificatePolicies = processCertificatePolicies(x509Certificate, null);
                                if (processCertificatePolicies) {
                                    continue;
                                }
                                return processCertificatePolicies;
                            }
                        }
                    }
                }
                // Unless TLSSystem's basic constraint bug flag is set, a version 3 certificate
                // above the leaf with no passing critical basic constraints fails outright in
                // strict mode, and otherwise fails when getBasicConstraints() < i - 1. At i = 1 a
                // non-CA (-1) fails and pathLen 0 passes; at i = 2, pathLen 0 fails because 0 < 1.
                if (!TLSSystem.getX509BasicConstraintBug() && i > 0 && x509Certificate.getVersion() == 3L && !basicConstraintsFound && (TLSSystem.getX509StrictConstraints() || x509Certificate.getBasicConstraints() < i - 1)) {
                    if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
                        WeblogicHandler.debug(WeblogicHandler.DEBUG_INFO, "Failed x509 strict constraints check", (Exception)null);
                    }
                    return false;
                }
            }
            // Reaching this point means no hard failure. The accumulated bits, possibly 0, go to
            // the trust manager, and its answer is the result.
            if (!this.trustManager.certificateCallback(completeCertChain, trustStatus, (o != null) ? o : this.certificateCallbackRef)) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Looks only at the leaf's critical key usage. It returns true when there is no critical key
     * usage, when the usage array is null, or when the version is not TLS10. Under TLS10, b true
     * requires keyAgreement (index 4) and b false requires digitalSignature (index 0). The first
     * key usage OID found decides, and the array must be non-empty.
     */
    public boolean validateECDSA_fixed_ECDH(final boolean b, final X509Certificate[] array, final ProtocolVersion protocolVersion) {
        final int n = 0x10;
        final X509Certificate x509Certificate = array[0];
        final Set<String> criticalExtensionOIDs = x509Certificate.getCriticalExtensionOIDs();
        if (criticalExtensionOIDs != null) {
            final Iterator<String> iterator = criticalExtensionOIDs.iterator();
            while (iterator.hasNext()) {
                final String oid = iterator.next();
                if (oid.toString().equals("2.5.29.15")) {
                    final boolean[] keyUsage = x509Certificate.getKeyUsage();
                    if (keyUsage == null) {
                        return true;
                    }
                    if (protocolVersion.equals(ProtocolVersions.TLS10) && !keyUsage[4] && b) {
                        return false;
                    }
                    if (protocolVersion.equals(ProtocolVersions.TLS10) && !keyUsage[0] && !b) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return true;
    }
    
    /**
     * If a trusted certificate with the leaf's subject equals the leaf, the chain comes back
     * unchanged. Otherwise certificates are walked from the leaf upward, and the first one whose
     * issuer names a trusted certificate decides the result: the chain up to that certificate plus
     * the trusted issuer, with the rest dropped. Example: for [leaf, intermediate, peerRoot] where
     * only the intermediate's issuer is trusted, the result is [leaf, intermediate, trustedRoot].
     * CertificateException is thrown when no issuer is trusted.
     */
    private X509Certificate[] completeCertChain(final X509Certificate[] array) throws CertificateException {
        final X509Certificate[] trustedSubjects = this.findInTrusted(array[0].getSubjectDN());
        if (trustedSubjects != null) {
            // findInTrusted returns arrays padded with trailing nulls, so the loops stop at the
            // first null.
            for (int j = 0; j < trustedSubjects.length && trustedSubjects[j] != null; ++j) {
                if (trustedSubjects[j].equals(array[0])) {
                    return array;
                }
            }
        }
        for (int k = 0; k < array.length; ++k) {
            final X509Certificate[] trustedIssuers = this.findInTrusted(array[k].getIssuerDN());
            if (trustedIssuers != null) {
                X509Certificate x509Certificate = null;
                // When more than one trusted certificate has that name, the first whose key
                // verifies array[k] is taken, and if none verify, this k is skipped. A single
                // match is taken without checking its signature; validateCertificateChain verifies
                // it later.
                if (trustedIssuers.length > 1 && trustedIssuers[1] != null) {
                    for (int l = 0; l < trustedIssuers.length && trustedIssuers[l] != null; ++l) {
                        try {
                            array[k].verify(trustedIssuers[l].getPublicKey());
                            x509Certificate = trustedIssuers[l];
                            break;
                        }
                        catch (Exception ex) {
                            continue;
                        }
                    }
                }
                else {
                    x509Certificate = trustedIssuers[0];
                }
                if (x509Certificate == null) {
                    continue;
                }
                // Entries 0 through k are copied and the trusted issuer goes at index k + 1, so k
                // = 0 yields a two-element chain.
                final X509Certificate[] array2 = new X509Certificate[k + 2];
                System.arraycopy(array, 0, array2, 0, k + 1);
                array2[k + 1] = x509Certificate;
                return array2;
            }
        }
        throw new CertificateException("No trusted cert found");
    }
    
    /**
     * Returns a new array one longer than the input with the certificate at the end; the input
     * array is left as it was.
     */
    private X509Certificate[] appendToCertChain(final X509Certificate[] array, final X509Certificate x509Certificate) {
        final X509Certificate[] array2 = new X509Certificate[array.length + 1];
        for (int i = 0; i < array.length; ++i) {
            array2[i] = array[i];
        }
        array2[array.length] = x509Certificate;
        return array2;
    }
    
    /**
     * Walks from index 1, so the leaf is never replaced. Each certificate that is expired or not
     * yet valid is swapped in place for a trusted certificate with the same subject when one
     * exists. The same array object is returned.
     */
    private X509Certificate[] replaceCaExpiredCerts(final X509Certificate[] replacements) {
        for (int i = 1; i < replacements.length; ++i) {
            boolean b = false;
            try {
                replacements[i].checkValidity();
            }
            catch (CertificateExpiredException ex) {
                WeblogicHandler.debugEaten(ex);
                b = true;
            }
            catch (CertificateNotYetValidException ex2) {
                WeblogicHandler.debugEaten(ex2);
                b = true;
            }
            if (b) {
                replacements[i] = this.replaceWithTrusted(replacements[i]);
            }
        }
        return replacements;
    }
    
    /**
     * Returns the first trusted certificate with the same subject, preferring one within its dates
     * via findInTrusted, or the argument itself when none match.
     */
    private X509Certificate replaceWithTrusted(final X509Certificate x509Certificate) {
        X509Certificate[] trusted = null;
        X509Certificate[] candidates = new X509Certificate[this.trustedCertificates.size()];
        if ((trusted = this.findInTrusted(x509Certificate.getSubjectDN())) != null) {
            return trusted[0];
        }
        return x509Certificate;
    }
    
    /**
     * Two passes: first only trusted certificates currently within their validity dates, then, if
     * that finds none, any trusted certificate with the subject. Returns null when both passes
     * find nothing.
     */
    private X509Certificate[] findInTrusted(final Principal principal) {
        X509Certificate[] array = this.findInTrusted_Validity(principal, true);
        if (array == null) {
            array = this.findInTrusted_Validity(principal, false);
        }
        return array;
    }
    
    /**
     * The result is sized to the whole trusted list and filled from the front, so unused slots
     * stay null and callers must stop at the first null. It returns null when nothing matched.
     * With b false no date check runs, so every subject match is kept.
     */
    private X509Certificate[] findInTrusted_Validity(final Principal principal, final boolean b) {
        final X509Certificate[] array = new X509Certificate[this.trustedCertificates.size()];
        final Enumeration<X509Certificate> elements = this.trustedCertificates.elements();
        int n = 0;
        while (elements.hasMoreElements()) {
            final X509Certificate certificate = (X509Certificate)elements.nextElement();
            if (principal.equals(certificate.getSubjectDN())) {
                try {
                    if (b) {
                        certificate.checkValidity();
                    }
                    array[n] = certificate;
                    ++n;
                }
                catch (CertificateExpiredException ex) {
                    WeblogicHandler.debugEaten(ex);
                }
                catch (CertificateNotYetValidException ex2) {
                    WeblogicHandler.debugEaten(ex2);
                }
            }
        }
        if (n == 0) {
            return null;
        }
        return array;
    }
    
    /**
     * A parse failure of the extension becomes a RuntimeException, and a certificate with no
     * policies yields false. Every policy must be allowed by WeblogicHandler.isPolicyAllowed, and
     * every qualifier must be the CPS pointer 1.3.6.1.5.5.7.2.1. Failures only clear b, so all
     * problems are logged before false is returned. Example: one allowed policy carrying a
     * different qualifier gives false.
     */
    public static boolean processCertificatePolicies(final X509Certificate x509Certificate, final SSLSocket sslSocket) {
        boolean b = true;
        CertificatePolicy[] array = null;
        try {
            array = CertificatePoliciesImpl.getPolicies(x509Certificate);
        }
        catch (CertificateParsingException ex) {
            if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_ERROR)) {
                WeblogicHandler.debug(WeblogicHandler.DEBUG_ERROR, "Cannot Get Extension out of the Certificate ", ex);
            }
            throw new RuntimeException("Cannot get the Extension from certificate");
        }
        if (array != null && array.length != 0) {
            for (int i = 0; i < array.length; ++i) {
                final CertificatePolicy certificatePolicy = array[i];
                final String id = certificatePolicy.getID();
                // 2.5.29.32.0 is anyPolicy and returns true at once, even if an earlier policy in
                // the array already cleared b. So [disallowed, anyPolicy] yields true.
                if ("2.5.29.32.0".equals(id)) {
                    return true;
                }
                if (!WeblogicHandler.isPolicyAllowed(id)) {
                    if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
                        WeblogicHandler.debug(WeblogicHandler.DEBUG_INFO, new StringBuffer().append("Certificate Policies Extension Processing Failed, PolicyId: ").append(id).append(" doesn't Exist in the allowed list").toString(), (Exception)null);
                    }
                    b = false;
                }
                final CertificatePolicyQualifier[] policyQualifiers = certificatePolicy.getPolicyQualifiers();
                // The qualifier array from getPolicyQualifiers is read without a null check.
                for (int j = 0; j < policyQualifiers.length; ++j) {
                    final CertificatePolicyQualifier certificatePolicyQualifier = policyQualifiers[j];
                    if (!"1.3.6.1.5.5.7.2.1".equalsIgnoreCase(certificatePolicyQualifier.getID())) {
                        if (WeblogicHandler.isDebugEnabled(WeblogicHandler.DEBUG_INFO)) {
                            WeblogicHandler.debug(WeblogicHandler.DEBUG_INFO, new StringBuffer().append("PolicyQualifier Id Found in the Certificate").append(certificatePolicyQualifier.getID()).append(" doesn't match with CPS Qualifier Id: ").append("1.3.6.1.5.5.7.2.1").toString(), (Exception)null);
                        }
                        b = false;
                    }
                }
            }
            return b;
        }
        return false;
    }
    
    static {
        // Sets the shared statics when the class loads. Both root certificate fields start null,
        // so disableDefaultTrustedCertificates has nothing to remove until they are assigned.
        CertificateSupport.certInitSync = new Boolean(true);
        CertificateSupport.mtEcdsaRootCert = null;
        CertificateSupport.mtRsaRootCert = null;
    }
}
