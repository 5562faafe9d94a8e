package com.zalmerix.tls.connection;

import com.zalmerix.net.ssl.TrustManager;
import com.zalmerix.tls.cert.interfaceimpl.DefaultMTRootStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The keys and certificates of one side of the older engine: the local authentication chains with
 * their private keys, the temporary RSA keys of the export key exchanges, the trusted
 * certificates, and the trust managers asked about a peer's chain.
 *
 * <p>The status handed to a trust manager is 0 for a valid chain, else the TLS alert that
 * describes the fault: 41 no certificate, 42 bad signature or CA constraints, 45 expired or not yet
 * valid, 48 no trusted certificate issued it.
 */
public final class KeyManager {

    /** Chains (X509Certificate[]) and their private keys, by index. */
    private final Vector chains = new Vector();
    private final Vector keys = new Vector();
    /** Temporary RSA key pairs of the export key exchanges. */
    private final Vector exportKeys = new Vector();
    private final Vector trusted = new Vector();
    private final Vector trustManagers = new Vector();
    private Object callbackData;
    private boolean defaultTrustDisabled;

    /**
     * The index-th chain whose leaf key fits the type: "RSA", "DSA" or "SHA1withDSA", "ECDSA"
     * (EC key, ECDSA-signed), "HYBRID" (EC key, RSA-signed); null if there is none.
     */
    public synchronized X509Certificate[] getCertificateChain(String type, int index) {
        int found = 0;
        for (int i = 0; i < chains.size(); i++) {
            X509Certificate[] chain = (X509Certificate[]) chains.elementAt(i);
            if (fits(chain[0], type) && found++ == index) {
                return chain;
            }
        }
        return null;
    }

    public X509Certificate[] getCertificates(String type, int index) {
        return getCertificateChain(type, index);
    }

    private static boolean fits(X509Certificate cert, String type) {
        String key = cert.getPublicKey().getAlgorithm();
        String sig = cert.getSigAlgName().toUpperCase();
        if (type.equalsIgnoreCase("RSA")) {
            return key.equals("RSA");
        }
        if (type.equalsIgnoreCase("DSA") || type.equalsIgnoreCase("SHA1withDSA")) {
            return key.equals("DSA");
        }
        if (type.equalsIgnoreCase("ECDSA")) {
            return key.startsWith("EC") && sig.indexOf("ECDSA") >= 0;
        }
        if (type.equalsIgnoreCase("HYBRID")) {
            return key.startsWith("EC") && sig.indexOf("RSA") >= 0;
        }
        return false;
    }

    /** An RSA chain whose key has at most the given number of bits, or null. */
    public synchronized X509Certificate[] getCertificatesForKeySize(int bits) {
        for (int i = 0; i < chains.size(); i++) {
            X509Certificate[] chain = (X509Certificate[]) chains.elementAt(i);
            Key key = chain[0].getPublicKey();
            if (key instanceof RSAKey && ((RSAKey) key).getModulus().bitLength() <= bits) {
                return chain;
            }
        }
        return null;
    }

    /** A temporary RSA key pair of exactly the given size, or null if none was added. */
    public synchronized KeyPair getTemporaryKey(int bits) {
        for (int i = 0; i < exportKeys.size(); i++) {
            KeyPair pair = (KeyPair) exportKeys.elementAt(i);
            if (((RSAKey) pair.getPublic()).getModulus().bitLength() == bits) {
                return pair;
            }
        }
        return null;
    }

    /** The temporary RSA key pair of the given size; made and kept if none was added. */
    public synchronized KeyPair getTemporaryRsaKeyPair(int bits) {
        KeyPair pair = getTemporaryKey(bits);
        if (pair == null) {
            try {
                pair = generateRSAExportKey(bits, TLSConfig.getSecureRandom());
                exportKeys.addElement(pair);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
        return pair;
    }

    public synchronized void addRSAExportKey(KeyPair keyPair) throws InvalidKeyException, NoSuchAlgorithmException {
        if (!(keyPair.getPublic() instanceof RSAKey)) {
            throw new InvalidKeyException(keyPair.getPublic().getAlgorithm());
        }
        exportKeys.addElement(keyPair);
    }

    public KeyPair generateRSAExportKey(int bits, SecureRandom random) throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits, random);
        return generator.generateKeyPair();
    }

    /** The private key of a local chain's leaf, or of a temporary key pair; null if unknown. */
    public synchronized PrivateKey getPrivateKey(X509Certificate cert) {
        for (int i = 0; i < chains.size(); i++) {
            if (((X509Certificate[]) chains.elementAt(i))[0].equals(cert)) {
                return (PrivateKey) keys.elementAt(i);
            }
        }
        return null;
    }

    public synchronized void addAuthChain(X509Certificate[] chain, PrivateKey key) {
        chains.addElement(chain);
        keys.addElement(key);
    }

