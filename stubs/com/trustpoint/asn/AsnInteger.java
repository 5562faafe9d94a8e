// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): an ASN.1 INTEGER
// value, as handed out by CertID.getValue(3). Written from the callers in the engine.
package com.trustpoint.asn;

import java.math.BigInteger;

/** An ASN.1 INTEGER. */
public class AsnInteger {

    private final BigInteger value;

    public AsnInteger(BigInteger value) {
        this.value = value;
    }

    public BigInteger getBigInteger() {
        return value;
    }

    public String toString() {
        return value.toString();
    }
}
