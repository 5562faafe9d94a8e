package com.zalmerix.tls.provider;

/**
 * @hide
 * This exception is thrown by the ProviderManager and can be thrown by the
 * ProviderWatchers
 */
public class ProviderManagerException extends Exception
{
    /**
     * Package-private, so only classes in this package can create it.
     */
    ProviderManagerException(String msg)
    {
        super(msg);
    }
    
    
}
