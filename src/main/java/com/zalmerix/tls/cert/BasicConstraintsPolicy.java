package com.zalmerix.tls.cert;

/**
 * Callbacks receive a status built by OR-ing the TLS_BC_* bit flags below; for example
 * PRESENT|CRITICAL|IS_CA gives 1+2+4 = 7.
 */
public interface BasicConstraintsPolicy
{
    public static final int TLS_BC_PRESENT   = 1; // Is Basic Constraints present?
    public static final int TLS_BC_CRITICAL  = 2; // Is Basic Constraints critical?
    public static final int TLS_BC_IS_CA     = 4; // Is Basic Constraints CA == TRUE?
    public static final int TLS_BC_TRUSTED   = 8; // Is this a trusted (root) certificate?
    public static final int TLS_BC_CERT_PEER = 16; // Is this the peer's certificate?

    /**
     * Returns whether the certificate passes this Basic Constraints policy, given its flag bits,
     * path length and the decoded chain.
     */
    public boolean handle(int status,
                          int pathLength,
                          com.zalmerix.tls.interfaceimpl.ProtocolVersion version,
                          java.security.cert.X509Certificate[] decodedChain,
                          int chainSize);
}
