/*
 * Adds and strips PKCS#1 v1.5 block padding. Type 1 blocks are 0x00 0x01, 0xff filler, 0x00, then
 * the data. Type 2 blocks are 0x00 0x02, non-zero random bytes ending in eight 0x03 rollback
 * signal bytes, 0x00, then the data. Rejected input is reported by returning an empty array rather
 * than by throwing. The type 2 removal also returns null when all eight signal bytes are present,
 * so its callers must test for both results.
 */
package com.zalmerix.security.pkcs.pkcs1;

import com.zalmerix.tls.provider.Prng;

public class PKCS1Padding {

    public static final int ROLLBACK_SIGNAL_BYTES = 8;

    private static final int MIN_PADDING_BYTES = 8;

    public static byte[] addPKCS1Padding(int keyLengthBytes, byte[] block) {
        byte[] emptyBlock = new byte[0];
        // The data must leave room for the three fixed bytes plus at least one 0xff, so at most
        // keyLengthBytes - 4 bytes fit.
        if (block.length >= keyLengthBytes - 3) {
            return emptyBlock;
        }

        byte[] paddedBlock = new byte[keyLengthBytes];

        int pos = 0;
        paddedBlock[pos++] = (byte) 0x00;
        paddedBlock[pos++] = (byte) 0x01;
        // With keyLengthBytes 128 and 20 data bytes, positions 2 to 106 hold 0xff, 107 holds the
        // 0x00 separator and 108 to 127 hold the data.
        while (pos < keyLengthBytes - block.length - 1) {
            paddedBlock[pos++] = (byte) 0xff;
        }
        paddedBlock[pos++] = (byte) 0x00;

        System.arraycopy(block, 0, paddedBlock, pos, block.length);

        return paddedBlock;
    }

    public static byte[] addPKCS1Type2Padding(int keyLengthBytes, byte[] block,
            Prng random) {
        byte[] emptyBlock = new byte[0];
        // Needs the three fixed bytes and the eight signal bytes, so at most keyLengthBytes - 11
        // data bytes fit; at that limit no random bytes are used.
        if (block.length > keyLengthBytes - 3 - ROLLBACK_SIGNAL_BYTES) {
            return emptyBlock;
        }

        byte[] randomBytes = new byte[keyLengthBytes - block.length - 3 - ROLLBACK_SIGNAL_BYTES];
        random.nextBytes(randomBytes);
        // padding bytes must be non-zero
        for (int i = 0; i < randomBytes.length; i++) {
            if (randomBytes[i] == (byte) 0x00) {
                randomBytes[i] = (byte) 0x01;
            }
        }

        byte[] paddedBlock = new byte[keyLengthBytes];

        int pos = 0;
        paddedBlock[pos++] = (byte) 0x00;
        paddedBlock[pos++] = (byte) 0x02;
        // Random bytes come first and the signal bytes fill the rest. With keyLengthBytes 128 and
        // 48 data bytes, random bytes sit at 2 to 70, 0x03 at 71 to 78, the separator at 79 and
        // the data from 80.
        for (int rb = 0; pos < keyLengthBytes - block.length - 1; pos++) {
            if (rb < randomBytes.length) {
                paddedBlock[pos] = randomBytes[rb++];
            } else {
                // trailing rollback signal bytes
                paddedBlock[pos] = (byte) 0x03;
            }
        }
        paddedBlock[pos++] = (byte) 0x00;

        System.arraycopy(block, 0, paddedBlock, pos, block.length);

        return paddedBlock;
    }

    public static byte[] removePKCS1Padding(byte[] paddedBlock) {
        return removePKCS1PaddingCheck(paddedBlock, false, false);
    }

    public static byte[] removePKCS1Type2Padding(byte[] paddedBlock) {
        return removePKCS1PaddingCheck(paddedBlock, true, true);
    }

    public static byte[] removePKCS1PaddingCheck(byte[] paddedBlock,
            boolean type2, boolean rollbackCheck) {
        byte[] emptyBlock = new byte[0];
        if (paddedBlock.length < 4) {
            return emptyBlock;
        }

        if (paddedBlock[0] != (byte) 0x00) {
            return emptyBlock;
        }

        byte expectedType = type2 ? (byte) 0x02 : (byte) 0x01;
        if (paddedBlock[1] != expectedType) {
            return emptyBlock;
        }

        int pos = 2;
        if (type2) {
            while (pos < paddedBlock.length && paddedBlock[pos] != (byte) 0x00) {
                pos++;
            }
        } else {
            while (pos < paddedBlock.length && paddedBlock[pos] == (byte) 0xff) {
                pos++;
            }
        }

        // Rejects a block whose padding runs to the end, or a type 1 block whose filler stops on a
        // byte other than 0x00.
        if (pos == paddedBlock.length || paddedBlock[pos] != (byte) 0x00) {
            return emptyBlock;
        }

        // At least eight padding bytes are required. This also keeps the signal check below from
        // reading back into the two header bytes.
        if (pos - 2 < MIN_PADDING_BYTES) {
            return emptyBlock;
        }

        if (rollbackCheck) {
            boolean rollbackSuspect = false;
            for (int r = 0; r < ROLLBACK_SIGNAL_BYTES; r++) {
                if (paddedBlock[pos - r - 1] != (byte) 0x03) {
                    rollbackSuspect = true;
                }
            }
            // null, unlike the empty array, marks a well-formed block whose last eight padding
            // bytes are all 0x03.
            if (!rollbackSuspect) {
                // all trailing padding bytes carry the rollback signal
                return null;
            }
        }

        // Skips the separator; a separator in the last byte gives an empty result.
        pos++;
        byte[] block = new byte[paddedBlock.length - pos];
        System.arraycopy(paddedBlock, pos, block, 0, block.length);

        return block;
    }

}
