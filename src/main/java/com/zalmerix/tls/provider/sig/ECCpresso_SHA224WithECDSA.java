/*
 * ECDSA signature variant named for SHA-224; its constructor passes selector 5 to the superclass.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA224WithECDSA
    extends ECCpresso_ECDSASignature
{

    /** Constructor.
     */
    public ECCpresso_SHA224WithECDSA()
        throws ClassNotFoundException
    {

        super(5);
    }

}
