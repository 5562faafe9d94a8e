/*
 * Shared base for the DSA key classes, holding the DSA domain parameters that subclasses set in
 * their constructors.
 */
package com.zalmerix.tls.provider.keys;

import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;

public class DsaKeyBase implements DSAKey {

  protected DSAParams params;
  
  /**
   * @see java.security.interfaces.DSAKey#getParams()
   */
  public DSAParams getParams() {
    return params;
  }
}
