package com.zalmerix.ecc.scheme;

/**
 * The tables of the AES cipher (FIPS 197), computed when the class loads. Each table has 256
 * words, big-endian columns:
 * <ul>
 * <li><code>byte_</code>: the S-box, S(x) in all four bytes; <code>a</code>: the inverse
 * S-box likewise.</li>
 * <li><code>goto_, else_, char_, case_</code>: the round tables Te0..Te3,
 * Te0[x] = (2S(x), S(x), S(x), 3S(x)), each next one rotated right by a byte.</li>
 * <li><code>int_, for_, do_, if_</code>: the inverse round tables Td0..Td3,
 * Td0[x] = (14Si(x), 9Si(x), 13Si(x), 11Si(x)), each next one rotated right by a byte.</li>
 * </ul>
 */
final class AESUtil {

    static final int[] a = new int[256];
    static final int[] byte_ = new int[256];
    static final int[] goto_ = new int[256];
    static final int[] else_ = new int[256];
    static final int[] char_ = new int[256];
    static final int[] case_ = new int[256];
    static final int[] int_ = new int[256];
    static final int[] for_ = new int[256];
    static final int[] do_ = new int[256];
    static final int[] if_ = new int[256];

    private AESUtil() {
    }

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    private static int mul(int x, int y) {
        int r = 0;
        while (y != 0) {
            if ((y & 1) != 0) {
                r ^= x;
            }
            x <<= 1;
            if ((x & 0x100) != 0) {
                x ^= 0x11b;
            }
            y >>>= 1;
        }
        return r;
    }

    static {
        int[] s = new int[256];
        int[] si = new int[256];
        for (int x = 0; x < 256; x++) {
            int inv = 0;
            for (int y = 1; y < 256 && x != 0; y++) {
                if (mul(x, y) == 1) {
                    inv = y;
                    break;
                }
            }
            int b = inv;
            for (int i = 1; i < 5; i++) {
                b ^= ((inv << i) | (inv >>> (8 - i))) & 0xff;
            }
            b ^= 0x63;
            s[x] = b;
            si[b] = x;
        }
        for (int x = 0; x < 256; x++) {
            byte_[x] = s[x] * 0x01010101;
            a[x] = si[x] * 0x01010101;
            int te = (mul(s[x], 2) << 24) | (s[x] << 16) | (s[x] << 8) | mul(s[x], 3);
            int td = (mul(si[x], 14) << 24) | (mul(si[x], 9) << 16) | (mul(si[x], 13) << 8) | mul(si[x], 11);
            goto_[x] = te;
            else_[x] = (te >>> 8) | (te << 24);
            char_[x] = (te >>> 16) | (te << 16);
            case_[x] = (te >>> 24) | (te << 8);
            int_[x] = td;
            for_[x] = (td >>> 8) | (td << 24);
            do_[x] = (td >>> 16) | (td << 16);
            if_[x] = (td >>> 24) | (td << 8);
        }
    }
}
