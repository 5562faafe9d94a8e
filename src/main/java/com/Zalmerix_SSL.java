package com;

import java.security.Provider;

/**
 * Zalmerix SSL Provider. Registers
 * com.zalmerix.security.cert.internal.x509.X509Factory as the
 * CertificateFactory for X.509 certificates.
 */

public final class Zalmerix_SSL extends Provider {

    /**
     * Shown as the provider's description text; it has no effect on which classes get looked up.
     */
    private static final String DESCRIPTION = "Zalmerix SSL Provider: " +
                                            "For X509 Implementation, X.509 - X509Certificate";
    public Zalmerix_SSL() {
        // The name "Zalmerix_SSL" is the key for Security.getProvider lookups, so renaming it
        // breaks callers that ask for this provider by name.
        super("Zalmerix_SSL", 4.0, DESCRIPTION);

        // X509 provider
        put("CertificateFactory.X509","com.zalmerix.security.cert.internal.x509.X509Factory");
        // An alias has to name an algorithm already put above. It lets getInstance("X.509")
        // resolve to the X509 entry.
        put("Alg.Alias.CertificateFactory.X.509","X509");
    }
}
