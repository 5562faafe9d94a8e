/*
 * Subclass of TLSException that only forwards its message string upward.
 */
package com.zalmerix.tls;

public class ProtocolNumbersException extends TLSException {
  public ProtocolNumbersException(String s) {
    super(s);
  }
}
