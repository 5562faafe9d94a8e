package com.zalmerix.security.cert.internal.x509;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.Name;

import java.io.IOException;
import java.security.Principal;
import java.util.Arrays;

/**
 * A distinguished name (issuer or subject of a certificate, or a certificate authority named in a
 * certificate request) as a Principal. Two names are equal when their DER encodings are.
 */
public final class PrincipalImpl implements Principal {

    private final Name name;
    private final byte[] encoded;

    /**
     * Creates the principal of a decoded name.
     *
     * @param name the name
     */
    public PrincipalImpl(Name name) {
        this.name = name;
        this.encoded = name.encode();
    }

    /**
     * Creates the principal of a DER encoded name.
     *
     * @param der the encoding of the name
     * @throws IOException if the bytes are not a name
     */
    public PrincipalImpl(byte[] der) throws IOException {
        this.name = new Name();
        try {
            this.name.decode(der);
        } catch (ASN1ParsingException e) {
            throw new IOException(e.getMessage());
        }
        this.encoded = der.clone();
    }

    /** @return the name in text form, e.g. "CN=Server, O=Example" */
    public String getName() {
        return name.toString();
    }

    /** @return the DER encoding of the name */
    public byte[] getEncoded() {
        return encoded.clone();
    }

    public boolean equals(Object obj) {
        if (obj instanceof PrincipalImpl) {
            return Arrays.equals(encoded, ((PrincipalImpl)obj).encoded);
        }
        if (obj instanceof javax.security.auth.x500.X500Principal) {
            return Arrays.equals(encoded,
                                 ((javax.security.auth.x500.X500Principal)obj).getEncoded());
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(encoded);
    }

    public String toString() {
        return getName();
    }
}
