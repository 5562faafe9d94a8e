package com.zalmerix.tls.provider;

import java.util.ArrayList;

/**
 * @hide
 * This class is used internally to manage a single entry in the ProviderPDL.
 *
 * It has a Task, a ClassName, and an algorithm.
 * (The algorithm may be wildcard "*")
 * Type will be DEFAULT, REIMPLEMENTATION or PRIORITY.
 *
 */

public class PDLInstruction 
{
    /**
     * Value of type before any parse or constructor has set it; toScript writes no type letter for
     * it.
     */
    public static final int PDL_UNDEF=0;
    public static final int PDL_DEFAULT=1;
    public static final int PDL_REIMPL=2;
    public static final int PDL_PRIORITY=3;
    /**
     * Construct an uninitialized PDLInstruction.
     */
    public PDLInstruction()
    {
    }
    /**
     * Constructs a new PDLInstruction
     * @param script The script with which to initialize it.
     */
    public PDLInstruction(String script) throws ProviderManagerException
    {
        parse(script);
    }
    /**
     * Constructs a new PDLInstruction
     * @param type The type of the instruction. One of 
     *             <code>PDL_DEFAULT, PDL_REIMPL,PDL_PRIORITY</code>
     * @param task The task that this script refers to
     * @param opClass The operation class that this script refers to
     * @param alg The algorithm that this script refers to
     * @param providers The providers that this script refers to.
     */
    public PDLInstruction(int type, String task,String opClass,String alg,String[] providers)
    {
        this.type=type;
        this.task=task;
        this.opClass=opClass;
        this.alg=alg;
        this.providers=providers;
    }
    /**
     * Parses a line of PDL into a new PDLInstruction
     * @param script The line of PDL, a string with five colon-delimited
     * fields: the task, class name, algorithm (each may be "*"), the
     * instruction type and the '/'-delimited providers.
     */
    public void parse(String script) throws ProviderManagerException
    {
        // Example: "TLS:*:*:P:A/B" gives task TLS, any class, any algorithm, priority, and
        // providers A then B.
        String[] fields=PDLInstruction.split(script,':');
        if(fields.length!=5)
             throw(new ProviderManagerException("Bad PDL instruction - "+script+", the number of fields should be 5"));
        // A "*" field is stored as null, which match treats as matching anything.
        task=(fields[0].equals("*") ? null : fields[0]);
        opClass=(fields[1].equals("*") ? null : fields[1]);
        alg=(fields[2].equals("*") ? null : fields[2]);
        if(fields[3].equals("D"))
            type=PDL_DEFAULT;
        else if(fields[3].equals("R"))
            type=PDL_REIMPL;
        else if(fields[3].startsWith("P"))
            type=PDL_PRIORITY;
        else
            throw(new ProviderManagerException("Error parsing "+script+": Unknown instruction type - "+fields[3]));
        parseProvider(fields[4]);
    }
    /**
     * Parses the provider information
     */
    protected void parseProvider(String provider) throws ProviderManagerException
    {
        // Providers must be parsed after type is set, because the reimplementation rule below
        // depends on it.
        providers=PDLInstruction.split(provider,'/');
        if(type==PDL_REIMPL)
        {
            for(int i=0;i<providers.length;i++)
            {
                // Reimplementation names carry a leading "N" that is removed here, so "NFoo" is
                // stored as "Foo"; the length check ensures a name remains.
                if(providers[i].length()<2)
                    throw(new ProviderManagerException("Invalid provider name - '"+providers[i]+"'"));
                if(providers[i].charAt(0)!='N')
                {
                    throw(new ProviderManagerException("For Reimplementation, all providers MUST begin with N"));
                }
                providers[i]=providers[i].substring(1);
            }
        }
    }
    /**
     * Gets the type of this instruction
     * @return One of <code>PDL_DEFAULT</code>, <code>PDL_REIMPL</code>,
     * or <code>PDL_PRIORITY</code>
     */
    public int getType()
    {
        return(type);
    }
    /**
     * Gets the task represented by this instruction (e.g. "SSL" or "TLS")
     */
    public String getTask()
    {
        return(task);
    }
    /**
     * Gets the operation class represented by this instruction (e.g. "RSACipher" or "MessageDigest")
     */
    public String getOpClass()
    {
        return(opClass);
    }
    /**
     * Gets the algorithm represented by this instruction (e.g. "RSA" or "MD5")
     */
    public String getAlg()
    {
        return(alg);
    }

