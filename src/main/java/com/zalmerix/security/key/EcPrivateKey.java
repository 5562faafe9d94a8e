package com.zalmerix.security.key;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1OctetString;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;

/**
 * AsnObject for Elliptic Curve private keys.
 *
 */
public class EcPrivateKey extends Asn1Sequence {

    /** version of the ASN.1 format, initially 1. */
    IntegerValue version = new IntegerValue(1);

    /** byte representation of the key */
    Asn1OctetString octets;

    /**
     * Default Constructor.
     */
    public EcPrivateKey() {
        // Empty holder filled by decodeContent. The version keeps its initial value 1 until it is
        // decoded.
        this.octets = new Asn1OctetString();
    }

    /**
     * Construct with specified key value.
     * @param keyBytes the raw key bytes
     */
    public EcPrivateKey(byte keyBytes[]) {
        this.octets = new Asn1OctetString(keyBytes);
    }

    /**
     * Get the raw key bytes.
     * @return key as raw bytes
     */
    public byte[] getKeyBytes() {
        // Returns whatever the octet string holds, with no check on length.
        return octets.getContent();
    }

    /**
     * Read ECC private key.
     * @param in encoded musasn1.
     * @throws Asn1Exception cannot decode object
     */
    protected void decodeContent(DERReader in) throws Asn1Exception {
        version.decode(in);
        octets.decode(in);
        // Called only after both fields have been read, so any added field must be decoded before
        // this call.
        in.endConstructed();
    }

    /**
     * Write ECC private key.
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    protected void encodeContent(Asn1Visitor out) throws EncodeException {
        // Writes the version before the key bytes, in the same order decodeContent reads them.
        version.encode(out);
        octets.encode(out);
    }
}
