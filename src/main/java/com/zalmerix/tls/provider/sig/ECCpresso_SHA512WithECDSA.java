/*
 * ECDSA signature variant named for SHA-512; its constructor passes selector 6 to the superclass.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA512WithECDSA
    extends ECCpresso_ECDSASignature
{

    /** Constructor.
     */
    public ECCpresso_SHA512WithECDSA()
        throws ClassNotFoundException
    {

        super(6);
    }

}