    /** Adds a chain with its private key as a PKCS#8 DER encoding. */
    public void addAuthChain(X509Certificate[] chain, byte[] keyDer) {
        try {
            String algorithm = chain[0].getPublicKey().getAlgorithm();
            KeyFactory factory = KeyFactory.getInstance(algorithm.startsWith("EC") ? "EC" : algorithm);
            addAuthChain(chain, factory.generatePrivate(new PKCS8EncodedKeySpec(keyDer)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Removes the chains whose leaf is the certificate. */
    public synchronized void removeAuthChain(X509Certificate cert) {
        for (int i = chains.size() - 1; i >= 0; i--) {
            if (((X509Certificate[]) chains.elementAt(i))[0].equals(cert)) {
                chains.removeElementAt(i);
                keys.removeElementAt(i);
            }
        }
    }

    /** The first ncerts certificates of the chain whose leaf subject is the name, or null. */
    public synchronized X509Certificate[] getAuthChain(String name, int ncerts) {
        for (int i = 0; i < chains.size(); i++) {
            X509Certificate[] chain = (X509Certificate[]) chains.elementAt(i);
            if (chain[0].getSubjectX500Principal().getName().equals(name)
                    || chain[0].getSubjectDN().getName().equals(name)) {
                X509Certificate[] result = new X509Certificate[Math.min(ncerts, chain.length)];
                System.arraycopy(chain, 0, result, 0, result.length);
                return result;
            }
        }
        return null;
    }

    /** Loads the first key entry of a PKCS#12 (or JKS) key store as a local identity. */
    public void loadLocalIdentity(InputStream in, char[] password) throws KeyManagementException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            for (Enumeration e = store.aliases(); e.hasMoreElements(); ) {
                String alias = (String) e.nextElement();
                if (store.isKeyEntry(alias)) {
                    Certificate[] certs = store.getCertificateChain(alias);
                    X509Certificate[] chain = new X509Certificate[certs.length];
                    System.arraycopy(certs, 0, chain, 0, certs.length);
                    addAuthChain(chain, (PrivateKey) store.getKey(alias, password));
                    return;
                }
            }
        } catch (Exception e) {
            throw new KeyManagementException(e.getMessage(), e);
        }
        throw new KeyManagementException();
    }

    /** Adds every certificate (DER or PEM) of the stream to the trusted certificates. */
    public void loadTrustedCertificates(InputStream in) throws KeyManagementException {
        try {
            for (Object cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                addTrustedCertificate((X509Certificate) cert);
            }
        } catch (CertificateException e) {
            throw new KeyManagementException(e.getMessage(), e);
        }
    }

    public synchronized void addTrustedCertificate(X509Certificate cert) throws CertificateException {
        if (cert == null) {
            throw new CertificateException();
        }
        trusted.addElement(cert);
    }

    public synchronized X509Certificate[] getCaCertificates() {
        X509Certificate[] result = new X509Certificate[trusted.size()];
        trusted.copyInto(result);
        return result;
    }

    /** Adds the built-in root certificates to the trusted ones, unless they were disabled. */
    public void installMobileTrustCertificates() {
        if (defaultTrustDisabled) {
            return;
        }
        DefaultMTRootStore store = new DefaultMTRootStore();
        X509Certificate[] roots = {store.getMTEcdsaRoot(), store.getMTRsaRoot()};
        for (int i = 0; i < roots.length; i++) {
            if (roots[i] != null) {
                trusted.addElement(roots[i]);
            }
        }
    }

    public void disableDefaultTrustedCertificates() {
        defaultTrustDisabled = true;
    }

    public synchronized void addTrustManager(TrustManager manager) {
        trustManagers.addElement(manager);
    }

    public void setCertificateCallbackData(Object data) {
        callbackData = data;
    }

    /**
     * Checks a peer's chain against the trusted certificates and asks the trust managers. With no
     * trust manager, the chain passes when it is valid.
     *
     * @param data the data for the trust managers; the data set here is used when it is null
     */
    public boolean verifyChain(X509Certificate[] chain, String suite, ProtocolVersion version, Object data) {
        int status = validate(chain);
        TrustManager[] managers;
        synchronized (this) {
            managers = new TrustManager[trustManagers.size()];
            trustManagers.copyInto(managers);
        }
        if (managers.length == 0) {
            return status == 0;
        }
        for (int i = 0; i < managers.length; i++) {
            if (!managers[i].certificateCallback(chain, status, data != null ? data : callbackData)) {
                return false;
            }
        }
        return true;
    }

    public boolean verifyCertificates(X509Certificate[] chain, String suite, ProtocolVersion version, Object data) {
        return verifyChain(chain, suite, version, data);
    }

    public boolean checkChain(X509Certificate[] chain, String suite, ProtocolVersion version, Object data) {
        return verifyChain(chain, suite, version, data);
    }

    private int validate(X509Certificate[] chain) {
        if (chain == null || chain.length == 0) {
            return 41;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate[] certs = new X509Certificate[chain.length];
            for (int i = 0; i < chain.length; i++) {
                certs[i] = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(chain[i].getEncoded()));
            }
            for (int i = 0; i < certs.length; i++) {
                try {
                    certs[i].checkValidity();
                } catch (CertificateException e) {
                    return 45;
                }
                if (i > 0 && certs[i].getBasicConstraints() < 0 && !TLSConfig.isSkipCertCheck()) {
                    return 42;
                }
                if (i + 1 < certs.length) {
                    try {
                        certs[i].verify(certs[i + 1].getPublicKey());
                    } catch (Exception e) {
                        return 42;
                    }
                }
            }
            X509Certificate last = certs[certs.length - 1];
            X509Certificate[] anchors = getCaCertificates();
            for (int i = 0; i < anchors.length; i++) {
                if (anchors[i].equals(last)) {
                    return 0;
                }
            }
            for (int i = 0; i < anchors.length; i++) {
                if (anchors[i].getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
                    try {
                        last.verify(anchors[i].getPublicKey());
                        return 0;
                    } catch (Exception e) {
                        // another anchor with the same name may have signed it
                    }
                }
            }
            return 48;
        } catch (CertificateException e) {
            return 42;
        }
    }
}