    /**
     * Gets the stored provider list
     */
    public String[] getProviders()
    {
        return(providers);
    }

    /**
     * Gets whether or not the caller matches the given instruction
     */
    public boolean match(String task,String opClass,String alg)
    {
        // A null field on this instruction matches any value, including a null argument.
        if(this.task!=null && !this.task.equals(task))
        {
            return(false);
        }
        if(this.opClass!=null && !this.opClass.equals(opClass))
        {
            return(false);
        }
        if(this.alg!=null && !this.alg.equals(alg))
        {
            return(false);
        }
        return(true);
    }
    /**
     * Gets a string representation of this instruction
     */
    public String toString()
    {
        String result="";
        result+="PDLInstruction: type "+type+"\n";
        result+="Task: "+task+"\n";
        result+="Class: "+opClass+"\n";
        result+="Alg: "+alg+"\n";
        result+="Providers: ";
        // Throws NullPointerException if providers was never set, as with the no-argument
        // constructor.
        for(int i=0;i<providers.length;i++)
        {
            if(i!=0)
                result+=", ";
            result+=providers[i];
        }
        return(result);
        
    }

    /**
     * Gets this PDL instruction as single-line script without the
     * newline character at the end.
     */
    public String toScript()
    {
        String result="";
        result+=(task==null ? "*" : task)+":"+(opClass==null ? "*" : opClass)+":"+(alg==null ? "*" : alg)+":";
        switch(type)
        {
            case PDL_DEFAULT:
                result+="D";break;
            case PDL_REIMPL:
                result+="R";break;
            case PDL_PRIORITY:
                result+="P";break;
        }
        result+=":";
        for(int i=0;i<providers.length;i++)
        {
            if(i!=0)
                result+="/";
            // Puts back the "N" prefix that parseProvider removed, so the script can be parsed
            // again.
            if(type==PDL_REIMPL)
                 result+="N";
            result+=providers[i];
        }
        return(result);
    }
    /**
     * Splits a string delimited by the given character into an array of strings.
     * An empty string yields an empty array.
     *
     * @param s The string to split.
     * @param delimit The delimiting character.
     */
    protected static String[] split(String s,char delimit)
    {
        // Fields may be empty: "a::b" gives "a", "" and "b", and a trailing delimiter gives a
        // trailing empty string.
        int idx=s.indexOf(delimit);
        ArrayList result=new ArrayList();
        int lastPos=0;
        // Only a string with no delimiter at all can yield an empty array; "" gives length 0, but
        // ":" gives two empty strings.
        if(idx==-1)
        {
            if(s.equals(""))
                return(new String[0]);
            return(new String[]{s});
        }
        while(lastPos!=-1)
        {
            String nextStr;
            if(idx>=0)
                nextStr=s.substring(lastPos,idx);
            else
                nextStr=s.substring(lastPos);
            result.add(nextStr);
            if(idx>=0)
            {
                lastPos=idx+1;
                idx=s.indexOf(delimit,lastPos);
            }
            else
            {
                // Sets lastPos to -1 to end the loop after the last field is added.
                lastPos=idx;
            }
        }
        return((String[])result.toArray(new String[0]));
    }

    protected String task;
    protected String opClass;
    protected String alg;

    protected int type=PDL_UNDEF;
    protected String[] providers;
}
