package com.zalmerix.tls.record.handshake.ke;

/**
 * Failure in a key exchange or client authentication step. It may carry the TLS alert to send;
 * without one (-1) the handshake sends handshake_failure (40).
 */
public class KeException extends Exception
{
    private final int alertCode;

    public KeException(String message)
    {
        this(message, -1);
    }

    public KeException(String message, int alertCode)
    {
        super(message);
        this.alertCode = alertCode;
    }

    /**
     * @return the alert description to send, or -1 if none was given
     */
    public int getAlertCode()
    {
        return alertCode;
    }
}
