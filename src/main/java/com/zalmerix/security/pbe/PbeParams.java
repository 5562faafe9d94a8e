package com.zalmerix.security.pbe;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1OctetString;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;

/**
 * PBE parameters algorithm data.
 *
 */
public final class PbeParams extends Asn1Sequence {

    /** salt for the key derivation */
    private Asn1OctetString salt;

    /** number of rounds to hash the key/iv */
    private IntegerValue iterationCount;

    /**
     * Default constructor.
     */
    public PbeParams() {
        // Placeholder salt that decodeContent replaces.
        this.salt = new Asn1OctetString(8);
        this.iterationCount = new IntegerValue();
    }

    /**
     * Constructor.
     * @param salt salt for the key derivation
     * @param iterationCount number of rounds to hash the key/iv
     */
    public PbeParams(byte[] salt, int iterationCount) {
        this.salt = new Asn1OctetString(salt);
        this.iterationCount = new IntegerValue(iterationCount);
    }

    /**
     * Getter for number of rounds used to hash the key/IV.
     */
    public int getIterationCount() {
        // Narrowed to int; a decoded value wider than 32 bits keeps only its low bits.
        return this.iterationCount.getValue().intValue();
    }

    /**
     * Getter for the salt used in the key derivation.
     */
    public byte[] getSalt() {
        return salt.getContent();
    }

    /**
     * Decode PBE params.
     * @param in encoded musasn1.
     * @throws Asn1Exception cannot decode object
     */
    public void decodeContent(DERReader in) throws Asn1Exception {
        // Both fields are read before the salt length is checked, so the reader has already moved
        // past them when the check fails.
        salt.decode(in);
        iterationCount.decode(in);
        if (salt.getLength() != 8) {
            throw new Asn1Exception(Resources.getMessage("221"));
        }
    }

    /**
     * Encode PBE params.
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    public void encodeContent(Asn1Visitor out) throws EncodeException {
        // Checked before anything is written, so a wrong salt length leaves the output untouched.
        if (salt.getLength() != 8) {
            throw new EncodeException(Resources.getMessage("221"));
        }
        salt.encode(out);
        iterationCount.encode(out);
    }
}
