/*
 * Pairs a certificate chain with a time stamp; the one-argument constructor stamps the current
 * time, which the cache manager compares with the configured life to expire the entry.
 */
package com.zalmerix.jsse.jdk1_5.util;

import java.security.cert.X509Certificate;
import java.util.Date;

public class CertificateChainCache {
    private X509Certificate[] chain;
    private Date timeStamp;
    
    public CertificateChainCache(X509Certificate[] chain) {
        this.chain = chain;
        this.timeStamp = new Date();
    }

    public CertificateChainCache(X509Certificate[] chain, Date timeStamp) {
        this.chain = chain;
        this.timeStamp = timeStamp;
    }
    
    public X509Certificate[] getChain() {
        return chain;
    }
    
    public void setChain(X509Certificate[] chain) {
        this.chain = chain;
    }
    
    public Date getTimeStamp() {
        return timeStamp;
    }
    
    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
