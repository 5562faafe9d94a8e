package com.zalmerix.tls.event;

/**
 * Lets the application decide, per certificate chain warning, whether the handshake acknowledges,
 * refuses or raises an alert.
 */
public interface WarningHandler {

    /**
     * This method is invoked when a check on the certificate chain generates
     * a warning, such as a certificate is about to expire.
     * 
     * @param alertType one of the values identified as unsupported_certificate,
     * certificate_revoked, certificate_expired, certificate_unknown,
     * unknown_ca, and certificate_unknown in TLS Specifications.
     *
     * @return action
     */
    EventAction handleWarning(int alertType);
}
