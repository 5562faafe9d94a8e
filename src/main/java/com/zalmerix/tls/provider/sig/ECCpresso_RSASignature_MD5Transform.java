/*
 * DigestTransform fixed to MD5, which RsaSignature registers as scheme MD5.
 */
package com.zalmerix.tls.provider.sig;

public final class ECCpresso_RSASignature_MD5Transform
    extends DigestTransform {
    public ECCpresso_RSASignature_MD5Transform () {
        super("MD5");
    }
}
