package com.zalmerix.tls.cert;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;

/**
 * This is an extended TrustManager.
 * 
 */
public interface ExtendedTrustManager
{
    /**
     * Get the customized Basic Constraints policy of this trust manager.
     *
     * @return the Basic Constraints policy (or null if not set)
     */
    public BasicConstraintsPolicy getBasicConstraintsPolicy();

    /**
     * Set the Basic Constraints policy of this trust manager.
     *
     * @param policy the new policy
     */
    public void setBasicConstraintsPolicy(BasicConstraintsPolicy policy);

    /**
     * Set a flag meaning immediate or lazy parsing of Basic Constraints.
     *
     * Normally when parsing the Basic Constraints extension, the extension must
     * be present if it is critical. However, some certificates may flag the
     * end certificate as critical even though it is not necessary to examine
     * its extensions. Excessive strictness here will cause processing to fail.
     * In that case this flag should be turned off. The default is on.
     *
     * It is the responsibility of the calling application to determine whether
     * this flag is appropriate.
     *
     * @param flag true: immediate parsing; false: lazy parsing
     */
    public void setBasicConstraintsBug(boolean flag);

    /**
     * Set the TLS protocol version for this connection.
     *
     * @param pv the version
     */
    public void setProtocolVersion(ProtocolVersion pv);
}
