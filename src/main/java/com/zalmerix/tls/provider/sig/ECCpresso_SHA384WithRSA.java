/*
 * SHA-384 RSA signature: "SHA384WithRSA" contains "SHA384", so createParams selects the SHA-384
 * encoding.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA384WithRSA
    extends ECCpresso_RSASignature
{

    /** Constructor.
     */
    public ECCpresso_SHA384WithRSA()
        throws ClassNotFoundException
    {

        super("SHA384WithRSA");
    }

}
