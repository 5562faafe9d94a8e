package com.zalmerix.tls;

/**
 * Checked exception for TLS configuration errors.
 */
public class TLSException extends Exception
{
    /**
     * Constructor.
     * @param message The message.
     */
    public TLSException(String message) {
        super(message);
    }
}//TLSException
