/*
 * ECDSA signature variant named for SHA-384; its constructor passes selector 4 to the superclass.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA384WithECDSA
    extends ECCpresso_ECDSASignature
{

    /** Constructor.
     */
    public ECCpresso_SHA384WithECDSA()
        throws ClassNotFoundException
    {

        super(4);
    }

}
