/*
 * Holds an ordered list of PDLInstruction rules and maps a task, operation class and algorithm to
 * an array of provider names. The rules come from a semicolon-separated script, the ProviderPolicy
 * system property, or a built-in default. Default rules yield only ".ANY", and priority rules
 * yield their listed providers. Reimplementation rules yield each installed JCA provider that is
 * not excluded.
 */
package com.zalmerix.tls.provider;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;

/**
 * @hide
 */

public class ProviderPolicy
{
    static
    {
        // The JCE provider "Zalmerix" that policies may name.
        com.zalmerix.ecc.jcae.ZalmerixProvider.install();
    }

    /**
     * Without the ProviderPolicy property, one priority rule covers all TLS lookups. It names
     * Zalmerix if UseCryptoProviderAPI has any value, and .CT otherwise.
     */
    public ProviderPolicy() throws ProviderManagerException
    {
        String providerPolicy=System.getProperty("ProviderPolicy");
        if(providerPolicy!=null)
        {
            setPolicy(providerPolicy);
        }
        else
        {
            String useCryptoProvider=System.getProperty("UseCryptoProviderAPI");
                if(useCryptoProvider!=null)
                {                
                    policy=new PDLInstruction[] {new PDLInstruction("TLS:*:*:P:Zalmerix")};            
                }
                else
                {
                    policy=new PDLInstruction[] {new PDLInstruction("TLS:*:*:P:.CT")};
                }
            
        }
    }

    public ProviderPolicy(String script) throws ProviderManagerException
    {
        setPolicy(script);
    }

    public void setPolicy(String script) throws ProviderManagerException
    {
        // An empty script gives an empty policy, so every later lookup throws. For example,
        // "TLS:MD:*:P:A;*:*:*:D:x" gives two rules, checked in that order.
        String[] pdls=PDLInstruction.split(script,';');
        policy=new PDLInstruction[pdls.length];
        for(int i=0;i<policy.length;i++)
        {
            policy[i]=new PDLInstruction(pdls[i]);
        }              
    }

    public String[] selectProvider(String task,String opClass,String alg,int keySize) throws ProviderManagerException
    {
        ArrayList result=new ArrayList();
        PDLInstruction instr=null;
        // Use the first instruction that matches
        for(int i=0;i<policy.length;i++)
        {
            // Order matters here: an earlier wildcard rule hides more specific rules placed after
            // it.
            if(policy[i].match(task,opClass,alg))
            {
                instr=policy[i];
                break;
            }
        }
        if(instr==null)
            throw(new ProviderManagerException(
                "Could not find matching instruction for \""+task+":"+opClass+":"+alg+"\""));
        int type=instr.getType();
        switch(type)
        {
            case PDLInstruction.PDL_DEFAULT:
                return(new String[]{".ANY"});
            case PDLInstruction.PDL_REIMPL:
                return(genReimplList(instr));
            case PDLInstruction.PDL_PRIORITY:
                return(instr.getProviders());
            default:
                throw(new ProviderManagerException("Internal error"));
        }
    }

    public static String[] genReimplList(PDLInstruction instr)
    {
        // Names are matched exactly and kept in JCA registration order. The N prefix was already
        // stripped when the rule was parsed.
        String[] neverUse=instr.getProviders();
        Provider[] providers=Security.getProviders();
        ArrayList result=new ArrayList();
        for(int i=0;i<providers.length;i++)
        {
            boolean allowed=true;
            String curr=providers[i].getName();
            for(int j=0;j<neverUse.length;j++)
                if(neverUse[j].equals(curr))
                {
                    allowed=false;
                    break;
                }
            if(allowed)
                result.add(curr);
        }
        return((String[])result.toArray(new String[0]));
    }

    private PDLInstruction[] policy;
}
