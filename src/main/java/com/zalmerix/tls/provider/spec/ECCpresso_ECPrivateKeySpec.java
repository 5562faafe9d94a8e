/*
 * Wraps a library EC private key spec so it can be passed where java.security.spec.KeySpec is
 * expected.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.ecc.spec.ECPrivateKeySpec;

public class ECCpresso_ECPrivateKeySpec implements java.security.spec.KeySpec {

    private ECPrivateKeySpec spec;

    public ECCpresso_ECPrivateKeySpec(ECPrivateKeySpec spec) {

        this.spec = spec;
    }

    public ECPrivateKeySpec getZalmerixKeySpec() {

        return spec;
    }
}
