/*
 * SHA-512 RSA signature: "SHA512WithRSA" contains "SHA512", so createParams selects the SHA-512
 * encoding.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA512WithRSA
    extends ECCpresso_RSASignature
{

    /** Constructor.
     */
    public ECCpresso_SHA512WithRSA()
        throws ClassNotFoundException
    {

        super("SHA512WithRSA");
    }

}
