/*
 * SHA-1 RSA signature: the type "SHA1WithRSA" makes createParams choose SHA-1 with PKCS#1
 * encoding.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA1WithRSA
    extends ECCpresso_RSASignature {

    /** Constructor.
     */
    public ECCpresso_SHA1WithRSA()
        throws ClassNotFoundException {

        super("SHA1WithRSA");
    }

}
