/*
 * Builds cryptographic operation objects (ciphers, digests, MACs, signatures, key agreement, key
 * factories, key pair generators and PRNGs), either from built-in implementation classes or from
 * JCE providers found by reflection. createObject asks the provider policy for an ordered list of
 * provider names and passes each to attemptProvider until one succeeds. attemptProvider sends
 * ".CT" to the built-in classes and sends ".ANY" or a named provider to JCE getInstance, whose
 * result is wrapped in a CryptoWrapper. The lookup tables filled in the constructor are keyed by
 * "opClass.alg" strings. The instance also holds shared state: a one-shot custom PRNG seed, an
 * optional watcher and a cache of which provider/digest pairs can be cloned.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.tls.provider.cipher.ECCpresso_AESCBCNoPad;
import com.zalmerix.tls.provider.cipher.ECCpresso_AESGCM;
import com.zalmerix.tls.provider.cipher.ECCpresso_RC2CBCNoPad;
import com.zalmerix.tls.provider.cipher.ECCpresso_RC4;
import com.zalmerix.tls.provider.cipher.ECCpresso_RSACipher;
import com.zalmerix.tls.provider.cipher.ECCpresso_RawRSACipher;
import com.zalmerix.tls.provider.cipher.NullCipher;
import com.zalmerix.tls.provider.cipher.des.ECCpresso_DESCBCNoPad;
import com.zalmerix.tls.provider.cipher.des.ECCpresso_TDESCBCNoPad;
import com.zalmerix.tls.provider.ct.ECCpressoPrng;
import com.zalmerix.tls.provider.ka.ECCpresso_DHKeyAgreement;
import com.zalmerix.tls.provider.ka.ECCpresso_ECDHKeyAgreement;
import com.zalmerix.tls.provider.ka.ECCpresso_ECMQVKeyAgreement;
import com.zalmerix.tls.provider.ka.ECCpresso_RawECDHKeyAgreement;
import com.zalmerix.tls.provider.kf.DSAKeyFactory;
import com.zalmerix.tls.provider.kf.ECCpresso_ECKeyFactory;
import com.zalmerix.tls.provider.kf.ECCpresso_RSAKeyFactory;
import com.zalmerix.tls.provider.kpg.ECCpresso_DHKeyPairGenerator;
import com.zalmerix.tls.provider.kpg.ECCpresso_ECDSAKeyPairGenerator;
import com.zalmerix.tls.provider.kpg.ECCpresso_RSA_KPG;
import com.zalmerix.tls.provider.mac.HMAC;
import com.zalmerix.tls.provider.mac.NullMac;
import com.zalmerix.tls.provider.mac.SSL2RecordMac;
import com.zalmerix.tls.provider.mac.SSL3RecordMac;
import com.zalmerix.tls.provider.md.ECCpresso_MD;
import com.zalmerix.tls.provider.sig.ECCpresso_DSA;
import com.zalmerix.tls.provider.sig.ECCpresso_ECDSASignature;
import com.zalmerix.tls.provider.sig.ECCpresso_MD2WithRSA;
import com.zalmerix.tls.provider.sig.ECCpresso_MD5WithRSA;
import com.zalmerix.tls.provider.sig.ECCpresso_RSASignature;
import com.zalmerix.tls.provider.sig.ECCpresso_RawDSA;
import com.zalmerix.tls.provider.sig.ECCpresso_RawECDSASignature;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA1WithRSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA224WithECDSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA224WithRSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA256WithECDSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA256WithRSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA384WithECDSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA384WithRSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA512WithECDSA;
import com.zalmerix.tls.provider.sig.ECCpresso_SHA512WithRSA;
import com.zalmerix.tls.util.SSLLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to instantiate any of the operation objects. A properly configured
 * ProviderManager should never instantiate a cryptographic primitive directly, 
 * unless it knows in advance that only that primitive will work. Instead, it 
 * will use the instance of ProviderManager to get the object via a call to
 * ProviderManager.createObject. This allows for pluggability in the 
 * delivery of cryptographic providers.
 *
 */

public class ProviderManager
{
   /**
    * Created lazily by getGlobalInstance under the class lock; it stays null until the first call
    * succeeds.
    */
   private static ProviderManager globalInstance = null;

   /**
     * Operation class constant for ciphers. 
     */
   public static final String OP_CIPHER = "Cipher";
   /**
     * Operation class constant for key agreement. 
     */
   public static final String OP_KA = "KA";
   /**
     * Operation class constant for key pair generation. 
     */
   public static final String OP_KPG = "KPG";
   /**
     * Operation class constant for key factories. 
     */
   public static final String OP_KF = "KF";
   /**
     * Operation class constant for message digests. 
     */
   public static final String OP_MD = "MD";
   /**
     * Operation class constant for MACs. 
     */
   public static final String OP_MAC = "MAC";
   /**
     * Operation class constant for signatures. 
     */
   public static final String OP_SIG = "SIG";
   /**
     * Operation class constant for pseudorandom number generation. 
     */
   public static final String OP_PRNG = "PRNG";

