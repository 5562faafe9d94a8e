package com.zalmerix.tls.record;

import java.io.PrintStream;

/**
 * A message that the record layer carries: an alert, a change cipher spec or
 * a handshake message. The record layer writes toByteArray() in records of
 * content type getMessageType().
 */
public interface Message {

    /** Returns the record content type (20, 21, 22; 0 for an SSL 2.0 record). */
    int getMessageType();

    /** Returns the length in bytes of toByteArray(). */
    int getMessageLength();

    /** Returns the encoded message as it goes into the record. */
    byte[] toByteArray();

    void setVerboseLevel(int verboseLevel);

    int getVerboseLevel();

    /** Returns the dump(PrintStream) output as a string. */
    String dump();

    /** Prints the message, with detail growing with the verbose level. */
    void dump(PrintStream ps);
}
