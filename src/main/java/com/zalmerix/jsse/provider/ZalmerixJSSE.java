package com.zalmerix.jsse.provider;

import java.security.Provider;

/**
 * The library's JSSE provider, "ZalmerixJSSE". Install it with
 * <code>Security.addProvider(new ZalmerixJSSE())</code>, then ask for
 * <code>SSLContext.getInstance("TLS", "ZalmerixJSSE")</code> and the "X509"
 * KeyManagerFactory and TrustManagerFactory of the same provider.
 *
 * Each SSLContext name stands for the protocol range of its context class:
 * TLS is SSL 3.0 to TLS 1.0, TLSv1 is TLS 1.0 only, TLSv1.1 and TLSv1.2 are the
 * one version each, SSL and SSLv3 are SSL 3.0 to TLS 1.0, SSLv2 allows the SSL 2.0
 * hello; the ranges of the other context classes go under their range names.
 */
public final class ZalmerixJSSE extends Provider {

    private static final long serialVersionUID = 1L;

    private static final String SPI = "com.zalmerix.jsse.provider.jdk1_5.";

    public ZalmerixJSSE() {
        super("ZalmerixJSSE", "1.0", "Zalmerix JSSE provider: SSLContext, KeyManagerFactory, TrustManagerFactory");
        put("SSLContext.TLS", SPI + "TLSContextSpi_jdk15");
        put("SSLContext.TLSv1", SPI + "TLSv1ContextSpi_jdk15");
        put("SSLContext.TLSv1.1", SPI + "TLS11_TLS11ContextSpi_jdk15");
        put("SSLContext.TLSv1.2", SPI + "TLS12_TLS12ContextSpi_jdk15");
        put("SSLContext.SSLv3", SPI + "SSL3_TLS10ContextSpi_jdk15");
        put("SSLContext.SSLv2", SPI + "SSL2_TLS10ContextSpi_jdk15");
        put("SSLContext.TLS1-TLS1.1", SPI + "TLS1_TLS11ContextSpi_jdk15");
        put("SSLContext.TLS1-TLS1.2", SPI + "TLS1_TLS12ContextSpi_jdk15");
        put("SSLContext.TLS1.1-TLS1.2", SPI + "TLS11_TLS12ContextSpi_jdk15");
        put("Alg.Alias.SSLContext.SSL", "SSLv3");
        put("KeyManagerFactory.X509", SPI + "ZalmerixKeyManagerFactorySpi_jdk15");
        put("TrustManagerFactory.X509", SPI + "ZalmerixTrustManagerFactorySpi_jdk15");
        put("Alg.Alias.KeyManagerFactory.SunX509", "X509");
        put("Alg.Alias.TrustManagerFactory.SunX509", "X509");
        put("Alg.Alias.TrustManagerFactory.PKIX", "X509");
    }
}
