/*
 * Keeps a reusable MD5 digest and a reusable SHA1 digest for each thread of the TLS code. One
 * static ThreadLocal per algorithm gives each thread its own ProvidersAndMessageDigest. That
 * object either returns the digest it holds or builds a fresh one through the ProviderManager. It
 * rebuilds after enough uses, after ten seconds, once the weakly held digest is collected, or when
 * a same-length provider list from the policy differs in some entry.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.util.SSLLog;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

/**
 * <p>This class is used to cache the message digests for each thread for
 * use within the TLS code.</p>
 *
 */
public class DigestCache
{

    /**
     * <p>The <code>DigestThreadLocal</code> class is class that
     * wraps a thread local message digest implementation.</p>
     */
    private static class DigestThreadLocal extends ThreadLocal
    {
        private String algorithm;

        public DigestThreadLocal(String algName)
        {
            algorithm=algName;
        }

        private static class ProvidersAndMessageDigest
        {
            private String[] providers;
            private String algorithm;
            /**
             * Held weakly so an idle digest can be reclaimed; a cleared reference makes the next
             * call build a new one.
             */
            private WeakReference digestReference;
            private int accessCount;
            private long creationTime;
            public ProvidersAndMessageDigest(String alg)
            {
                algorithm=alg;
                digestReference=new WeakReference(null);
            }

            public MessageDigest getMessageDigest() throws NoSuchAlgorithmException
            {
                boolean normal=false;
                try
                {
                    MessageDigest toReturn=(MessageDigest)(digestReference!=null ? digestReference.get() : null);
                    boolean keepUsing=true;
                    ProviderManager pm=TLSSystem.getProviderManager();
                    String[] newProviders=pm.getProviderPolicy().selectProvider("TLS","MD",algorithm,0);
                    long now=System.currentTimeMillis();
                    // A digest serves 11 calls. Creation leaves accessCount at 1, and the call
                    // that sees 10 reuses the digest and raises the count to 11. The next call
                    // sees 11 > 10 and rebuilds.
                    if(accessCount > 10 || now - creationTime>10000 || 
                       providers==null || toReturn==null)
                    {
                        keepUsing=false;
                    }
                    else if(providers!=null && providers.length==newProviders.length)
                    {
                        int length=providers.length;
                        // Names are compared entry by entry, and any differing name forces a
                        // rebuild from the newly selected providers.
                        for(int i=0;i<length && keepUsing;i++)
                        {
                            if(!providers[i].equals(newProviders[i]))
                                keepUsing=false;
                        }
                    }
                    if(!keepUsing)
                    {
                        accessCount=0;
                        creationTime=now;
                        providers=newProviders;
                        // A creation failure arrives as ProviderManagerException, which is logged
                        // and rethrown as NoSuchAlgorithmException.
                        toReturn=(MessageDigest)pm.createObject("TLS","MD",algorithm,0);
                        digestReference=new WeakReference(toReturn);
                    }
                    normal=true;
                    accessCount++;
                    return(toReturn);
                }
                catch(ProviderManagerException pme)
                {
                    SSLLog.log(3,TLSSystem.class,pme);
                    throw(new NoSuchAlgorithmException(pme.getMessage()));
                }
                finally
                {
                    // Any exception, checked or not, clears the reference and the provider list,
                    // so the next call starts over.
                    if(!normal)
                    {
                        digestReference=null;
                        providers=null;
                    }
                }
            }
        }
        
        /**
         * <p>Creates an entry for the given thread based on the algorithm passed into the constructor.</p>
         */
        public Object initialValue()
        {
            // Runs on a thread's first get(), so each thread has its own separate entry.
            return(new ProvidersAndMessageDigest(algorithm));
        }

        public MessageDigest getMessageDigest() throws NoSuchAlgorithmException
        {
            ProvidersAndMessageDigest current=(ProvidersAndMessageDigest)super.get();
            return(current.getMessageDigest());           
        }
    };

    private static DigestThreadLocal workingMD5=new DigestThreadLocal("MD5");
    private static DigestThreadLocal workingSHA1=new DigestThreadLocal("SHA1");

    public static MessageDigest getWorkingMD5() throws NoSuchAlgorithmException
    {
        MessageDigest toReturn=workingMD5.getMessageDigest();
        // The same digest may still hold data from an earlier caller on this thread, so it is
        // reset first.
        toReturn.reset();
        return(toReturn);
    }
    
    public static MessageDigest getWorkingSHA1() throws NoSuchAlgorithmException
    {
        MessageDigest toReturn=workingSHA1.getMessageDigest();
        toReturn.reset();
        return(toReturn);
    }

}
