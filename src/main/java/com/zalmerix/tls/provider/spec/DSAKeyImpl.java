/*
 * Base DSA key holding the shared DSAParams, which subclass constructors assign; getParams returns
 * null until then.
 */
package com.zalmerix.tls.provider.spec;

import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;

public class DSAKeyImpl implements DSAKey
{
    protected DSAParams params;
    
    public DSAParams getParams()
    {
        return params;
    }
    
}
