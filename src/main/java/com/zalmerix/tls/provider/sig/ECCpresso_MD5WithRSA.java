package com.zalmerix.tls.provider.sig;

public final class ECCpresso_MD5WithRSA
    extends ECCpresso_RSASignature {

    /** Constructor.
     */
    public ECCpresso_MD5WithRSA()
        throws ClassNotFoundException {

        super("MD5WithRSA");
    }

}
