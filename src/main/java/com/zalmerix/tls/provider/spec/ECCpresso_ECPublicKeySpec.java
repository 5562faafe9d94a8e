/*
 * Wraps a library EC public key spec so it can be passed where java.security.spec.KeySpec is
 * expected.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.ecc.spec.ECPublicKeySpec;

public class ECCpresso_ECPublicKeySpec implements java.security.spec.KeySpec {

    private ECPublicKeySpec spec;

    public ECCpresso_ECPublicKeySpec(ECPublicKeySpec spec) {

        this.spec = spec;
    }

    public ECPublicKeySpec getZalmerixKeySpec() {

        return spec;
    }
}
