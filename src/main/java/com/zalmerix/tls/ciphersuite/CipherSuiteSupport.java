/*
 * Works out which TLS cipher suites the installed crypto providers can back, keeps them as one
 * shared sorted array, and answers lookups against it. Class initialisation first probes the
 * provider manager for hash, MAC, signature, key-agreement and cipher algorithms and stores the
 * results in static boolean flags. It then builds the suite array from those flags and records
 * which JVM vendor string was seen. Lookups match a suite either by its description string or by
 * its numeric tag under a given protocol numbering, and a stream variant reads the tag off the
 * input before matching. The public name list is filtered by a vendor allow-list and loses export,
 * PSK, anonymous and null-cipher names.
 */
package com.zalmerix.tls.ciphersuite;

import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The bare suite constants used below, such as TLS_RSA_WITH_RC4_128_MD5, are inherited from the
 * two implemented interfaces, so a new suite has to be declared there before loadCipherSuites can
 * add it.
 */
public final class CipherSuiteSupport implements CryptoNames,
	CipherSuites
{

	private static final Boolean VALUE = new Boolean(true);
	
    // flags for testing the availability of crypto algorithms
    private static boolean haveECDSA = false;
    private static boolean haveDSA = false;
    private static boolean haveRSASignature = false;

    /**
     * Key-agreement flags: haveDH gates every DHE, DHE_PSK and anonymous DH suite, and haveECDH
     * gates every ECDH, ECDHE and anonymous ECDH suite.
     */
    private static boolean haveDH = false;
    private static boolean haveECDH = false;
    private static boolean haveECMQV = false;

    /**
     * Bulk-cipher flags: each one gates its own block of suites in loadCipherSuites. haveRSACipher
     * instead gates the RSA key-exchange suites inside those blocks and the RSA null-cipher
     * suites.
     */
    private static boolean haveDESede = false;
    private static boolean haveRSACipher = false;
    private static boolean haveDES = false;
    private static boolean haveRC4 = false;
    private static boolean haveAESCBC = false;
    private static boolean haveAESGCM = false;

    private static boolean haveRSA512Key = false;
    private static boolean haveRSA1024Key = false;
    /**
     * Sorted array of usable suites, written only by loadCipherSuites. It is set during class
     * initialisation, and reset replaces it with a new array rather than changing the old one in
     * place, so a caller holding the old array keeps the old contents.
     */
    private static CipherSuite[] cipherSuites;
    /**
     * Allow-list for the vendor filter; it stays null until the first call that needs it and is
     * reused after that.
     */
    private static HashSet ibmCiphers;
    
    public static synchronized String[] getCipherSuiteNames()
	{
		// Builds a new array of description strings on each call, in the same sorted order as
		// cipherSuites, so changing the result does not touch the shared state.
		String[] retval = new String[cipherSuites.length];

		for(int i=0; i<retval.length; i++)
		{
			retval[i] = cipherSuites[i].getDescription();
		}
		return retval;
	}
    
    public static synchronized CipherSuite[] getCipherSuites()
    {
    	// Hands back the shared array itself, not a copy; writing into it changes what every later
    	// lookup in this class sees until the next reset.
    	return cipherSuites;
    }

    public static synchronized CipherSuite getCipherSuite(
    	ProtocolNumbers pName,
    	int tag)
	{
		// Linear scan that returns the first suite whose tag equals tag, or null when none does.
		// Each tag is read through getTag(pName), so whether a suite matches depends on which
		// numbering is passed.
		for(int i=0; i<cipherSuites.length; i++)
		{
			int tempTag = cipherSuites[i].getTag(pName);
			if(tag == tempTag)
			{
				return cipherSuites[i];
			}
		}
		return null;
	}
    
    public static synchronized boolean isSupported(String suite)
	{
		// True when some suite's description equals suite exactly; the test is case-sensitive
		// because getCipherSuite(String) below uses String.equals.
		return (getCipherSuite(suite) != null);
	}
		
    public static synchronized CipherSuite getCipherSuite(String suite)
	{
		// Linear scan by description with exact, case-sensitive equality; it returns the first
		// match in sorted order, or null when no loaded suite has that name.
		for(int i=0; i<cipherSuites.length; i++)
		{
			if(cipherSuites[i].getDescription().equals(suite))
			{
				return cipherSuites[i];
			}
		}
		return null;
	}

    /**
     * Result of reading a tag from a stream: tag always holds the raw value read, and suite is
     * null when no loaded suite has that tag, so the raw value survives a failed lookup.
     */
    public static class CipherSuiteAndTag
    {
    	public CipherSuite suite;
    	public int tag;
    }
    
    /**
     * Returns information about a CipherSuite from an InputStream. Because
     * the CipherSuites offered depend on the version, the version is required.
     *
     * @param in Incoming data stream
     * @param version ProtocolVersion to use when reading the data
     * @param pName Protocol version to use
     * @return CipherSuiteAndTag information
     */
    public static synchronized CipherSuiteAndTag getCipherSuite(InputStream in,
                                                     ProtocolVersion version,
                                                     ProtocolNumbers pName)
        throws IOException
    {
        int tag;
        // SSL20 passes a field width of 3 to readUIntN and every other version passes 2, so
        // version must match the data being parsed or the stream position falls out of step.
        if(version.equals(ProtocolVersions.SSL20)) 
        {
            tag = Util.readUIntN(in, 3);
        } else {
            tag = Util.readUIntN(in, 2);
        }
        
        // A new holder is built on every call, so a caller may keep it or change it freely.
        CipherSuiteAndTag toReturn = new CipherSuiteAndTag();
        toReturn.tag = tag;
        // The lookup uses pName alone; version only decides how wide the tag field read above was.
        toReturn.suite = getCipherSuite(pName, tag);
        
        return toReturn;
    }
    
    public static synchronized void reset()
	{
		// Rebuilds the suite array from the flags set during class initialisation. It does not
		// probe the providers again, so an algorithm installed after the class loaded is not
		// picked up.
		loadCipherSuites();
	}
    
    /**
     * Check if a particular crypto algorithm is available.
     *
     * @param alg String name of the algorithm, for example "ECDSA"
     * @return true if alg is available.
     */
    public static synchronized boolean isCryptoAlgAvail (String alg)
    {
        // Only these four names are recognised, by exact case-sensitive match; any other name,
        // including DH or ECDH, returns false even when the matching flag is set. RSA reports the
        // signature flag, not haveRSACipher, and a null alg throws NullPointerException here.
        if (alg.equals("DSA"))
            return haveDSA;

        if (alg.equals("ECDSA"))
            return haveECDSA;

        if (alg.equals("ECMQV"))
            return haveECMQV;

        if (alg.equals("RSA"))
            return haveRSASignature;

        return false;
    }
    
    /**
     * Determine if an algorithm is available or not. There are TLS
     * requirements on which algorithms must be present. We use this
     * method to check for the algorithm.
     */
    private static boolean queryAlg (String opClass, String alg)
    {
        // Success means only that createObject returned without one of the two caught exceptions;
        // the object it builds is dropped at once. Any other runtime exception propagates to the
        // caller, and during class initialisation that would make the class fail to load.
        try
        {	
            TLSSystem.getProviderManager().createObject("TLS", opClass, alg, 0);
            return true; // if no exception, we have algorithm
        }
        catch (NoSuchAlgorithmException e)
        {
            // we assume algorithm is not installed
        	SSLLog.log(3, CipherSuiteSupport.class, e);
            return false;
        }
        catch (IllegalArgumentException iae)
        {
        	// the provider may reject the parameter
        	SSLLog.log(3, CipherSuiteSupport.class, iae);
        	return false;
        }
    }
     

    /**
     * Check some crypto algorithm requirements for TLS.
     */
    private static synchronized void checkCryptography ()
    {
        // These hash algorithms are required
        if ( !queryAlg("MD", "SHA1") ||
             !queryAlg("MD", "MD5") ||
             !queryAlg("MAC", "HmacSHA1") ||
             !queryAlg("MAC", "HmacMD5") )
        {
            // If any of the four hash or MAC probes fails, every flag below keeps its initial
            // false, so loadCipherSuites yields an empty array. The || chain stops at the first
            // missing algorithm.
            return;
        }
        
        haveECDSA = queryAlg ("SIG", "ECDSA");
        haveDSA   = queryAlg ("SIG", "DSA");
        // Needs both RSA signature forms; && skips the MD5withRSA probe when SHA1withRSA is
        // missing.
        haveRSASignature =
            queryAlg ("SIG", "SHA1withRSA") &&
            queryAlg ("SIG", "MD5withRSA");
        
        haveDH    = queryAlg ("KA", "DH");
        haveECDH  = queryAlg ("KA", "ECDH");
        haveECMQV = queryAlg ("KA", "ECMQV");
        
        haveDESede= queryAlg ("Cipher", "DESede");
        haveDES   = queryAlg ("Cipher", "DES");
        haveAESCBC= queryAlg ("Cipher", "AESCBC");
        haveRC4 = queryAlg ("Cipher", "RC4");
        haveAESGCM = queryAlg ("Cipher", "AESGCM");
        // Tracked apart from haveRSASignature: loadCipherSuites uses this flag for the TLS_RSA_
        // and RSA_PSK suites and the signature flag for the ECDH_RSA, ECDHE_RSA and DHE_RSA ones.
        haveRSACipher = queryAlg ("Cipher", "RSA");
    }

    /**
     * Load the array of CipherSuites which we support. We shall
     * load all the CipherSuites that we believe we support, as long as the
     * algorithms are present
     */
    private static synchronized void loadCipherSuites ()
    {
        // The raw list is filled in blocks, grouped first by bulk cipher and then by key exchange,
        // and each suite is added only when every flag its block tests is true. Insertion order
        // does not matter, because the list is sorted before it is stored.
        ArrayList supported = new ArrayList();

        // Example with only haveRC4 and haveRSACipher true: this block adds the PSK suite and the
        // three RSA ones. The later RC4 export checks fail because the RSA signature flag is
        // false, and the null block adds three RSA suites, giving seven in all.
        if (haveRC4)
        {
        	// PSK suites here are gated by the cipher flag alone, with no signature or
        	// key-agreement test.
        	supported.add(TLS_PSK_WITH_RC4_128_SHA);
        
            if (haveRSACipher)
            {
                supported.add(TLS_RSA_WITH_RC4_128_MD5);
                supported.add(TLS_RSA_WITH_RC4_128_SHA);
                supported.add(TLS_RSA_PSK_WITH_RC4_128_SHA);
            }
                
            if (haveDH)
            {
            	supported.add(TLS_DHE_PSK_WITH_RC4_128_SHA);
            	
                if (haveDSA)
                {
                    supported.add(TLS_DHE_DSS_WITH_RC4_128_SHA);
                }
            }
            if (haveECDH && haveECDSA)
            {
                supported.add(TLS_ECDH_ECDSA_WITH_RC4_128_SHA);
                supported.add(TLS_ECDHE_ECDSA_WITH_RC4_128_SHA);
            }
            if (haveECDH && haveRSASignature)
            {
                supported.add(TLS_ECDH_RSA_WITH_RC4_128_SHA);
                supported.add(TLS_ECDHE_RSA_WITH_RC4_128_SHA);
            }
            if (haveECMQV && haveECDSA)
            {
                supported.add(TLS_ECMQV_ECDSA_WITH_RC4_128_SHA);
            }
        }

        // The GCM block has no PSK or DSS entries; each entry needs the key-exchange test beside
        // it as well as haveAESGCM.
        if (haveAESGCM)
        {

            if (haveECDH && haveECDSA) {
                supported.add(TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256);
                supported.add(TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384);
                supported.add(TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);
                supported.add(TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384);

            }
            if (haveRSACipher) {
                supported.add(TLS_RSA_WITH_AES_128_GCM_SHA256);
                supported.add(TLS_RSA_WITH_AES_256_GCM_SHA384);
            }
            if (haveECDH && haveRSASignature) {
                supported.add(TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256);
                supported.add(TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384);
                supported.add(TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
                supported.add(TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);
            }
            if (haveDH && haveRSASignature) {
                supported.add(TLS_DHE_RSA_WITH_AES_128_GCM_SHA256);
                supported.add(TLS_DHE_RSA_WITH_AES_256_GCM_SHA384);
            }
        }
        
        if (haveAESCBC)
        {
        	supported.add(TLS_PSK_WITH_AES_128_CBC_SHA);
        	supported.add(TLS_PSK_WITH_AES_256_CBC_SHA);

            if (haveRSACipher)
            {
                supported.add(TLS_RSA_WITH_AES_128_CBC_SHA);
                supported.add(TLS_RSA_WITH_AES_256_CBC_SHA);

                supported.add(TLS_RSA_PSK_WITH_AES_128_CBC_SHA);
                supported.add(TLS_RSA_PSK_WITH_AES_256_CBC_SHA);
                supported.add(TLS_RSA_WITH_AES_128_CBC_SHA256);
                supported.add(TLS_RSA_WITH_AES_256_CBC_SHA256);
            }
            if (haveECDH && haveECDSA)
            {
                supported.add(TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA);
                supported.add(TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA);
                supported.add(TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA);
                supported.add(TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA);
                supported.add(TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256);
                supported.add(TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384);
                supported.add(TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256);
                supported.add(TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384);
            }
            if (haveECDH && haveRSASignature)
            {
                supported.add(TLS_ECDH_RSA_WITH_AES_128_CBC_SHA);
                supported.add(TLS_ECDH_RSA_WITH_AES_256_CBC_SHA);
                supported.add(TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA);
                supported.add(TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA);
                supported.add(TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256);
                supported.add(TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256);
                supported.add(TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384);
                supported.add(TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384);
            }

            if (haveECMQV && haveECDSA)
            {
                supported.add(TLS_ECMQV_ECDSA_WITH_AES_128_CBC_SHA);
                supported.add(TLS_ECMQV_ECDSA_WITH_AES_256_CBC_SHA);
            }

            if (haveDH && haveRSASignature)
            {
                supported.add(TLS_DHE_RSA_WITH_AES_128_CBC_SHA);
                supported.add(TLS_DHE_RSA_WITH_AES_256_CBC_SHA);
                supported.add(TLS_DHE_RSA_WITH_AES_128_CBC_SHA256);
                supported.add(TLS_DHE_RSA_WITH_AES_256_CBC_SHA256);
            }
            
            // DHE_PSK suites need only haveDH, unlike the DHE_RSA and DHE_DSS entries around them,
            // which also need a signature flag.
            if (haveDH)
            {
            	supported.add(TLS_DHE_PSK_WITH_AES_128_CBC_SHA);
            	supported.add(TLS_DHE_PSK_WITH_AES_256_CBC_SHA);
            }

            if (haveDH && haveDSA)
            {
                supported.add(TLS_DHE_DSS_WITH_AES_128_CBC_SHA);
                supported.add(TLS_DHE_DSS_WITH_AES_256_CBC_SHA);
                supported.add(TLS_DHE_DSS_WITH_AES_128_CBC_SHA256);
                supported.add(TLS_DHE_DSS_WITH_AES_256_CBC_SHA256);
            }
        }

        
        // The triple-DES block follows the RC4 pattern: the PSK suite on the cipher flag alone,
        // then RSA, DHE and elliptic-curve variants on their own flags.
        if (haveDESede)
        {
        	supported.add(TLS_PSK_WITH_3DES_EDE_CBC_SHA);
        	
            if (haveRSACipher)
            {
                supported.add(TLS_RSA_WITH_3DES_EDE_CBC_SHA);
                supported.add(TLS_RSA_WITH_3DES_EDE_CBC_MD5);
                supported.add(TLS_RSA_PSK_WITH_3DES_EDE_CBC_SHA);
            }
            
            if (haveDH)
            {
            	supported.add(TLS_DHE_PSK_WITH_3DES_EDE_CBC_SHA);
            	
                if (haveDSA)
                {
                    supported.add(TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA);
                }
                if (haveRSASignature)
                {
                    supported.add(TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA);
                }
            }
            if (haveECDH && haveECDSA)
            {
                supported.add(TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA);
                supported.add(TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA);
            }
            if (haveECDH && haveRSASignature)
            {
                supported.add(TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA);
                supported.add(TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA);
            }
            if (haveECMQV && haveECDSA)
            {
            	supported.add(TLS_ECMQV_ECDSA_WITH_3DES_EDE_CBC_SHA);
            }
        }
        // In the DES block, the DHE suites need haveDH together with the DSA or RSA signature
        // flag, and the ECMQV suite needs haveECMQV with haveECDSA.
        if (haveDES)
        {
        	
            if (haveRSACipher)
            {
                supported.add(TLS_RSA_WITH_DES_CBC_SHA);
            }
            supported.add (TLS_RSA_WITH_DES_CBC_MD5);
            
            if (haveDH && haveDSA)
            {
                supported.add (TLS_DHE_DSS_WITH_DES_CBC_SHA);
            }
            if (haveDH && haveRSASignature)
            {
                supported.add (TLS_DHE_RSA_WITH_DES_CBC_SHA);
            }
            if (haveECMQV && haveECDSA)
            {
            	supported.add(TLS_ECMQV_ECDSA_WITH_DES_CBC_SHA);
            }
        }
        
        // Export suites come in the following blocks: the RSA ones need both the RSA cipher and
        // RSA signature flags, while the DSS ones need haveDH and haveDSA.
        if (haveRC4)
        {
            if (haveRSACipher && haveRSASignature)
            {
                supported.add (TLS_RSA_EXPORT1024_WITH_RC4_56_SHA);
            }
            if (haveDH && haveDSA)
            {
                supported.add (TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA);
            }
        }
        if (haveDES)
        {
            if (haveRSACipher && haveRSASignature)
            {
                supported.add (TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA);
            }
            if (haveDH && haveDSA)
            {
                supported.add (TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA);
            }
        }
        if (haveRC4)
        {
            // export level cipher
            if (haveRSACipher && haveRSASignature)
            {
                supported.add (TLS_RSA_EXPORT_WITH_RC4_40_MD5);
            }
        }

        if (haveDES)
        {
            if (haveDH && haveDSA)
            {
                supported.add (TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA);
            }
            if (haveDH && haveRSASignature)
            {
                supported.add (TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA);
            }
        }
        // This RSA export suite needs DES plus both RSA flags, like the RSA export suites above.
        if (haveDES && haveRSACipher && haveRSASignature)
        {
            supported.add (TLS_RSA_EXPORT_WITH_DES40_CBC_SHA);
        }
        // Null-cipher suites skip any bulk-cipher test and depend only on the key-exchange and
        // signature flags.
        if (haveRSACipher)
        {
            supported.add (TLS_RSA_WITH_NULL_MD5);
            supported.add (TLS_RSA_WITH_NULL_SHA);
            supported.add (TLS_RSA_WITH_NULL_SHA256);
        }
        if (haveECDH && haveECDSA)
        {
            supported.add (TLS_ECDH_ECDSA_WITH_NULL_SHA);
            supported.add (TLS_ECDHE_ECDSA_WITH_NULL_SHA);
        }
        if (haveECDH && haveRSASignature)
        {
            supported.add (TLS_ECDH_RSA_WITH_NULL_SHA);
            supported.add (TLS_ECDHE_RSA_WITH_NULL_SHA);
        }
        if (haveECMQV && haveECDSA)
        {
        	supported.add(TLS_ECMQV_ECDSA_WITH_NULL_SHA);
        }
        
        // Anonymous DH suites need haveDH plus the matching bulk-cipher flag, and no signature
        // flag.
        if (haveDH)
        {
            if (haveDESede)
            {
                supported.add (TLS_DH_anon_WITH_3DES_EDE_CBC_SHA);
            }
            if (haveRC4)
            {
                supported.add (TLS_DH_anon_WITH_RC4_128_MD5);
            }
            if (haveDES)
            {
                supported.add (TLS_DH_anon_WITH_DES_CBC_SHA);
            }
            if (haveAESCBC)
            {
                supported.add (TLS_DH_anon_WITH_AES_128_CBC_SHA);
                supported.add (TLS_DH_anon_WITH_AES_256_CBC_SHA);
                
                // SHA-256 variants
                supported.add (TLS_DH_anon_WITH_AES_128_CBC_SHA256);
                supported.add (TLS_DH_anon_WITH_AES_256_CBC_SHA256);
            }
        }
        // The anonymous DH export suites are added after the other anonymous ones, but the final
        // sort decides where they end up.
        if (haveDH)
        {
            if (haveRC4)
            {
                supported.add (TLS_DH_anon_EXPORT_WITH_RC4_40_MD5);
            }
            if (haveDES)
            {
                supported.add (TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA);
            }
        }

        // The anonymous ECDH null suite needs only haveECDH; the other anonymous ECDH suites also
        // need their cipher flag.
        if (haveECDH)
        {
        	supported.add (TLS_ECDH_anon_WITH_NULL_SHA);
        	
            if (haveRC4)
            {
                supported.add (TLS_ECDH_anon_WITH_RC4_128_SHA);
            }
            if (haveDESede)
            {
                supported.add(TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA);
            }
            if (haveAESCBC)
            {
                supported.add (TLS_ECDH_anon_WITH_AES_128_CBC_SHA);
                supported.add (TLS_ECDH_anon_WITH_AES_256_CBC_SHA);
            }
        }
        
        // The raw sort uses CipherSuite's natural ordering and throws ClassCastException if the
        // elements are not mutually Comparable. This order is the one every name list and lookup
        // in this class sees.
        Collections.sort(supported);
        // The field is assigned before toArray fills it; synchronized readers cannot see the
        // unfilled array because they and this method hold the same class lock.
        cipherSuites = new CipherSuite[supported.size()];
        supported.toArray(cipherSuites);
    }
    
    /**
     * Vendor codes for detectedVendor. Only code 1 changes behaviour, in getJSSECipherSuiteNames;
     * codes 0 and 2 are treated alike.
     */
    private final static int SUN  = 0;
    private final static int IBM  = 1;
    private final static int OTHER = 2;
    /**
     * Set once in the static block below and not changed afterwards.
     */
    private static int detectedVendor;

    static {
        // Probing must run before loading because loadCipherSuites reads the flags. The flag
        // initialisers above run first because Java runs static initialisers in text order, so
        // moving those declarations below this block would reset the flags to false after probing.
        checkCryptography();
        loadCipherSuites();
        String vendor = System.getProperty("java.vendor");
        if (vendor != null) {
            // Lowercasing makes the substring tests case-insensitive. The first test wins, so a
            // vendor string that matches both substrings gets code 0.
            vendor = vendor.toLowerCase();
            if (vendor.indexOf("sun") != -1) {
                detectedVendor = SUN;
            } else if (vendor.indexOf("ibm") != -1) {
                detectedVendor = IBM;
            } else {
                detectedVendor = OTHER;
            }
        } else {
            // A missing property gets the same code as an unrecognised vendor.
            detectedVendor = OTHER;
        }
    }
    
    /**
     * Not synchronized itself, but it reads names through the synchronized getter and so works on
     * its own copy. The vendor allow-list runs first, then the export, PSK, anonymous and null
     * filter.
     */
    public static String [] getJSSECipherSuiteNames() {
        String[] supported = getCipherSuiteNames();
        if (detectedVendor == IBM) {
            supported = getIBMJSSECipherSuiteNames(supported);
        }
        return removeExportPSKAnonNullSuites(supported);
    }

    private static String[] removeExportPSKAnonNullSuites(String[] supported) {
        // A null array passes through as null; otherwise a new array is returned and the input is
        // left unchanged.
        if (supported == null) { return null; }
        String current;
        ArrayList al = new ArrayList();
        for (int i=0; i<supported.length; i++) {
            current = supported[i].toLowerCase();
            // Each word is matched case-insensitively anywhere in the name. For example,
            // TLS_DH_anon_WITH_AES_128_CBC_SHA is dropped because it contains anon, and
            // TLS_RSA_WITH_AES_128_CBC_SHA is kept; survivors keep their order.
            if ((current.indexOf("export") == -1) &&
                (current.indexOf("psk") == -1) &&
                (current.indexOf("anon") == -1) &&
                (current.indexOf("null") == -1)) {
                al.add(supported[i]);
            }
        }
        String [] toReturn = new String[al.size()];
        al.toArray(toReturn);
        return toReturn;
    }

    private static String[] getIBMJSSECipherSuiteNames (String [] supported) {
        // The allow-list is built on first use and reused. A suite survives only if its name
        // matches an entry exactly, including case, and survivors keep their original order.
        if (ibmCiphers == null) { ibmCiphers = buildIBMCiphers(); }
        ArrayList permitted = new ArrayList();
        for (int i=0; i<supported.length; i++) {
            if (ibmCiphers.contains(supported[i])) {
                permitted.add(supported[i]);
            }
        }
        String [] toReturn = new String[permitted.size()];
        permitted.toArray(toReturn);
        return toReturn;
    }

    // Cipher suite names permitted when running on an IBM JVM.
    private static HashSet buildIBMCiphers() {
        // Only membership is tested, so entry order does not matter. The list repeats the same
        // suffixes under both SSL_ and TLS_ prefixes, so a name in either form can match.
        final HashSet toReturn = new HashSet();        
        toReturn.add("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("SSL_DHE_DSS_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_DHE_DSS_WITH_AES_128_CBC_SHA");
        toReturn.add("SSL_DHE_DSS_WITH_AES_256_CBC_SHA");
        toReturn.add("SSL_DHE_DSS_WITH_DES_CBC_SHA");
        toReturn.add("SSL_DHE_DSS_WITH_RC4_128_SHA");
        toReturn.add("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("SSL_DHE_RSA_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_DHE_RSA_WITH_AES_128_CBC_SHA");
        toReturn.add("SSL_DHE_RSA_WITH_AES_256_CBC_SHA");
        toReturn.add("SSL_DHE_RSA_WITH_DES_CBC_SHA");
        toReturn.add("SSL_DH_ANON_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("SSL_DH_ANON_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("SSL_DH_ANON_EXPORT_WITH_RC4_40_MD5");
        toReturn.add("SSL_DH_ANON_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_DH_ANON_WITH_AES_128_CBC_SHA");
        toReturn.add("SSL_DH_ANON_WITH_AES_256_CBC_SHA");
        toReturn.add("SSL_DH_ANON_WITH_DES_CBC_SHA");
        toReturn.add("SSL_DH_ANON_WITH_RC4_128_MD5");
        toReturn.add("SSL_DH_ANON_WITH_RC4_MD5");
        toReturn.add("SSL_DH_DSS_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_DH_DSS_WITH_AES_128_CBC_SHA");
        toReturn.add("SSL_DH_DSS_WITH_AES_256_CBC_SHA");
        toReturn.add("SSL_DH_DSS_WITH_DES_CBC_SHA");
        toReturn.add("SSL_DH_RSA_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_DH_RSA_WITH_AES_128_CBC_SHA");
        toReturn.add("SSL_DH_RSA_WITH_AES_256_CBC_SHA");
        toReturn.add("SSL_DH_RSA_WITH_DES_CBC_SHA");
        toReturn.add("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("SSL_RSA_EXPORT_WITH_RC2_40_CBC_MD5");
        toReturn.add("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
        toReturn.add("SSL_RSA_EXPORT_WITH_RC4_40_MD5");
        toReturn.add("SSL_RSA_FIPS_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_RSA_FIPS_WITH_DES_CBC_SHA");
        toReturn.add("SSL_RSA_WITH_3DES_EDE_CBC_MD5");
        toReturn.add("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_RSA_WITH_AES_128_CBC_SHA");
        toReturn.add("SSL_RSA_WITH_AES_256_CBC_SHA");
        toReturn.add("SSL_RSA_WITH_DES_CBC_MD5");
        toReturn.add("SSL_RSA_WITH_DES_CBC_SHA");
        toReturn.add("SSL_RSA_WITH_NULL_MD5");
        toReturn.add("SSL_RSA_WITH_NULL_SHA");
        toReturn.add("SSL_RSA_WITH_RC2_CBC_MD5");
        toReturn.add("SSL_RSA_WITH_RC4_128_MD5");
        toReturn.add("SSL_RSA_WITH_RC4_128_SHA");
        toReturn.add("SSL_RSA_WITH_RC4_MD5");
        toReturn.add("SSL_RSA_WITH_RC4_SHA");
        toReturn.add("SSL_KRB5_EXPORT_WITH_DES_CBC_40_MD5");
        toReturn.add("SSL_KRB5_EXPORT_WITH_DES_CBC_40_SHA");
        toReturn.add("SSL_KRB5_EXPORT_WITH_RC4_40_MD5");
        toReturn.add("SSL_KRB5_EXPORT_WITH_RC4_40_SHA");
        toReturn.add("SSL_KRB5_WITH_3DES_EDE_CBC_MD5");
        toReturn.add("SSL_KRB5_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("SSL_KRB5_WITH_DES_CBC_MD5");
        toReturn.add("SSL_KRB5_WITH_DES_CBC_SHA");
        toReturn.add("SSL_KRB5_WITH_RC4_128_MD5");
        toReturn.add("SSL_KRB5_WITH_RC4_128_SHA");
        toReturn.add("SSL_CK_RC4_128_WITH_MD5");
        toReturn.add("SSL_CK_RC4_128_EXPORT40_WITH_MD5");
        toReturn.add("SSL_CK_RC2_128_CBC_WITH_MD5");
        toReturn.add("SSL_CK_RC2_128_CBC_EXPORT40_WITH_MD5");
        toReturn.add("SSL_CK_IDEA_128_CBC_WITH_MD5");
        toReturn.add("SSL_CK_DES_64_CBC_WITH_MD5");
        toReturn.add("SSL_CK_DES_192_EDE3_CBC_WITH_MD5");
        toReturn.add("TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("TLS_DHE_DSS_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_DHE_DSS_WITH_AES_128_CBC_SHA");
        toReturn.add("TLS_DHE_DSS_WITH_AES_256_CBC_SHA");
        toReturn.add("TLS_DHE_DSS_WITH_DES_CBC_SHA");
        toReturn.add("TLS_DHE_DSS_WITH_RC4_128_SHA");
        toReturn.add("TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("TLS_DHE_RSA_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
        toReturn.add("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
        toReturn.add("TLS_DHE_RSA_WITH_DES_CBC_SHA");
        toReturn.add("TLS_DH_ANON_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("TLS_DH_ANON_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("TLS_DH_ANON_EXPORT_WITH_RC4_40_MD5");
        toReturn.add("TLS_DH_ANON_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_DH_ANON_WITH_AES_128_CBC_SHA");
        toReturn.add("TLS_DH_ANON_WITH_AES_256_CBC_SHA");
        toReturn.add("TLS_DH_ANON_WITH_DES_CBC_SHA");
        toReturn.add("TLS_DH_ANON_WITH_RC4_128_MD5");
        toReturn.add("TLS_DH_ANON_WITH_RC4_MD5");
        toReturn.add("TLS_DH_DSS_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("TLS_DH_DSS_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_DH_DSS_WITH_AES_128_CBC_SHA");
        toReturn.add("TLS_DH_DSS_WITH_AES_256_CBC_SHA");
        toReturn.add("TLS_DH_DSS_WITH_DES_CBC_SHA");
        toReturn.add("TLS_DH_RSA_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_DH_RSA_WITH_AES_128_CBC_SHA");
        toReturn.add("TLS_DH_RSA_WITH_AES_256_CBC_SHA");
        toReturn.add("TLS_DH_RSA_WITH_DES_CBC_SHA");
        toReturn.add("TLS_RSA_EXPORT_WITH_DES40_CBC_SHA");
        toReturn.add("TLS_RSA_EXPORT_WITH_DES_40_CBC_SHA");
        toReturn.add("TLS_RSA_EXPORT_WITH_RC2_40_CBC_MD5");
        toReturn.add("TLS_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
        toReturn.add("TLS_RSA_EXPORT_WITH_RC4_40_MD5");
        toReturn.add("TLS_RSA_FIPS_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_RSA_FIPS_WITH_DES_CBC_SHA");
        toReturn.add("TLS_RSA_WITH_3DES_EDE_CBC_MD5");
        toReturn.add("TLS_RSA_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_RSA_WITH_AES_128_CBC_SHA");
        toReturn.add("TLS_RSA_WITH_AES_256_CBC_SHA");
        toReturn.add("TLS_RSA_WITH_DES_CBC_MD5");
        toReturn.add("TLS_RSA_WITH_DES_CBC_SHA");
        toReturn.add("TLS_RSA_WITH_NULL_MD5");
        toReturn.add("TLS_RSA_WITH_NULL_SHA");
        toReturn.add("TLS_RSA_WITH_RC2_CBC_MD5");
        toReturn.add("TLS_RSA_WITH_RC4_128_MD5");
        toReturn.add("TLS_RSA_WITH_RC4_128_SHA");
        toReturn.add("TLS_RSA_WITH_RC4_MD5");
        toReturn.add("TLS_RSA_WITH_RC4_SHA");
        toReturn.add("TLS_KRB5_EXPORT_WITH_DES_CBC_40_MD5");
        toReturn.add("TLS_KRB5_EXPORT_WITH_DES_CBC_40_SHA");
        toReturn.add("TLS_KRB5_EXPORT_WITH_RC4_40_MD5");
        toReturn.add("TLS_KRB5_EXPORT_WITH_RC4_40_SHA");
        toReturn.add("TLS_KRB5_WITH_3DES_EDE_CBC_MD5");
        toReturn.add("TLS_KRB5_WITH_3DES_EDE_CBC_SHA");
        toReturn.add("TLS_KRB5_WITH_DES_CBC_MD5");
        toReturn.add("TLS_KRB5_WITH_DES_CBC_SHA");
        toReturn.add("TLS_KRB5_WITH_RC4_128_MD5");
        toReturn.add("TLS_KRB5_WITH_RC4_128_SHA");
        toReturn.add("TLS_CK_RC4_128_WITH_MD5");
        toReturn.add("TLS_CK_RC4_128_EXPORT40_WITH_MD5");
        toReturn.add("TLS_CK_RC2_128_CBC_WITH_MD5");
        toReturn.add("TLS_CK_RC2_128_CBC_EXPORT40_WITH_MD5");
        toReturn.add("TLS_CK_IDEA_128_CBC_WITH_MD5");
        toReturn.add("TLS_CK_DES_64_CBC_WITH_MD5");
        toReturn.add("TLS_CK_DES_192_EDE3_CBC_WITH_MD5");
        // A fresh set is built on each call; the caller caches it in ibmCiphers.
        return toReturn;
    }
    
}
