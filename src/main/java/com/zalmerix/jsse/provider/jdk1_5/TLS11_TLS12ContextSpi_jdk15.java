package com.zalmerix.jsse.provider.jdk1_5;

public class TLS11_TLS12ContextSpi_jdk15 extends ZalmerixSSLContextSpi_jdk15 {
    public TLS11_TLS12ContextSpi_jdk15(){
        super("tls1.1-tls1.2");
        /* If the ECCDraft system property is set to 9 then this turns on
         * ECC draft 9 compatibility in the TLS system.
         */
        if(System.getProperty("ECCDraft") != null && System.getProperty("ECCDraft").equalsIgnoreCase("9")){
            // Only the exact text 9 matches; an unset property, "09" or " 9" leaves the draft
            // setting unchanged.
            SSLContextSpiBase.getTLSSystem().setEccDraftCompatibility(9);
        }
    }
}
