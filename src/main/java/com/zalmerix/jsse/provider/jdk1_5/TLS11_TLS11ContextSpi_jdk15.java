package com.zalmerix.jsse.provider.jdk1_5;

/**
 * TLS 1.1 SSLContext extension.
 */
public class TLS11_TLS11ContextSpi_jdk15 extends ZalmerixSSLContextSpi_jdk15 {

    public TLS11_TLS11ContextSpi_jdk15() {
       super("tls1.1-tls1.1");
       // ECC draft 9 compatibility can be switched on with the ECCDraft system property
       if (System.getProperty("ECCDraft") != null && System.getProperty("ECCDraft").equalsIgnoreCase("9")) {
               SSLContextSpiBase.getTLSSystem().setEccDraftCompatibility(9);
       }
    }
}
