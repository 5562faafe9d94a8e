package com.zalmerix.security.asn1;

/** <b>BIT STRING</b> music asn.1 type
 *
 *
 */

public class Asn1BitString extends PrimitiveValue {

    /** What is bound to the BitString. */
    private byte[] bits;

    /** Number of extra bits */
    private int unusedBits;

    /**
     * Default constructor for decode use.
     */
    public Asn1BitString() {
        bits = new byte[0];
        unusedBits = 0;
    }

    /** Contructs a object from an array of bits.
       @param m array of bits
    */
    public Asn1BitString(byte[] m) {
        // A null argument is kept as null, and later calls that read the array then fail.
        if (m == null) {
            bits = null;
        } else {
            // Copies the caller's array so later changes to it do not affect this value.
            bits = new byte[m.length];
            System.arraycopy(m, 0, bits, 0, m.length);
        }
        unusedBits = 0;
    }

    /**
     * Ask for the default tag for this kind of music.asn.1.
     */
    public byte defaultTag() {
        // ASN.1 universal tag number for BIT STRING.
        return (byte) 0x03;
    }

    /**
     * Set the number of unused bits in the bit string.
     */
    public void setUnusedBits(int i) {
        // Not range checked; any int is accepted.
        unusedBits = i;
    }

    /**
     * Getter for unused bytes.
     * @return number of unused bits
     */
    public int getUnusedBits() {
        return unusedBits;
    }

    /**
     * Decode from an encoded music.asn1.
     * @param in encoded musasn1.
     * @throws Asn1Exception cannot decode object
     */
    public void decode(DERReader in) throws Asn1Exception {
        in.visit(this);
    }

    /**
     * Encode to an encoded music.asn1.
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    public void encode(Asn1Visitor out) throws EncodeException {
        out.visit(this);
    }

    /**
     * Returns the length of the bit content.
     * @return bit length of the string
     */
    public int bitLength() {
        // Counts every byte as eight bits and does not subtract the unused bits.
        return (bits.length * 8);
    }

    /**
     * Getter for the bit content.
     * @return array holding the bit representation
     */
    public byte[] getContent() {
        // Returns the internal array itself, not a copy.
        return bits;
    }

    /**
     * Setter the bit content.
     * @param aBits bits to bind to this string
     */
    void setContent(byte[] aBits) {
        // Stores the reference directly, unlike the public constructor, which copies.
        this.bits = aBits;
    }

}
