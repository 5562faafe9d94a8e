/*
 * Supplies a KeyPair for a key type and strength value.
 */
package com.zalmerix.tls;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

public interface ExportKeyManager {
  public KeyPair getExportKey( String keyType, int strong ) throws NoSuchAlgorithmException;
}
