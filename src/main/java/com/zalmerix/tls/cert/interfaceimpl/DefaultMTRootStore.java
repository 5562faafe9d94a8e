package com.zalmerix.tls.cert.interfaceimpl;

import java.security.cert.X509Certificate;

/**
 * The built-in ("mobile trust") root certificates that a TLSSystem installs as its default trusted
 * certificates: one ECDSA root and one RSA root. This build holds no built-in roots, so both are
 * absent (null): trust comes only from the certificates and key stores the application loads.
 */
public class DefaultMTRootStore
{
    /**
     * @return the built-in ECDSA root certificate, or null since this build holds none
     */
    public X509Certificate getMTEcdsaRoot()
    {
        return null;
    }

    /**
     * @return the built-in RSA root certificate, or null since this build holds none
     */
    public X509Certificate getMTRsaRoot()
    {
        return null;
    }
}
