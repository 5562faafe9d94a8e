package com.zalmerix.security.asn1;

class ByteArrayComparator extends Asn1Encoder {

    /**
     * Default constructor.
     */
    public ByteArrayComparator() {
    }

    /**
     * Compares contexts of two arrays of bytes.
     * @param first array of values to compare
     * @param second array of values to compare
     * @return -1 if first < second
     *          0 if first == second
     *          1 if first > second
     */
    protected int compareBytes(byte[] first, byte[] second) {
        int len = (first.length < second.length) ? first.length : second.length;
        int cmp = 0;
        for (int i = 0; i < len; i++) {
            if ((first[i] & 0xff) < (second[i] & 0xff)) {
                return -1;
            } else if ((first[i] & 0xff) > (second[i] & 0xff)) {
                return 1;
            }
        }

        // with an equal prefix the shorter array comes first
        if (first.length < second.length) {
            return -1;
        }
        if (first.length > second.length) {
            return 1;
        }

        return cmp;
    }
}
