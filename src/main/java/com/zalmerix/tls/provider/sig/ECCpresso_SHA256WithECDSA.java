/*
 * ECDSA signature variant named for SHA-256; its constructor passes selector 3 to the superclass.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA256WithECDSA
    extends ECCpresso_ECDSASignature
{

    /** Constructor.
     */
    public ECCpresso_SHA256WithECDSA()
        throws ClassNotFoundException
    {

        super(3);
    }

}
