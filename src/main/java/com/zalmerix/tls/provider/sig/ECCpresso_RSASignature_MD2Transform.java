/*
 * DigestTransform fixed to MD2, which RsaSignature registers as scheme MD2.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_RSASignature_MD2Transform
    extends DigestTransform {
    public ECCpresso_RSASignature_MD2Transform () {
        super("MD2");
    }
}
