package com.zalmerix.ecc.util;

import java.math.BigInteger;

/**
 * Conversions between octet strings and integers (PKCS #1 OS2IP, I2OSP) and to hex text.
 */
public final class Conversion {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Conversion() {
    }

    /** The octet string as an unsigned big-endian integer. */
    public static BigInteger OS2IP(byte[] octets) {
        return new BigInteger(1, octets);
    }

    /**
     * The non-negative integer as a big-endian octet string of exactly <code>len</code> octets.
     *
     * @exception IllegalArgumentException if the integer is negative or does not fit.
     */
    public static byte[] I2OSP(BigInteger value, int len) {
        if (value.signum() < 0 || (value.bitLength() + 7) / 8 > len) {
            throw new IllegalArgumentException("integer too large.");
        }
        byte[] b = value.toByteArray();
        byte[] res = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, res, len - n, n);
        return res;
    }

    /**
     * The octets as lower-case hex text. <code>group</code> is the number of octets between two
     * spaces; 0 writes no spaces.
     */
    public static String OS2Hex(byte[] octets, int group) {
        StringBuffer sb = new StringBuffer(octets.length * 3);
        for (int i = 0; i < octets.length; i++) {
            if (group > 0 && i > 0 && i % group == 0) {
                sb.append(' ');
            }
            sb.append(HEX[(octets[i] >>> 4) & 0xf]).append(HEX[octets[i] & 0xf]);
        }
        return sb.toString();
    }
}
