package com.zalmerix.tls.interfaceimpl;

/**
 * Each constant is built with protocol first and record second. Every pair satisfies the rule that
 * the protocol is not below the record, otherwise class initialization would throw.
 */
public interface ProtocolVersions {
       /** Equivalent to TLSv1.2-TLSv1.2 **/
    public static final ProtocolVersion TLS12 = new ProtocolVersion("TLS1.2","TLS1.2");

    /** Equivalent to TLSv1.1-TLSv1.1 **/
    public static final ProtocolVersion TLS11 = new ProtocolVersion("TLS1.1","TLS1.1");

    /** Equivalent to TLSv1-SSLv3 */
    public static final ProtocolVersion TLS10 = new ProtocolVersion("TLS1","SSL3");

    /** Equivalent to TLSv1.2-SSLv2 */
    public static final ProtocolVersion ANY = new ProtocolVersion("TLS1.2","SSL2");

    /** Equivalent to SSLv3-SSLv2 */
    public static final ProtocolVersion SSL30 = new ProtocolVersion("SSL3","SSL2");

    /** Equivalent to SSLv2-SSLv2 */
    public static final ProtocolVersion SSL20 = new ProtocolVersion("SSL2","SSL2");

    /** Equivalent to TLSv1-SSLv2 */
    public static final ProtocolVersion TLS10_WITH_SSL20_HELLO = new ProtocolVersion("TLS1","SSL2");

    /** Equivalent to SSLv3-SSLv2 */
    public static final ProtocolVersion SSL30_WITH_SSL20_HELLO = new ProtocolVersion("SSL3","SSL2");

    /** Equivalent to TLSv1-TLSv1 */
    public static final ProtocolVersion TLS10_ONLY = new ProtocolVersion("TLS1","TLS1");

    /** Equivalent to SSLv3-SSLv3 */
    public static final ProtocolVersion SSL30_ONLY = new ProtocolVersion("SSL3","SSL3");


}