   /**
     * Constant for creating any provider. 
     */
   public static final String PROVIDER_ANY = ".ANY";
   /**
     * Constant for creating an ECCpresso implementation. 
     */
   public static final String PROVIDER_CT = ".CT";

   /**
    * Told about each successful creation in createObject, after the object is built and before any
    * PRNG seeding; when null, no one is notified.
    */
   private CryptoWatcher cryptoWatcher = null;
   
   /**
     * Constant instructing ProviderManager that cloneable instances
     * are required.
     */
   public static final int FLAG_CLONEABLE = 1;
   /**
     * Constant instructing ProviderManager not to seed the instance
     * if it is a PRNG (ProviderManager seeds PRNGs by default).
     */
   public static final int FLAG_NOSEED = 2;
   
   /**
    * Supplies the ordered list of provider names for every createObject request; setProviderPolicy
    * replaces it.
    */
   private ProviderPolicy policy = null;
   /**
     * Maps top level cryptographic object class to the JCE level class.
     */
   protected Map opClass2JCEObj;
   /**
     * Maps top level cryptographic object class to the JCE wrapper class.
     */
   protected Map opClass2JCECryptoWrapper;
   /**
     * Maps operation and algorithm names to the ECCpresso implementation class.
     */
   protected Map opClass2CTCryptoWrapper;
   /**
     * Maps hash operation name to internal hash name.
     */
   protected Map ctHashNames;
   /**
     * Maps MAC name to underlying hash.
     */
   protected Map macHashNames;
   /**
     * Maps all cryptographic operator names to JCE names.
     */
   protected Map jceAlgNames;
   /**
     * Maps providers to whether they support MD cloneing or not.
     */
   protected Map cloneableProviders;
   /**
    * One-shot seed from setCustomSeed; seedPrng uses it for the next PRNG, zero-fills it and sets
    * it back to null, so later PRNGs get their seed from SeedManager.
    */
   private byte[] seed = null;

