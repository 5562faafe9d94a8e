/*
 * Keeps one process-wide map from alias to time-stamped certificate chain, with expiry driven by
 * the certCacheLifeInSeconds system property. A lookup removes an entry older than the life and
 * reports a miss; a write first purges expired entries once the map holds more than 500 chains.
 * With the property unset the life is 0, isCacheEnabled reports false, and a stored entry expires
 * once at least a millisecond has passed.
 */
package com.zalmerix.jsse.jdk1_5.util;

import com.zalmerix.tls.util.SSLLog;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class CertificateChainCacheManager {
    /* reads system property for certificate chain cache life.
     * if not set caching of certificates is disabled
     */

    private static Integer certCacheLife = Integer.getInteger("com.zalmerix.jsse.certCacheLifeInSeconds", new Integer(0)).intValue();

    /* assume: max cache size is 500 certificate chains if timemout is long */
    private static final int MAX_CACHE = 500;
    
    private ConcurrentHashMap cache = new ConcurrentHashMap();
    
    private static CertificateChainCacheManager certificateChainCache = new CertificateChainCacheManager();
    
    private CertificateChainCacheManager() {
    };
    
    public static synchronized CertificateChainCacheManager getInstance() {
        return certificateChainCache;
    }
    
    public synchronized X509Certificate[] getCache(String alias) {
            CertificateChainCache ccc = (CertificateChainCache)cache.get(alias);
            if (ccc == null) {
                return null;
            }
            Date now = new Date();
            // With a life of 60 seconds, an entry stamped 61000 ms ago exceeds 60000 and is
            // removed before null is returned.
            if ((now.getTime() - ccc.getTimeStamp().getTime()) > certCacheLife.intValue() * 1000) {
                cache.remove(alias);
                return null;
            }

            SSLLog.log(3,this,"read cache:" + alias);
            return ccc.getChain();
    }
    
    public synchronized void setCache(String alias, X509Certificate[] chain) {
        // cleanup removes only expired entries, so the map can still grow past the limit when
        // every entry is fresh.
        if (cache.size() > MAX_CACHE) {
            cleanup();
        }
        
        SSLLog.log(3,this,"write cache:" + alias);
        cache.put(alias, new CertificateChainCache(chain));
    }

    public synchronized boolean isCacheEnabled() {
        return certCacheLife.intValue() > 0;
    }
    
    private synchronized void cleanup() {
        Date now = new Date();
        Enumeration aliases = cache.keys();
           
        while (aliases.hasMoreElements()) {
            String alias = (String)aliases.nextElement();                
            CertificateChainCache ccc = (CertificateChainCache)cache.get(alias);
            if ((now.getTime() - ccc.getTimeStamp().getTime()) > certCacheLife.intValue() * 1000) {
                cache.remove(alias);
            }
        }
    }
}
