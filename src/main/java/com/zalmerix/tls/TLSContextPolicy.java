/*
 * Turns named context policies into a required curve and signature-hash pair per ECDSA cipher
 * suite, then checks a suite against the curves and signature algorithms on offer. The constructor
 * fills two maps keyed by suite name; getCurve and getHash read them, getCurveInt turns the curve
 * name into a protocol number, and isPolicyvalid combines all three. A policy with no entries puts
 * no limit on any suite.
 */
package com.zalmerix.tls;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to contain the context policies and implement their
 * functionality
 */
public class TLSContextPolicy
{
    /**
     * Both maps always hold the same keys, because each recognized policy name puts one suite into
     * both.
     */
    private Map curvePolicies;
    private Map hashPolicies;
    /**
     * A fresh instance per policy object, read only by getCurveInt.
     */
    ProtocolNumbers pn = new ProtocolNumbers();
    
    public TLSContextPolicy()
    {
        curvePolicies = new HashMap(0);
        hashPolicies = new HashMap(0);
    }
    
    public TLSContextPolicy(String[] policyList)
    {
  
        int i;
        // A null list gives empty maps, exactly as the no-argument constructor does, so
        // isPolicyvalid then accepts every suite.
        if(policyList == null)
        {
            curvePolicies = new HashMap(0);
            hashPolicies = new HashMap(0);
            return;
        }
        curvePolicies = new HashMap(policyList.length);
        hashPolicies = new HashMap(policyList.length);
        // Names match case-insensitively and a repeated name puts the same values again; one
        // unknown name throws and aborts construction, and a null element fails at
        // equalsIgnoreCase. Example: {"ecdhe_128_gcm"} maps
        // TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256 to SECP256R1 and SHA256withECDSA.
        for(i =0; i < policyList.length; i++)
        {
            if(policyList[i].equalsIgnoreCase("ECDHE_128_GCM"))
            {
                curvePolicies.put("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "SECP256R1");
                hashPolicies.put("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "SHA256withECDSA");
            }
            else if(policyList[i].equalsIgnoreCase("ECDH_128_GCM"))
            {
                curvePolicies.put("TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256", "SECP256R1");
                hashPolicies.put("TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256", "SHA256withECDSA");
            }
            else if(policyList[i].equalsIgnoreCase("ECDHE_256_GCM"))
            {
                curvePolicies.put("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "SECP384R1");
                hashPolicies.put("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "SHA384withECDSA");
            }
            else if(policyList[i].equalsIgnoreCase("ECDH_256_GCM"))
            {
                curvePolicies.put("TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384", "SECP384R1");
                hashPolicies.put("TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384", "SHA384withECDSA");
            }
            else if(policyList[i].equalsIgnoreCase("ECDHE_128_CBC"))
            {
                curvePolicies.put("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", "SECP256R1");
                hashPolicies.put("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", "SHA256withECDSA");
            }
            else if(policyList[i].equalsIgnoreCase("ECDH_128_CBC"))
            {
                curvePolicies.put("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256", "SECP256R1");
                hashPolicies.put("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256", "SHA256withECDSA");
            }
            else if(policyList[i].equalsIgnoreCase("ECDHE_256_CBC"))
            {
                curvePolicies.put("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384", "SECP384R1");
                hashPolicies.put("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384", "SHA384withECDSA");
            }
            else if(policyList[i].equalsIgnoreCase("ECDH_256_CBC"))
            {
                curvePolicies.put("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384", "SECP384R1");
                hashPolicies.put("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384", "SHA384withECDSA");
            }
            else
            {
                throw new IllegalArgumentException("Unsupported context policy: "+ policyList[i]);
            }
        }
        
    }
    
    public String getCurve(String ciphersuite)
    {
        // Null for any suite no policy named.
        if(!curvePolicies.containsKey(ciphersuite))return null;
        else return (String)curvePolicies.get(ciphersuite);
    }
    
    public String getHash(String ciphersuite)
    {
        if(!hashPolicies.containsKey(ciphersuite))return null;
        else return (String)hashPolicies.get(ciphersuite);
    }
    
    public int getCurveInt(String ciphersuite)
    {
        // -1 marks a suite with no curve; otherwise the uppercased curve name is looked up under
        // "*" and "Curve" in pn and cast to int.
        if(getCurve(ciphersuite) == null)return -1;
        else return (int)pn.getProtocolNumber("*", "Curve", getCurve(ciphersuite).toUpperCase());
    }
    
    public boolean isPolicyvalid(String ciphersuite, int[] curves, String[] saha)
    {
        boolean curveValid = false;
        int curveint = getCurveInt(ciphersuite);
        String hashSig = getHash(ciphersuite);
        // Tested before the -1 check, so an empty policy passes every suite, even unlisted ones.
        if(curvePolicies.size() == 0) 
        {
            return true;
        }
        // With a non-empty policy, any suite it does not name fails.
        if(curveint == -1) return(false);
        // A null curves array skips the curve test entirely, whereas a null saha fails below.
        // Example: policy ECDHE_256_GCM, suite TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, curves
        // null, saha {"sha384withecdsa"} gives true.
        if(curves != null)
        {
            for(int i = 0; i < curves.length; i++)
            {
                if(curves[i] == curveint) 
                {
                    curveValid = true;
                    break;
                }
            }
            if(!curveValid) return false;
        }
        if(saha == null) return false;
        for(int i = 0; i < saha.length; i++)
        {
            // hashSig is non-null here, since every suite with a curve also has a hash; comparison
            // ignores case.
            if(saha[i].equalsIgnoreCase(hashSig))
            {
                return true;
            }
        }
        return false;
    }
    
    
}
