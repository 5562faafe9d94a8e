package com.zalmerix.tls.util;

import com.zalmerix.tls.util.log.DefaultSSLLogImplementation;
import com.zalmerix.tls.util.log.SSLLogImplementation;

import java.io.PrintStream;

/**
 * Static front end that forwards all logging calls to the current
 * SSLLogImplementation.
 */
public class SSLLog {
 
  /**
   * The delegate every static method forwards to; setImplementation never lets it become null, so
   * calls need no null check.
   */
  private static SSLLogImplementation implementation
    = new DefaultSSLLogImplementation();

  public static void setLogPrintStream(PrintStream ps) {
    implementation.setLogPrintStream(ps);
  }

  public static void setLogVerboseLevel(int level) {
    implementation.setLogVerboseLevel(level);
  }

  /**
   * True when a message at this level would be printed; callers can test it first to skip building
   * costly log text.
   */
  public static boolean willLog(int level, Object object) {
    return implementation.willLog(level, object);
  }

  public static void log(int level, Object ls, Object data) {
    implementation.log(level, ls, data);
  }

  public static void log(int level, Object ls, Throwable t) {
    implementation.log(level, ls, t);
  }

  public static void log(int level, Object ls, Object data, Throwable t) {
    implementation.log(level, ls, data, t);
  }

  public static PrintStream getLogPrintStream() { 
    return implementation.getLogPrintStream();
  }

  /**
   * Set the implementation used by methods like setLogPrintStream, log, etc...
   * The implementation is initially an instance of DefaultSSLLogImplementation.
   * @param implementation the implementation to use
   */
  public static void setImplementation(SSLLogImplementation implementation) {
    // Rejected here so the static forwarders can never fail on a missing delegate.
    if(implementation == null) {
      throw new NullPointerException("null");
    }
    SSLLog.implementation = implementation;
  }

  /**
   * Return the implementation used by methods like setLogPrintStream, log, etc...
   * @return the implementation
   */
  public static SSLLogImplementation getImplementation() { 
    return implementation;
  }

  /**
   * Reset the implementation to an instance of DefaultSSLLogImplementation
   */
  public static void reset() {
    // A fresh default re-reads the system properties and reopens its output, dropping any stream
    // or level set on the old one.
    implementation = new DefaultSSLLogImplementation();
  }

  /**
   * Reports the level held by the current delegate, so it changes when the implementation is
   * replaced.
   */
  public static int getLogVerboseLevel() {
    return implementation.getLogVerboseLevel();
  }
}
