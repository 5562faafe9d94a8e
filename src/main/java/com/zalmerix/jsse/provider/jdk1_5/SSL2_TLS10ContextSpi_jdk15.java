/*
 * Sets up the shared SSLContext implementation with the protocol string "ssl2-tls1.0".
 */
package com.zalmerix.jsse.provider.jdk1_5;

/**
 * SSL 2.0, TLS 1.0 SSLContext extension.
 */
public class SSL2_TLS10ContextSpi_jdk15 extends ZalmerixSSLContextSpi_jdk15
{
   public SSL2_TLS10ContextSpi_jdk15() {
      super("ssl2-tls1.0");
   }
}
