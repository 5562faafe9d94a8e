/*
 * SHA-256 RSA signature: "SHA256WithRSA" contains "SHA256", so createParams selects the SHA-256
 * encoding.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA256WithRSA
    extends ECCpresso_RSASignature
{

    /** Constructor.
     */
    public ECCpresso_SHA256WithRSA()
        throws ClassNotFoundException
    {

        super("SHA256WithRSA");
    }

}
