package com.zalmerix.tls.provider;

import com.zalmerix.ecc.util.Random;

import java.security.InvalidParameterException;

/**
 * @hide
 * <p>Provides an instance of SeedManager that generates seeds for the
 * miTLS code. The default instance can only be replaced by an instance
 * of a subclass.
 *
 */
public class SeedManager
{
    /**
     * A static default, so a manager is always available even if setSeedManager is never called.
     */
    private static SeedManager seedManager=new SeedManager();

    /**
     * Set a specific SeedManager to be used by miTLS.
     *
     * @param newSeedManager an instance of SeedManager
     * set as the default SeedManager
     */
    public static void setSeedManager(SeedManager newSeedManager)
    {
        if(newSeedManager==null)
            throw(new NullPointerException());
        // Only subclass instances are accepted; a plain SeedManager is rejected, so the default
        // can only be replaced by a subclass.
        if(newSeedManager.getClass().equals(SeedManager.class))
            throw(new InvalidParameterException("Cannot reassign seed manager"));
        seedManager=newSeedManager;
    }

    /**
     * Get the SeedManager being used by miTLS.
     *
     * @return The SeedManager being used by miTLS.
     */
    public static SeedManager getSeedManager()
    {
        return(seedManager);
    }

    /**
     * Get a seed from the SeedManager.
     *
     *@return One seed from the SeedManager.
     */
    public byte[] getSeed(int lengthInBytes)
    {
        // The second argument is always 0 here.
        return(rand.generateSeed(lengthInBytes,0));
    }

    /**
     * One static generator shared by all instances and threads.
     */
    private static final Random rand=new Random();
}
