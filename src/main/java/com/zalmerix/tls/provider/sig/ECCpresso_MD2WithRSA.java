package com.zalmerix.tls.provider.sig;

public final class ECCpresso_MD2WithRSA
    extends ECCpresso_RSASignature {

    /** Constructor.
     */
    public ECCpresso_MD2WithRSA()
        throws ClassNotFoundException {

        super("MD2WithRSA");
    }

}
