package com.zalmerix.tls.provider;

/**
 * @hide
 * This interface defines an interface which a class can implement to
 * be notified of events during the initialization of crypto providers.
 */
public interface CryptoWatcher 
{

    /**
     * Event to be notified about crypto instantiation
     * @param opClass The operation class, e.g. "Signature"
     * @param alg The algorithm, e.g. "RSA"
     * @param prov The provider that was successfully initialized
     */
    public void handleCryptoInstantiation(String opClass,String alg,String prov);
   
    /**
     * Event to be notified about provider failure during
     * initialization.
     *
     * @param opClass The operation class, e.g. "Signature"
     * @param alg The algorithm, e.g. "RSA"
     * @param e Descriptor of the error
     */
    public void handleProviderFailure(String opClass,String alg,Exception e);
}
