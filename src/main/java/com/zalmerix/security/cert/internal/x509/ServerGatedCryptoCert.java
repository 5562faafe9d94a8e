package com.zalmerix.security.cert.internal.x509;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

/**
 * Tells whether a server's RSA certificate chain allows Server Gated Cryptography (strong
 * ciphers for export-limited clients after a renegotiation): a certificate of the chain carries
 * the Netscape step-up or the Microsoft SGC extended key usage.
 */
public class ServerGatedCryptoCert {

    /** Not an SGC chain. */
    public static final int NONE = 0;
    /** Netscape step-up (extended key usage 2.16.840.1.113730.4.1). */
    public static final int NETSCAPE_STEP_UP = 1;
    /** Microsoft SGC (extended key usage 1.3.6.1.4.1.311.10.3.3). */
    public static final int MICROSOFT_SGC = 2;

    private static final String NETSCAPE_STEP_UP_OID = "2.16.840.1.113730.4.1";
    private static final String MICROSOFT_SGC_OID = "1.3.6.1.4.1.311.10.3.3";

    private final X509Certificate[] chain;

    /**
     * @param chain the server's certificate chain, leaf first
     */
    public ServerGatedCryptoCert(X509Certificate[] chain) {
        this.chain = chain;
    }

    /**
     * Returns the SGC type of the chain.
     *
     * @param checkPublicKey whether the leaf's key must also serve for key exchange: an RSA key
     *        whose key usage, if given, allows key encipherment
     * @return NONE (0), NETSCAPE_STEP_UP (1) or MICROSOFT_SGC (2)
     */
    public int getSGCCertificateType(boolean checkPublicKey) {
        if (chain == null || chain.length == 0) {
            return NONE;
        }
        if (checkPublicKey) {
            if (!(chain[0].getPublicKey() instanceof RSAPublicKey)) {
                return NONE;
            }
            boolean[] usage = chain[0].getKeyUsage();
            // bit 2: keyEncipherment
            if (usage != null && (usage.length < 3 || !usage[2])) {
                return NONE;
            }
        }
        int type = NONE;
        for (int i = 0; i < chain.length; i++) {
            List eku;
            try {
                eku = chain[i].getExtendedKeyUsage();
            } catch (CertificateParsingException e) {
                continue;
            }
            if (eku == null) {
                continue;
            }
            if (eku.contains(MICROSOFT_SGC_OID)) {
                return MICROSOFT_SGC;
            }
            if (eku.contains(NETSCAPE_STEP_UP_OID)) {
                type = NETSCAPE_STEP_UP;
            }
        }
        return type;
    }
}
