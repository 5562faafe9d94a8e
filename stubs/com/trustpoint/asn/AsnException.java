// Stand-in for the outside OCSP/ASN.1 library com.trustpoint (in no registry): the error its
// decoders and encoders throw. Written from the callers in 005; the work is done by BouncyCastle.
package com.trustpoint.asn;

import java.io.IOException;

/** An ASN.1 value could not be decoded or encoded. */
public class AsnException extends IOException {

    public AsnException(String message) {
        super(message);
    }

    public AsnException(String message, Throwable cause) {
        super(message, cause);
    }
}
