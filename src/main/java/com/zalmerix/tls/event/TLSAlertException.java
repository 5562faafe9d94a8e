package com.zalmerix.tls.event;

/**
 * TLS Alert Exception.
 */
public class TLSAlertException extends Throwable {
    /**
     * Constructor.
     */
    public TLSAlertException()
    {
        // Extends Throwable directly, so catch (Exception) blocks do not catch it and callers must
        // name it.
        super();
    }

    /**
     * Constructor.
     * @param message String
     */
    public TLSAlertException(String message)
    {
        super(message);
    }

}
