package com.zalmerix.tls;

/**
 * Signals FIPS mode failures; can be caught as a TLSException.
 */
public class TLSFIPSException extends TLSException
{
    /**
     * Constructor.
     * @param message The message.
     */
    public TLSFIPSException(String message) {
        super(message);
    }
}//TLSFIPSException
