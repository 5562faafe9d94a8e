/*
 * Adapts a JSSE X509TrustManager to the GenericTrustManager interface. The constructor takes the
 * first X509TrustManager from the supplied array. Failing that, it takes one from an X509
 * TrustManagerFactory set up with default trust material. As a last resort it uses
 * EmptyTrustManager. verifyChain asks that manager to check the chain, turns a rejection into an
 * error bit, and keeps the last accepted chain for getVerifiedChain.
 */
package com.zalmerix.jsse.jdk1_5;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.cert.ExtendedTrustManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.util.SSLLog;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JSSETrustManagerWrapper_jdk15 implements GenericTrustManager {

    /**
     * After the constructor returns this is never null, so the methods below call it without a
     * null check.
     */
    X509TrustManager tm = null;

    private X509Certificate[] verifiedChain = null;

    public JSSETrustManagerWrapper_jdk15(TrustManager[] managers) {
        setTM(managers);
        if (tm == null) {
            // tm was not set from the supplied array - look at the default
            // trust managers
            TrustManagerFactory tmf = null;
            SSLLog.log(3, this, "No TM set from array");

            try {
                try {
                    // The provider named "ZalmerixJSSE" is preferred. If it is missing, the
                    // default X509 factory is used.
                    tmf = TrustManagerFactory.getInstance("X509", "ZalmerixJSSE");
                } catch (Exception e1) {
                    SSLLog.log(3, this, e1);
                    tmf = TrustManagerFactory.getInstance("X509");
                }
                // A null KeyStore makes the factory load its default trust material rather than an
                // empty store.
                tmf.init((KeyStore) null);
                managers = tmf.getTrustManagers();
                setTM(managers);
            } catch (Exception ignored) {
                SSLLog.log(3, this, ignored);
                SSLLog.log(3, this, "Using empty trust manager");
            }
        }

        if (tm == null) {
            SSLLog.log(3, this, "No TM set from defaults. Using empty");
            tm = new EmptyTrustManager();
        }
    }

    private void setTM(TrustManager[] managers) {
        // Only the first X509TrustManager in the array is taken and later ones are ignored; a null
        // array leaves tm unchanged.
        for (int i = 0; (managers != null) && (i < managers.length); i++) {
            if (managers[i] instanceof X509TrustManager) {
                tm = (X509TrustManager) managers[i];
                SSLLog.log(3, this, "Set JSSE trust manager");
                break;
            }
        }
    }

    public int verifyChain(X509Certificate[] certChain, String alg,
            boolean isClient) {
        int validateErr = 0;
        boolean isTrusted = false;

        if (isClient) {
            try {
                // A null or empty client chain skips the check and falls through to isTrusted =
                // true, so a client that sends no certificate passes here.
                if ((certChain == null) || (certChain.length == 0)) {
                    // an empty chain is not passed to the trust manager
                    SSLLog.log(3, this,
                                    "Not asking JSSE trust manager to verify empty chain");
                } else {
                    tm.checkClientTrusted(certChain, alg);
                }
                isTrusted = true;
            } catch (CertificateException exc) {
                SSLLog.log(3, this, exc);
            }
        } else {
            try {
                // Unlike the client branch, a null or empty server chain is handed to the trust
                // manager, which decides whether it passes.
                tm.checkServerTrusted(certChain, alg);
                isTrusted = true;
            } catch (CertificateException exc) {
                SSLLog.log(3, this, exc);
            }
        }

        // A rejected chain returns 0x10 and an accepted one returns 0.
        if (isTrusted == false) {
            // chain not trusted
            validateErr |= 0x10;
        } else {
            if (validateErr == 0) {
                // An accepted chain replaces the stored one, even if it is null or empty; a
                // rejected chain leaves the previous value in place.
                this.verifiedChain = certChain;
            }
        }

        return validateErr;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return X509V3CertImpl.convertCertificates(tm.getAcceptedIssuers());
    }

    public ExtendedTrustManager getExtendedTrustManager() {
        // Only the provider's own trust manager type exposes an extended manager; a JSSE default
        // manager yields null.
        if (tm instanceof X509TrustManagerImpl_jdk15) {
            return ((X509TrustManagerImpl_jdk15)tm).getUnderlyingObject().getExtendedTrustManager();
        }
        
        return null;
    }

    public X509Certificate[] getVerifiedChain() {
        return this.verifiedChain;
    }
    
    /**
     * Rejects every chain, so with this fallback verifyChain returns 0x10 for any non-empty client
     * chain and for every server chain.
     */
    protected static final class EmptyTrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException();
        }
        
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException();
        }
        
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
