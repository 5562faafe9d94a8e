/*
 * SHA-224 RSA signature: "SHA224WithRSA" contains "SHA224", so createParams selects the SHA-224
 * encoding.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_SHA224WithRSA
    extends ECCpresso_RSASignature {

    /** Constructor.
     */
    public ECCpresso_SHA224WithRSA()
        throws ClassNotFoundException {

        super("SHA224WithRSA");
    }

}
