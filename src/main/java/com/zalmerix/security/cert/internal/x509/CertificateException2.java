/*
 * Checked exception carrying an optional detail message and no other state.
 */
package com.zalmerix.security.cert.internal.x509;

public final class CertificateException2 extends Exception {


    public CertificateException2() {
    }

    public CertificateException2(String s) {
        super(s);
    }
}
