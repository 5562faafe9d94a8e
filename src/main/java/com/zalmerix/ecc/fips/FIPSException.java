package com.zalmerix.ecc.fips;

/**
 * Thrown when the toolkit cannot enter FIPS mode: the integrity signature is missing or does not
 * match the toolkit's code.
 */
public class FIPSException extends Exception
{
    public FIPSException(String message)
    {
        super(message);
    }
}
