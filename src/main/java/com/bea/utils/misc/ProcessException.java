package com.bea.utils.misc;

/**
 * Thrown when a license cannot be read, found or validated; the message tells why.
 */
public class ProcessException extends Exception {

    public ProcessException(String msg) {
        super(msg);
    }
}