   /**
     * Creates a new provider manager with the default provider policy.
     */
   protected ProviderManager() throws ProviderManagerException
   {
      // Starts with the default policy; later createObject calls use whatever setProviderPolicy
      // installs.
      policy = new ProviderPolicy();
      // Keys are the OP_* constant values; createJCEObject loads the named class with
      // Class.forName and calls its static getInstance.
      opClass2JCEObj = new HashMap(10);
      opClass2JCEObj.put("Cipher", "javax.crypto.Cipher");
      opClass2JCEObj.put("KA", "javax.crypto.KeyAgreement");
      opClass2JCEObj.put("KPG", "java.security.KeyPairGenerator");
      opClass2JCEObj.put("KF", "java.security.KeyFactory");
      opClass2JCEObj.put("MD", "java.security.MessageDigest");
      opClass2JCEObj.put("MAC", "javax.crypto.Mac");
      opClass2JCEObj.put("SIG", "java.security.Signature");
      opClass2JCEObj.put("PRNG", "java.security.SecureRandom");
      
      // Each wrapper class is built through its public no-argument constructor in
      // createJCECryptoWrapper and then given the JCE object to delegate to.
      opClass2JCECryptoWrapper = new HashMap(10);
      opClass2JCECryptoWrapper.put("Cipher", "com.zalmerix.tls.provider.jce.JceCipher");
      opClass2JCECryptoWrapper.put("KA", "com.zalmerix.tls.provider.jce.JceKa");
      opClass2JCECryptoWrapper.put("KPG", "com.zalmerix.tls.provider.jce.JceKpg");
      opClass2JCECryptoWrapper.put("MD", "com.zalmerix.tls.provider.jce.JceMd");
      opClass2JCECryptoWrapper.put("MAC", "com.zalmerix.tls.provider.jce.JceMac");
      opClass2JCECryptoWrapper.put("SIG", "com.zalmerix.tls.provider.jce.JceSig");
      opClass2JCECryptoWrapper.put("PRNG", "com.zalmerix.tls.provider.jce.JcePrng");
      // The comparison is lexicographic: "1.4.2" sorts below "1.5" and gets the older key factory
      // wrapper, while "1.8.0" and "11" sort at or above it ('1' is greater than '.'), so they get
      // the JDK 1.5 wrapper; a missing property also selects the older one.
      String jdkVersion = System.getProperty("java.version");
      if ((jdkVersion != null) && (jdkVersion.compareTo("1.5") >= 0)) {
    	  opClass2JCECryptoWrapper.put("KF", "com.zalmerix.tls.provider.jce.jdk1_5.JceKfJDK15");
      } else {
    	  opClass2JCECryptoWrapper.put("KF", "com.zalmerix.tls.provider.jce.JceKf");
      }
      
      // Keyed by "opClass.alg"; createCTObject reads it, and a pair missing here cannot be served
      // by the ".CT" provider. Several names share one class; every MD entry maps to ECCpresso_MD,
      // which createCTObject builds with a hash name instead of the no-argument constructor.
      opClass2CTCryptoWrapper = new HashMap(100);
      opClass2CTCryptoWrapper.put("MD.SHA1", ECCpresso_MD.class);
      opClass2CTCryptoWrapper.put("MD.MD5", ECCpresso_MD.class);
      opClass2CTCryptoWrapper.put("MD.MD2", ECCpresso_MD.class);
      opClass2CTCryptoWrapper.put("MD.SHA224", ECCpresso_MD.class);
      opClass2CTCryptoWrapper.put("MD.SHA256", ECCpresso_MD.class);
      opClass2CTCryptoWrapper.put("MD.SHA384", ECCpresso_MD.class);
      opClass2CTCryptoWrapper.put("MD.SHA512", ECCpresso_MD.class);
      opClass2CTCryptoWrapper.put("Cipher.RC4", ECCpresso_RC4.class);
      opClass2CTCryptoWrapper.put("Cipher.NULL", NullCipher.class);
      opClass2CTCryptoWrapper.put("Cipher.RSA", ECCpresso_RSACipher.class);
      opClass2CTCryptoWrapper.put("Cipher.RawRSA", ECCpresso_RawRSACipher.class);
      opClass2CTCryptoWrapper.put("Cipher.SHA1withRSA", ECCpresso_RSACipher.class);
      opClass2CTCryptoWrapper.put("Cipher.DES", ECCpresso_DESCBCNoPad.class);
      opClass2CTCryptoWrapper.put("Cipher.DESede", ECCpresso_TDESCBCNoPad.class);
      opClass2CTCryptoWrapper.put("Cipher.AESCBC", ECCpresso_AESCBCNoPad.class);
      opClass2CTCryptoWrapper.put("Cipher.RC2", ECCpresso_RC2CBCNoPad.class);
      opClass2CTCryptoWrapper.put("Cipher.AESGCM", ECCpresso_AESGCM.class);
      opClass2CTCryptoWrapper.put("KA.DH", ECCpresso_DHKeyAgreement.class);
      opClass2CTCryptoWrapper.put("KA.ECDH", ECCpresso_ECDHKeyAgreement.class);
      opClass2CTCryptoWrapper.put("KA.RawECDH", ECCpresso_RawECDHKeyAgreement.class);
      opClass2CTCryptoWrapper.put("KA.ECMQV", ECCpresso_ECMQVKeyAgreement.class);
      opClass2CTCryptoWrapper.put("SIG.MD2withRSA", ECCpresso_MD2WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.MD5withRSA", ECCpresso_MD5WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA1withRSA", ECCpresso_SHA1WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA224withRSA", ECCpresso_SHA224WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA256withRSA", ECCpresso_SHA256WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA384withRSA", ECCpresso_SHA384WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA512withRSA", ECCpresso_SHA512WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.DSA", ECCpresso_DSA.class);
      opClass2CTCryptoWrapper.put("SIG.RawDSA", ECCpresso_RawDSA.class);
      opClass2CTCryptoWrapper.put("SIG.RawRSA", ECCpresso_RSASignature.class);
      opClass2CTCryptoWrapper.put("SIG.SHA1RSA", ECCpresso_SHA1WithRSA.class);
      opClass2CTCryptoWrapper.put("SIG.ECDSA", ECCpresso_ECDSASignature.class);
      opClass2CTCryptoWrapper.put("SIG.SHA1withECDSA", ECCpresso_ECDSASignature.class);
      opClass2CTCryptoWrapper.put("SIG.SHA224withECDSA", ECCpresso_SHA224WithECDSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA256withECDSA", ECCpresso_SHA256WithECDSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA384withECDSA", ECCpresso_SHA384WithECDSA.class);
      opClass2CTCryptoWrapper.put("SIG.SHA512withECDSA", ECCpresso_SHA512WithECDSA.class);
      opClass2CTCryptoWrapper.put("SIG.RawECDSA", ECCpresso_RawECDSASignature.class);
      opClass2CTCryptoWrapper.put("KF.ECDSA", ECCpresso_ECKeyFactory.class);
      opClass2CTCryptoWrapper.put("KF.ECDH", ECCpresso_ECKeyFactory.class);
      opClass2CTCryptoWrapper.put("KF.ECMQV", ECCpresso_ECKeyFactory.class);
      opClass2CTCryptoWrapper.put("KF.EC", ECCpresso_ECKeyFactory.class);
      opClass2CTCryptoWrapper.put("KF.ECC", ECCpresso_ECKeyFactory.class);
      opClass2CTCryptoWrapper.put("KF.DSA", DSAKeyFactory.class);
      // DH key factory requests go to the DSA key factory class here, and jceAlgNames likewise
      // sends "KF.DH" to the JCE "DSA" factory.
      opClass2CTCryptoWrapper.put("KF.DH", DSAKeyFactory.class);
      opClass2CTCryptoWrapper.put("KF.RSA", ECCpresso_RSAKeyFactory.class);
      opClass2CTCryptoWrapper.put("KPG.DH", ECCpresso_DHKeyPairGenerator.class);
      // "KPG.DSA" is served by the DH key pair generator class, matching the jceAlgNames entry
      // that maps it to JCE "DH".
      opClass2CTCryptoWrapper.put("KPG.DSA", ECCpresso_DHKeyPairGenerator.class);
      opClass2CTCryptoWrapper.put("KPG.RSA", ECCpresso_RSA_KPG.class);
      opClass2CTCryptoWrapper.put("KPG.ECDSA", ECCpresso_ECDSAKeyPairGenerator.class);
      opClass2CTCryptoWrapper.put("KPG.ECDH", ECCpresso_ECDSAKeyPairGenerator.class);
      opClass2CTCryptoWrapper.put("KPG.EC", ECCpresso_ECDSAKeyPairGenerator.class);
      opClass2CTCryptoWrapper.put("MAC.HmacMD5", HMAC.class);
      opClass2CTCryptoWrapper.put("MAC.HmacSHA1", HMAC.class);
      opClass2CTCryptoWrapper.put("MAC.HmacSHA224", HMAC.class);
      opClass2CTCryptoWrapper.put("MAC.HmacSHA256", HMAC.class);
      opClass2CTCryptoWrapper.put("MAC.HmacSHA384", HMAC.class);
      opClass2CTCryptoWrapper.put("MAC.HmacSHA512", HMAC.class);
      opClass2CTCryptoWrapper.put("MAC.NULL", NullMac.class);
      opClass2CTCryptoWrapper.put("MAC.SSL3MAC_SHA", SSL3RecordMac.class);
      opClass2CTCryptoWrapper.put("MAC.SSL3MAC_MD5", SSL3RecordMac.class);
      opClass2CTCryptoWrapper.put("MAC.SSL2MAC_SHA", SSL2RecordMac.class);
      opClass2CTCryptoWrapper.put("MAC.SSL2MAC_MD5", SSL2RecordMac.class);
      opClass2CTCryptoWrapper.put("PRNG.SHA1PRNG", ECCpressoPrng.class);
      
      // Turns the short digest suffix into the hyphenated name given to the ECCpresso_MD
      // constructor; for example, createCTObject("MD", "SHA256") returns new
      // ECCpresso_MD("SHA-256").
      ctHashNames = new HashMap(10);
      ctHashNames.put("SHA1", "SHA-1");
      ctHashNames.put("SHA224", "SHA-224");
      ctHashNames.put("SHA256", "SHA-256");
      ctHashNames.put("SHA384", "SHA-384");
      ctHashNames.put("SHA512", "SHA-512");
      ctHashNames.put("MD2", "MD2");
      ctHashNames.put("MD5", "MD5");
      
      // Gives, for each MAC name, the short digest suffix used to build the MAC's underlying
      // digest: "HmacSHA256" gives "SHA256", which leads to "MD.SHA256" and then to
      // ECCpresso_MD("SHA-256"). createJCEHMAC checks the value of the "NULL" entry and returns
      // NullMac without creating a digest.
      macHashNames = new HashMap(20);
      macHashNames.put("HmacMD5", "MD5");
      macHashNames.put("HmacSHA1", "SHA1");
      macHashNames.put("HmacSHA224", "SHA224");
      macHashNames.put("HmacSHA256", "SHA256");
      macHashNames.put("HmacSHA384", "SHA384");
      macHashNames.put("HmacSHA512", "SHA512");
      macHashNames.put("SSL3MAC_SHA", "SHA1");
      macHashNames.put("SSL3MAC_MD5", "MD5");
      macHashNames.put("SSL2MAC_SHA", "SHA1");
      macHashNames.put("SSL2MAC_MD5", "MD5");
      macHashNames.put("NULL", "");
      
      // Translates "opClass.alg" into the standard JCE algorithm string passed to getInstance; for
      // example, "Cipher.DES" becomes "DES/CBC/NoPadding". A value of "NULL" makes createJCEObject
      // return null instead of calling JCE. Pairs absent here, such as "KA.ECMQV" or "Cipher.RC2",
      // fail on the JCE path with "Unknown algorithm" even though the built-in table has them.
      jceAlgNames = new HashMap(100);
      jceAlgNames.put("MD.SHA1", "SHA-1");
      jceAlgNames.put("MD.SHA224", "SHA-224");
      jceAlgNames.put("MD.SHA256", "SHA-256");
      jceAlgNames.put("MD.SHA384", "SHA-384");
      jceAlgNames.put("MD.SHA512", "SHA-512");
      jceAlgNames.put("MD.MD5", "MD5");
      jceAlgNames.put("MD.MD2", "MD2");
      jceAlgNames.put("Cipher.RC4", "RC4");
      jceAlgNames.put("Cipher.NULL", "NULL");
      jceAlgNames.put("Cipher.RSA", "RSA/ECB/PKCS1Padding");
      jceAlgNames.put("Cipher.RawRSA", "RSA/ECB/NoPadding");
      jceAlgNames.put("Cipher.DES", "DES/CBC/NoPadding");
      jceAlgNames.put("Cipher.DESede", "DESede/CBC/NoPadding");
      jceAlgNames.put("Cipher.AESCBC", "AES/CBC/NoPadding");
      jceAlgNames.put("Cipher.AESGCM", "AES/GCM/NoPadding");
      jceAlgNames.put("KA.DH", "DH");
      jceAlgNames.put("KA.ECDH", "ECDH");
      jceAlgNames.put("KA.RawECDH", "RawECDH");
      jceAlgNames.put("SIG.MD2withRSA", "MD2withRSA");
      jceAlgNames.put("SIG.SHA1withRSA", "SHA1withRSA");
      jceAlgNames.put("SIG.SHA224withRSA", "SHA224withRSA");
      jceAlgNames.put("SIG.SHA256withRSA", "SHA256withRSA");
      jceAlgNames.put("SIG.SHA384withRSA", "SHA384withRSA");
      jceAlgNames.put("SIG.SHA512withRSA", "SHA512withRSA");
      jceAlgNames.put("SIG.MD5withRSA", "MD5withRSA");
      jceAlgNames.put("SIG.RawRSA", "RawRSA");
      jceAlgNames.put("SIG.RSA", "RSA");
      jceAlgNames.put("SIG.DSA", "SHA1withDSA");
      jceAlgNames.put("SIG.RawDSA", "DSANoHash");
      jceAlgNames.put("SIG.ECDSA", "ECDSA");
      jceAlgNames.put("SIG.MD5withECDSA", "MD5withECDSA");
      jceAlgNames.put("SIG.SHA1withECDSA", "SHA1withECDSA");
      jceAlgNames.put("SIG.SHA224withECDSA", "SHA224withECDSA");
      jceAlgNames.put("SIG.SHA256withECDSA", "SHA256withECDSA");
      jceAlgNames.put("SIG.SHA384withECDSA", "SHA384withECDSA");
      jceAlgNames.put("SIG.SHA512withECDSA", "SHA512withECDSA");
      jceAlgNames.put("SIG.RawECDSA", "ECDSANoHash");
      jceAlgNames.put("KF.ECDSA", "ECDSA");
      jceAlgNames.put("KF.ECDH", "ECDH");
      jceAlgNames.put("KF.EC", "ECDSA");
      jceAlgNames.put("KF.DH", "DSA");
      jceAlgNames.put("KF.DSA", "DSA");
      jceAlgNames.put("KF.RSA", "RSA");
      jceAlgNames.put("KPG.DH", "DH");
      jceAlgNames.put("KPG.DSA", "DH");
      jceAlgNames.put("KPG.RSA", "RSA");
      jceAlgNames.put("KPG.ECDSA", "ECDSA");
      jceAlgNames.put("KPG.ECDH", "ECDSA");
      jceAlgNames.put("KPG.EC", "ECDSA");
      jceAlgNames.put("MAC.HmacMD5", "HmacMD5");
      jceAlgNames.put("MAC.HmacSHA1", "HmacSHA1");
      jceAlgNames.put("MAC.HmacSHA224", "HmacSHA224");
      jceAlgNames.put("MAC.HmacSHA256", "HmacSHA256");
      jceAlgNames.put("MAC.HmacSHA384", "HmacSHA384");
      jceAlgNames.put("MAC.HmacSHA512", "HmacSHA512");
      jceAlgNames.put("MAC.NULL", "NULL");
      jceAlgNames.put("MAC.SSL3MAC_SHA", "SSL3MAC_SHA");
      jceAlgNames.put("MAC.SSL3MAC_MD5", "SSL3MAC_MD5");
      jceAlgNames.put("MAC.SSL2MAC_SHA", "SSL2MAC_SHA");
      jceAlgNames.put("MAC.SSL2MAC_MD5", "SSL2MAC_MD5");
      jceAlgNames.put("PRNG.SHA1PRNG", "SHA1PRNG");
      
      // Filled by isMDCloneable with a Boolean under "provider.alg"; it starts empty, so the first
      // check of each pair runs a trial clone.
      cloneableProviders = new HashMap(10);
   }

   /**
    * Synchronized on the class, so concurrent first calls create only one instance. If the
    * constructor fails, the error is logged and rethrown as an unchecked IllegalStateException,
    * and globalInstance stays null, so a later call tries again.
    */
   public static synchronized ProviderManager getGlobalInstance()
   {
      try {
         if (globalInstance == null) {
            globalInstance = new ProviderManager();
         }
         return globalInstance;
      } catch (ProviderManagerException e) {
         SSLLog.log(3, ProviderManager.class, e);
         throw new IllegalStateException(e.toString());
      }
   }
   
   /**
    * Looks up the built-in class for "opClass.alg" and throws ProviderManagerException for an
    * unknown pair, which createObject treats as a signal to try the next provider. Digests are
    * constructed directly with their mapped hash name; every other class needs an accessible
    * no-argument constructor, and reflection failures are turned into ProviderManagerException.
    */
   protected Object createCTObject(String opClass, String alg) 
      throws ProviderManagerException
   {
      Class objectClass = (Class)opClass2CTCryptoWrapper.get(opClass + "." + alg);
      if (objectClass == null) {
         throw new ProviderManagerException("Unknown operation/alg: "
                                      + opClass + "." + alg);
      }
      // The digest shortcut comes after the lookup, so an unknown digest still fails with the same
      // "Unknown operation/alg" message; every MD key in the table has a matching ctHashNames
      // entry.
      if (opClass.equals("MD")) {
         return new ECCpresso_MD((String)ctHashNames.get(alg));
      }
      // Saves the thread's current config so the finally block can restore it even when
      // construction throws, so the caller's config is never left replaced.
      SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
      try {
         // Instantiate under a fresh default SystemConfig; the caller's is restored afterwards.
         SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
         return objectClass.newInstance();
      } catch (IllegalAccessException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (InstantiationException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } finally {
    	  SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
      }
   }
   
   /**
    * Finds the JCE class and algorithm string, then reflectively calls getInstance(alg) for ".ANY"
    * or getInstance(alg, provider) for a named provider; for example, ("Cipher", "AESCBC", ".ANY")
    * calls javax.crypto.Cipher.getInstance("AES/CBC/NoPadding"). Every reflection failure is
    * logged and becomes ProviderManagerException.
    */
   protected Object createJCEObject(String opClass, String alg, String provider)
      throws ProviderManagerException
   {
      String objectClass = (String)opClass2JCEObj.get(opClass);
      String jceAlg = (String)jceAlgNames.get(opClass + "." + alg);
      if (jceAlg == null) {
         throw new ProviderManagerException("Unknown algorithm: "
                                      + opClass + "." + alg);
      }
      // Returns null for "NULL" before the class check; attemptProvider turns a null Cipher into
      // NullCipher.
      if (jceAlg.equals("NULL")) {
         return null;
      }
      if (objectClass == null) {
         throw new ProviderManagerException("Unknown operation: " + opClass);
      }
      try {
         Class jceClass = Class.forName(objectClass);
         // Any name other than ".ANY" is passed to JCE as a provider name; ".CT" and other
         // dot-prefixed names never get here because attemptProvider handles them first.
         if (!provider.equals(".ANY")) {
            Method getInstance = jceClass.getMethod("getInstance", 
                                                    new Class[] {String.class,
                                                                 String.class});
            Object ret = getInstance.invoke(null, new Object[] {jceAlg,
                                                                provider});
            SSLLog.log(3, this, objectClass + ".getInstance(" 
                       + jceAlg + ", " + provider + ") return: " + ret);
            return ret;
         }
         Method getInstance = jceClass.getMethod("getInstance", 
                                                 new Class[] {String.class});
         Object ret = getInstance.invoke(null, new Object[] {jceAlg});
         SSLLog.log(3, this, objectClass + ".getInstance(" 
                    + jceAlg + ") return: " + ret);
         return ret;
      } catch (ClassNotFoundException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (NoSuchMethodException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (IllegalAccessException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (InvocationTargetException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      }
   }
   
   /**
    * Instantiates the wrapper class configured for opClass and hands it the JCE object, so the
    * rest of the code sees the same CryptoWrapper type from either source.
    */
   protected CryptoWrapper createJCECryptoWrapper(String opClass, Object jceObj) 
      throws ProviderManagerException
   {
      String objectClass = (String)opClass2JCECryptoWrapper.get(opClass);
      if (objectClass == null) {
         throw new ProviderManagerException("Unknown operation: " + opClass);
      }
      // Same save-and-restore of the thread config as in createCTObject, so the wrapper is built
      // under a fresh default config.
      SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
      try {
         // Instantiate under a fresh default SystemConfig; the caller's is restored afterwards.
         SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
         Class jceClass = Class.forName(objectClass);
         Constructor create = jceClass.getConstructor(new Class[0]);
         CryptoWrapper newObj = (CryptoWrapper)create.newInstance(new Object[0]);
         newObj.setUnderlyingObject(jceObj);
         return newObj;
      } catch (ClassNotFoundException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (NoSuchMethodException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (IllegalAccessException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (InvocationTargetException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } catch (InstantiationException e) {
         SSLLog.log(3, this, e);
         throw new ProviderManagerException(e.toString());
      } finally {
    	  SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
      }
   }
   
   /**
    * Prefers a complete MAC from JCE. If that lookup or its wrapping fails, it falls back to the
    * built-in MAC class running over a JCE digest from the same provider. For example,
    * "SSL3MAC_SHA" falls back to the digest "SHA1", asks JCE for "SHA-1", wraps it in JceMd and
    * installs it under SSL3RecordMac. Failures in the fallback propagate to the caller.
    */
   protected Object createJCEHMAC(String task, 
                                  String alg, 
                                  int flags, 
                                  String provider)
      throws ProviderManagerException
   {
      Object hmac, md;
      String hashAlg;
      
      hashAlg = (String)macHashNames.get(alg);
      // The NULL MAC needs neither a provider nor a digest, so it is returned at once.
      if (hashAlg.equals("")) {
         return new NullMac();
      }
      try {
         hmac = createJCEObject("MAC", alg, provider);
         Object hmacWrap = createJCECryptoWrapper("MAC", hmac);
         return hmacWrap;
      } catch (ProviderManagerException e) {
         // Exceptions in this fallback are not caught here, so they reach attemptProvider's caller
         // as a failed attempt for this provider.
         md = createJCEObject("MD", hashAlg, provider);
         Object mdWrap = createJCECryptoWrapper("MD", md);
         hmac = createCTObject("MAC", alg);
         ((CryptoWrapper)hmac).setUnderlyingObject(mdWrap);
         return hmac;
      }
   }
   
   /**
    * Fully built-in path: builds the MAC class and installs a built-in digest named through
    * macHashNames; for example, "HmacSHA1" gives an HMAC over ECCpresso_MD("SHA-1"). NullMac gets
    * no digest.
    */
   protected Object createCTHMAC(String task, String alg, int flags)
      throws ProviderManagerException
   {
      Object hmac, md;
      
      hmac = createCTObject("MAC", alg);
      if (!(hmac instanceof NullMac)) {
         md = createCTObject("MD", (String)macHashNames.get(alg));
         ((CryptoWrapper)hmac).setUnderlyingObject(md);
      }
      return hmac;
   }

   /**
    * Tries exactly one provider and throws ProviderManagerException on failure, so createObject
    * can move on to the next name. Routing depends on the provider name: ".CT" builds from
    * built-in classes, ".ANY" and real names go through JCE, and any other dot-prefixed name is
    * rejected.
    */
   protected Object attemptProvider(String task, String opClass, 
                                    String alg, int flags, String provider) 
      throws ProviderManagerException
   {
      // When a cloneable digest is requested but this provider's digest fails the clone test, it
      // builds CloneableHash over independent copies. The recursion clears FLAG_CLONEABLE, so it
      // cannot reach this branch again.
      if (((flags & FLAG_CLONEABLE) != 0) && opClass.equals("MD")) {
         if (!isMDCloneable(provider, alg)) {
            // With N default copies, N separate digest objects are created from the same provider;
            // a failure on any one of them aborts the whole attempt.
            int copyNum = CloneableHash.getDefaultCopies();
            MessageDigest[] copies = new MessageDigest[copyNum];
            for (int i = 0; i < copyNum; i++) {
               copies[i] = 
                  (MessageDigest)attemptProvider(task, opClass, 
                                                 alg, (flags & ~FLAG_CLONEABLE), 
                                                 provider);
            }
            return new CloneableHash(copies);
         }
      }
      // Names starting with "." are pseudo-providers; only ".CT" and ".ANY" are accepted.
      if (provider.startsWith(".")) {
         if (provider.equals(PROVIDER_CT)) {
            if (opClass.equals(OP_MAC)) {
               return createCTHMAC(opClass, alg, flags);
            }
            return createCTObject(opClass, alg);
         } else if (provider.equals(PROVIDER_ANY)) {
            // Fall through, will be taken care of in JCE
         } else {
            // Any other dot-prefixed name counts as a failed attempt, and createObject tries the
            // next provider.
            throw new ProviderManagerException("Not implemented yet!");
         }
      }
      if (opClass.equals(OP_MAC)) {
         return createJCEHMAC(opClass, alg, flags, provider);
      } else {
         Object jceObj = createJCEObject(opClass, alg, provider);
         // A null result for a Cipher comes only from the "NULL" mapping, so Cipher.NULL becomes
         // NullCipher even on the JCE path.
         if (jceObj == null && opClass.equals("Cipher")) {
            return new NullCipher();
         }
         Object jceWrapper = createJCECryptoWrapper(opClass, jceObj);
         return jceWrapper;
      }
   }
   
   /**
    * Public entry point. The policy returns provider names in order of preference, and the first
    * successful attempt wins; each failure is logged and skipped. An empty list, or failure of
    * every provider, ends in NoSuchAlgorithmException naming task, opClass, alg and flags. A
    * seeding failure is also caught by the loop, so that PRNG is discarded and the next provider
    * is tried.
    */
   public Object createObject(String task, String opClass, String alg, int flags)
      throws NoSuchAlgorithmException
   {
      String[] providers;
      Object obj;
      
      try {
        // A policy failure is reported at once as NoSuchAlgorithmException, and no provider is
        // attempted.
        providers = policy.selectProvider(task, opClass, alg, flags);
      } catch (ProviderManagerException e) {
         SSLLog.log(3, this, e);
         throw new NoSuchAlgorithmException(e.toString());
      }
      for (int i = 0; i < providers.length; i++) {
        try {
          obj = attemptProvider(task, opClass, alg, flags, providers[i]);
          // The watcher hears only about the provider that actually succeeded, and it hears about
          // it before any seeding, so a PRNG whose seeding later fails has already been reported.
          if (cryptoWatcher != null) {
             cryptoWatcher.handleCryptoInstantiation(opClass, alg, providers[i]);
          }
          if (opClass.equals(OP_PRNG) && ((flags & FLAG_NOSEED) == 0)) {
             // The cast requires every PRNG implementation, built-in or wrapped, to implement
             // Prng.
             seedPrng((Prng)obj);
          }
          return obj;
        } catch (ProviderManagerException e) {
         SSLLog.log(3, this, e);
          // Loop through rest
        }
      }
      throw new NoSuchAlgorithmException("Couldn't find any provider for " 
                                         + task + ":" + opClass + 
                                         ":" + alg + "/" + flags);
   }
   
   /**
    * Only later createObject calls use the new policy; objects already created are unaffected.
    */
   public synchronized void setProviderPolicy(ProviderPolicy newPolicy)
   {
      policy = newPolicy;
   }
   
   public ProviderPolicy getProviderPolicy()
   {
      return policy;
   }
   
   /**
    * Sets a CryptoWatcher object to watch over the creation of cryptographic
    * primitives in this component. 
    * @param cryptoWatcher The CryptoWatcher object to be used to watch over the creation of cryptographic
    * primitives in this component.
    * @see com.zalmerix.tls.provider.CryptoWatcher
    */
   public synchronized void setCryptoWatcher(CryptoWatcher cryptoWatcher)
   {
      this.cryptoWatcher = cryptoWatcher;
   }

   /**
    * @return The CryptoWatcher instance being used to watch over the creation of cryptographic
    * primitives in this component.
    * @see com.zalmerix.tls.provider.CryptoWatcher
    */
   public synchronized CryptoWatcher getCryptoWatcher()
   {
      return cryptoWatcher;
   }
   
   /**
    * To be called by an application to set a desired seed value before
    * PRNGs are created. The seed is used once and then cleared.
    * @param seed The seed
    */
   public synchronized void setCustomSeed(byte[] seed)
   {
      // The array is kept by reference, not copied, so seedPrng's zero-fill also clears the
      // caller's array after the first use.
      this.seed = seed;
   }
   
   /**
    * The custom seed applies to exactly the next PRNG seeded; after that, each PRNG gets a fresh
    * 20-byte seed from SeedManager. Synchronized so that two PRNGs cannot both take the one-shot
    * seed.
    */
   protected synchronized void seedPrng(Prng prng) throws ProviderManagerException
   {
      if (this.seed != null) {
         prng.setSeed(this.seed);
         // Clears the stored bytes before the reference is dropped, which also clears the caller's
         // array.
         Arrays.fill(this.seed, (byte)0);
         this.seed = null;
      } else {
         byte[] seed = SeedManager.getSeedManager().getSeed(20);
         // A missing seed turns into ProviderManagerException, which createObject catches before
         // trying the next provider.
         if (seed == null) {
            throw new ProviderManagerException("Cannot obtain seed");
         }
         prng.setSeed(seed);
      }
   }
   
   /**
    * Builds a trial digest with flags 0, so the clone branch of attemptProvider is not re-entered,
    * feeds it five bytes so that the clone has state to copy, and clones it. The answer is cached
    * under "provider.alg" either way, so a provider that cannot even create the digest is recorded
    * as not cloneable, and later calls skip the trial.
    */
   protected boolean isMDCloneable(String provider, String alg)
   {
      Boolean cached = (Boolean)cloneableProviders.get(provider + "." + alg);
      if (cached != null) {
         return cached.booleanValue();
      }
      boolean answer = false;
      try {
         MessageDigest md = (MessageDigest)attemptProvider("TLS", 
                                                           "MD", 
                                                           alg, 
                                                           0, 
                                                           provider);
         byte[] dummy = new byte[] {1, 2, 3, 4, 5};
         md.update(dummy);
         MessageDigest md2 = (MessageDigest)md.clone();
         if (md2 == null) {
            answer = false;
         }
         answer = true;
      } catch (ProviderManagerException e) {
         answer = false;
      } catch (CloneNotSupportedException e) {
         answer = false;
      }
      // This cache lookup runs before the trial, so each provider/alg pair is tested at most once
      // per ProviderManager instance.
      cloneableProviders.put(provider + "." + alg, new Boolean(answer));
      return answer;
   }
}
