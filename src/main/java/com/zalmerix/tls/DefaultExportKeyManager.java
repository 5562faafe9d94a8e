package com.zalmerix.tls;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The built-in ExportKeyManager. It hands out the export key pairs added to it by type and
 * strength (bit length); for a strength it holds none of, it generates a key pair, which it keeps
 * for the key lifetime (0: a fresh key pair for each request).
 */
public class DefaultExportKeyManager implements ExportKeyManager {

  /** Key pairs added by the application, by "type/strength". */
  private final Map addedKeys = new HashMap();

  /** Generated key pairs, by "type/strength"; each entry is {KeyPair, Long expiry}. */
  private final Map generatedKeys = new HashMap();

  /** Lifetime of a generated key pair, in seconds. */
  private int keyLifetime = 0;

  /**
   * Sets how long a generated key pair is used again.
   *
   * @param seconds the lifetime in seconds; 0 makes each request generate a new key pair
   */
  public synchronized void setKeyLifetime(int seconds) {
    keyLifetime = seconds;
    generatedKeys.clear();
  }

  /**
   * Adds a key pair to be handed out for its type and strength.
   *
   * @param keyType the key algorithm, e.g. "RSA"
   * @param strong the key size in bits
   * @param kp the key pair
   */
  public synchronized void addExportKey(String keyType, int strong, KeyPair kp) {
    addedKeys.put(keyType + "/" + strong, kp);
  }

  /**
   * Returns the key pair added for the type and strength; without one, a generated key pair.
   */
  public synchronized KeyPair getExportKey(String keyType, int strong)
    throws NoSuchAlgorithmException {
    String key = keyType + "/" + strong;
    KeyPair kp = (KeyPair)addedKeys.get(key);
    if (kp != null)
      return kp;

    long now = System.currentTimeMillis();
    Object[] entry = (Object[])generatedKeys.get(key);
    if (entry != null && ((Long)entry[1]).longValue() > now)
      return (KeyPair)entry[0];

    if (!"RSA".equals(keyType))
      throw new NoSuchAlgorithmException(keyType);
    kp = generateRSAExportKey(strong, new SecureRandom());
    if (keyLifetime > 0)
      generatedKeys.put(key, new Object[] {kp, Long.valueOf(now + keyLifetime * 1000L)});
    return kp;
  }

  /**
   * Generates an RSA key pair.
   *
   * @param keySize the modulus size in bits
   * @param random the source of randomness
   * @return the key pair
   */
  public KeyPair generateRSAExportKey(int keySize, SecureRandom random)
    throws NoSuchAlgorithmException {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(keySize, random);
    return kpg.generateKeyPair();
  }
}
