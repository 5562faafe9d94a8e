/*
 * Accepts a certificate chain only when the reported status is 0 and the chain holds at least one
 * certificate; the data argument is ignored.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.net.ssl.TrustManager;

import java.security.cert.X509Certificate;

public final class AcceptAllTrustManager implements TrustManager {
    public boolean certificateCallback(X509Certificate[] certificates, int status, Object data) {
        return (status == 0 && certificates.length > 0);
    }
}
