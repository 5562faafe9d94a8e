/*
 * Encrypts and decrypts data in 8-byte blocks, each handled as four little-endian 16-bit words,
 * with ECB, CBC, 64-bit CFB or 64-bit OFB chaining. init checks the parameter array, loads the IV
 * into the feedback register and expands the key into a 64-word table. transform then checks
 * bounds and hands whole blocks to encryptBlocks or decryptBlocks, which run the 16-round word
 * mixers per block. The feedback register lasts across transform calls, so a stream can be split
 * over several calls; a call with doFinal set clears all key and chaining state, so init must run
 * again before further use.
 */
package com.zalmerix.ecc.scheme;

import java.util.Random;

public final class ARC2 extends CryptoTransform
{
    /**
     * Each mode is a distinct bit, so the block loops can test CFB64 and OFB64 together with one
     * mask.
     */
    private static final int MODE_ECB = 1;

    private static final int MODE_CBC = 2;

    private static final int MODE_OFB64 = 4;

    private static final int MODE_CFB64 = 8;

    //max key length - 1024 bits
    private static final int MAX_KEY_BYTES = 128;
    /**
     * Sixteen rounds of four words each use exactly the 64 entries of the expanded key table.
     */
    private static final int WORDS_PER_BLOCK = 4;
    private static final int ROUNDS = 16;
    private static final int EXPANDED_TABLE_SIZE = 64;
    private static final int MAX_EFFECTIVE_KEY_BITS = 1024;
    /**
     * Holds one of the MODE_ constants after a successful init, or 0 after reset.
     */
    private int m_iFeedbackMode;

    /**
     * Effective key strength in bits, accepted only in the range 1 to 1024; it limits how much of
     * the expanded key bytes feed the final table.
     */
    private int m_iEffectiveKeyBits;
    /**
     * Holds the IV after init, then the running chaining value: the previous ciphertext block for
     * CBC and CFB64, the last keystream block for OFB64.
     */
    private char[] m_caFeedbackRegister = new char[WORDS_PER_BLOCK];
    /**
     * The 64 key words built by expandKey and read by both word mixers.
     */
    private char[] m_caExpandedKey = new char[EXPANDED_TABLE_SIZE];

    /**
     * 256-entry byte substitution table, indexed with an unsigned byte value during key expansion.
     */
    private static final byte permutationTable[] = 
    {
        (byte)0xd9, (byte)0x78, (byte)0xf9, (byte)0xc4, 
        (byte)0x19, (byte)0xdd, (byte)0xb5, (byte)0xed, 
        (byte)0x28, (byte)0xe9, (byte)0xfd, (byte)0x79, 
        (byte)0x4a, (byte)0xa0, (byte)0xd8, (byte)0x9d, 
        (byte)0xc6, (byte)0x7e, (byte)0x37, (byte)0x83, 
        (byte)0x2b, (byte)0x76, (byte)0x53, (byte)0x8e, 
        (byte)0x62, (byte)0x4c, (byte)0x64, (byte)0x88, 
        (byte)0x44, (byte)0x8b, (byte)0xfb, (byte)0xa2, 
        (byte)0x17, (byte)0x9a, (byte)0x59, (byte)0xf5, 
        (byte)0x87, (byte)0xb3, (byte)0x4f, (byte)0x13, 
        (byte)0x61, (byte)0x45, (byte)0x6d, (byte)0x8d, 
        (byte)0x09, (byte)0x81, (byte)0x7d, (byte)0x32, 
        (byte)0xbd, (byte)0x8f, (byte)0x40, (byte)0xeb, 
        (byte)0x86, (byte)0xb7, (byte)0x7b, (byte)0x0b, 
        (byte)0xf0, (byte)0x95, (byte)0x21, (byte)0x22, 
        (byte)0x5c, (byte)0x6b, (byte)0x4e, (byte)0x82, 
        (byte)0x54, (byte)0xd6, (byte)0x65, (byte)0x93, 
        (byte)0xce, (byte)0x60, (byte)0xb2, (byte)0x1c, 
        (byte)0x73, (byte)0x56, (byte)0xc0, (byte)0x14, 
        (byte)0xa7, (byte)0x8c, (byte)0xf1, (byte)0xdc, 
        (byte)0x12, (byte)0x75, (byte)0xca, (byte)0x1f, 
        (byte)0x3b, (byte)0xbe, (byte)0xe4, (byte)0xd1, 
        (byte)0x42, (byte)0x3d, (byte)0xd4, (byte)0x30, 
        (byte)0xa3, (byte)0x3c, (byte)0xb6, (byte)0x26, 
        (byte)0x6f, (byte)0xbf, (byte)0x0e, (byte)0xda, 
        (byte)0x46, (byte)0x69, (byte)0x07, (byte)0x57, 
        (byte)0x27, (byte)0xf2, (byte)0x1d, (byte)0x9b, 
        (byte)0xbc, (byte)0x94, (byte)0x43, (byte)0x03, 
        (byte)0xf8, (byte)0x11, (byte)0xc7, (byte)0xf6, 
        (byte)0x90, (byte)0xef, (byte)0x3e, (byte)0xe7, 
        (byte)0x06, (byte)0xc3, (byte)0xd5, (byte)0x2f, 
        (byte)0xc8, (byte)0x66, (byte)0x1e, (byte)0xd7, 
        (byte)0x08, (byte)0xe8, (byte)0xea, (byte)0xde, 
        (byte)0x80, (byte)0x52, (byte)0xee, (byte)0xf7, 
        (byte)0x84, (byte)0xaa, (byte)0x72, (byte)0xac, 
        (byte)0x35, (byte)0x4d, (byte)0x6a, (byte)0x2a, 
        (byte)0x96, (byte)0x1a, (byte)0xd2, (byte)0x71, 
        (byte)0x5a, (byte)0x15, (byte)0x49, (byte)0x74, 
        (byte)0x4b, (byte)0x9f, (byte)0xd0, (byte)0x5e, 
        (byte)0x04, (byte)0x18, (byte)0xa4, (byte)0xec, 
        (byte)0xc2, (byte)0xe0, (byte)0x41, (byte)0x6e, 
        (byte)0x0f, (byte)0x51, (byte)0xcb, (byte)0xcc, 
        (byte)0x24, (byte)0x91, (byte)0xaf, (byte)0x50, 
        (byte)0xa1, (byte)0xf4, (byte)0x70, (byte)0x39, 
        (byte)0x99, (byte)0x7c, (byte)0x3a, (byte)0x85, 
        (byte)0x23, (byte)0xb8, (byte)0xb4, (byte)0x7a, 
        (byte)0xfc, (byte)0x02, (byte)0x36, (byte)0x5b, 
        (byte)0x25, (byte)0x55, (byte)0x97, (byte)0x31, 
        (byte)0x2d, (byte)0x5d, (byte)0xfa, (byte)0x98, 
        (byte)0xe3, (byte)0x8a, (byte)0x92, (byte)0xae, 
        (byte)0x05, (byte)0xdf, (byte)0x29, (byte)0x10, 
        (byte)0x67, (byte)0x6c, (byte)0xba, (byte)0xc9, 
        (byte)0xd3, (byte)0x00, (byte)0xe6, (byte)0xcf, 
        (byte)0xe1, (byte)0x9e, (byte)0xa8, (byte)0x2c, 
        (byte)0x63, (byte)0x16, (byte)0x01, (byte)0x3f, 
        (byte)0x58, (byte)0xe2, (byte)0x89, (byte)0xa9, 
        (byte)0x0d, (byte)0x38, (byte)0x34, (byte)0x1b, 
        (byte)0xab, (byte)0x33, (byte)0xff, (byte)0xb0, 
        (byte)0xbb, (byte)0x48, (byte)0x0c, (byte)0x5f, 
        (byte)0xb9, (byte)0xb1, (byte)0xcd, (byte)0x2e, 
        (byte)0xc5, (byte)0xf3, (byte)0xdb, (byte)0x47, 
        (byte)0xe5, (byte)0xa5, (byte)0x9c, (byte)0x77, 
        (byte)0x0a, (byte)0xa6, (byte)0x20, (byte)0x68, 
        (byte)0xfe, (byte)0x7f, (byte)0xc1, (byte)0xad
    };


    public ARC2() {
        super("ARC2");
    }


    /**
     * Reverses encryptWords: the rounds run from 15 down to 0, key words are taken from index 63
     * downward, each word is rotated right and then has its key and mixing terms subtracted, and
     * the words are undone in the order w3, w2, w1, w0.
     */
    private void decryptWords(char[] w) {
        char w0 = w[0];
        char w1 = w[1];
        char w2 = w[2];
        char w3 = w[3];
        int round;
        // Starts at the last key word because encryption consumed the table from 0 to 63 in order.
        int index = EXPANDED_TABLE_SIZE - 1;
        for (round = ROUNDS - 1; round >= 0; round--) {
            // Encryption adds the table lookups after rounds 4 and 10, so decryption must subtract
            // them before undoing those same rounds, and in reverse word order (w3 first).
            if ( (round == 4) || (round == 10)) {
                w3 -= m_caExpandedKey[w2 & 0x3f];
                w2 -= m_caExpandedKey[w1 & 0x3f];
                w1 -= m_caExpandedKey[w0 & 0x3f];
                w0 -= m_caExpandedKey[w3 & 0x3f];
            }
            // A 16-bit right rotation by 5 that undoes the left rotation by 5 in encryption; the
            // char cast drops the bits pushed above bit 15.
            char t = (char) ( (w3) >>> 5 |
                             (w3) << 11);
            // Compound assignment on a char wraps modulo 65536, which exactly inverts the wrapping
            // addition done during encryption.
            t -= (m_caExpandedKey[index--] + (w2 & w1) + (~w2 & w0));
            w3 = t;
            t = (char) ( (w2) >>> 3 |
                        (w2) << 13);
            t -= (m_caExpandedKey[index--] + (w1 & w0) + (~w1 & w3));
            w2 = t;
            t = (char) ( (w1) >>> 2 |
                        (w1) << 14);
            t -= (m_caExpandedKey[index--] + (w0 & w3) + (~w0 & w2));
            w1 = t;
            t = (char) ( (w0) >>> 1 |
                        (w0) << 15);
            t -= (m_caExpandedKey[index--] + (w3 & w2) + (~w3 & w1));
            w0 = t;
        }
        w[0] = w0;
        w[1] = w1;
        w[2] = w2;
        w[3] = w3;
    }

    /**
     * Runs 16 rounds in place on four 16-bit words. Each word adds one key word plus a bitwise
     * choice between two other words, then rotates left by 1, 2, 3 or 5. After rounds 4 and 10
     * each word also adds the key word selected by the low six bits of its neighbour.
     */
    private void encryptWords(char[] w) {
        char w0 = w[0];
        char w1 = w[1];
        char w2 = w[2];
        char w3 = w[3];

        int round;
        // Advances by four per round, reaching 64 after the last round.
        int index = 0;
        for (round = 0; round < ROUNDS; round++) {
            // (w3 & w2) + (~w3 & w1) takes each bit from w2 where w3 has a 1 and from w1 where w3
            // has a 0; the sum is truncated back to 16 bits.
            char t = (char) (w0 + (m_caExpandedKey[index++] + (w3 & w2) + (~w3 & w1)));
            // Left rotation by 1 within 16 bits: t = 0x8001 gives (0x0001 | 0x10002), and the char
            // cast leaves 0x0003.
            w0 = (char) ( (t) >>> 15 |
                         (t) << 1);
            t = (char) (w1 + (m_caExpandedKey[index++] + (w0 & w3) + (~w0 & w2)));
            w1 = (char) ( (t) >>> 14 |
                         (t) << 2);
            t = (char) (w2 + (m_caExpandedKey[index++] + (w1 & w0) + (~w1 & w3)));
            w2 = (char) ( (t) >>> 13 |
                         (t) << 3);
            t = (char) (w3 + (m_caExpandedKey[index++] + (w2 & w1) + (~w2 & w0)));
            w3 = (char) ( (t) >>> 11 |
                         (t) << 5);
            // The low six bits (0x3f) select one of the 64 key words, e.g. w3 = 0x1247 picks entry
            // 7.
            if ( (round == 4) || (round == 10)) {
                w0 += m_caExpandedKey[w3 & 0x3f];
                w1 += m_caExpandedKey[w0 & 0x3f];
                w2 += m_caExpandedKey[w1 & 0x3f];
                w3 += m_caExpandedKey[w2 & 0x3f];
            }
        }
        w[0] = w0;
        w[1] = w1;
        w[2] = w2;
        w[3] = w3;
    }

    /**
     * Builds a 16-bit word with the first byte as the low half; bytes 0x34, 0x12 give 0x1234.
     */
    private char readWord(byte[] in, int inOff) {
        int w0 = in[inOff] & 0x0FF;
        // This byte is sign-extended, but the char cast keeps only 16 bits: bytes 0xFF, 0x80 give
        // 0xFFFF80FF, which becomes 0x80FF.
        int w =  in[inOff + 1];
        w = w << 8 | w0;
        return (char) (w);
    }


    /**
     * The blocks argument is a byte count and must be a positive multiple of 8, as transform
     * checks. ECB and CBC undo the block cipher on the input, while CFB64 and OFB64 encrypt the
     * feedback register to get a keystream, so they never call decryptWords.
     */
    private void decryptBlocks(byte[] in, int inOff, int blocks, byte[] out,
                               int outOff) {
        int bytesPerBlock =  inputSize();
        char w[] = new char[WORDS_PER_BLOCK];
        // Keeps the CBC ciphertext words before decryption, because the register may only be
        // replaced after it has been XORed into the decrypted block.
        char i[] = new char[WORDS_PER_BLOCK];
        byte save[] = new byte[bytesPerBlock];

        // Converts the byte count into a block count, e.g. 24 bytes gives 3 passes; the do-while
        // runs at least once.
        int bs = blocks / bytesPerBlock;
        do {
            // Both stream modes use encryption in this direction too, since their keystream comes
            // from encrypting the register.
            if ( (m_iFeedbackMode & (MODE_CFB64 | MODE_OFB64)) != 0) {
                w[0] = m_caFeedbackRegister[0];
                w[1] = m_caFeedbackRegister[1];
                w[2] = m_caFeedbackRegister[2];
                w[3] = m_caFeedbackRegister[3];
                encryptWords(w);
            } else {
                w[0] = readWord(in, inOff);
                w[1] = readWord(in, inOff + 2);
                w[2] = readWord(in, inOff + 4);
                w[3] = readWord(in, inOff + 6);
                // Must be saved before output is written, so use in place with the same array and
                // offset still sees the ciphertext.
                if (m_iFeedbackMode == MODE_CBC) {
                    i[0] = w[0];
                    i[1] = w[1];
                    i[2] = w[2];
                    i[3] = w[3];
                }

                decryptWords(w);
            }

            // OFB64 stores the keystream block as the next register value and XORs its bytes into
            // the input, so the input itself never reaches the register.
            if (m_iFeedbackMode == MODE_OFB64) {
                m_caFeedbackRegister[0] = w[0];
                m_caFeedbackRegister[1] = w[1];
                m_caFeedbackRegister[2] = w[2];
                m_caFeedbackRegister[3] = w[3];
                writeWord(w[0], save, 0);
                writeWord(w[1], save, 2);
                writeWord(w[2], save, 4);
                writeWord(w[3], save, 6);

                // Loops over save.length, which equals the 8-byte block size.
                for (int g = 0, g0 = inOff, g1 = outOff; g < save.length; g++, g0++,
                    g1++) {
                    out[g1] = (byte) (in[g0] ^
                                      save[g]);
                }
            } else {
                // ECB needs no chaining, so the decrypted words go straight to the output.
                if (m_iFeedbackMode != MODE_ECB) {
                    if (m_iFeedbackMode == MODE_CFB64) {
                        // For CFB64 the next register value is this ciphertext block, read before
                        // any output is written; XORing it into the keystream right after gives
                        // the plaintext.
                        m_caFeedbackRegister[0] = readWord(in, inOff);
                        m_caFeedbackRegister[1] = readWord(in, inOff + 2);
                        m_caFeedbackRegister[2] = readWord(in, inOff + 4);
                        m_caFeedbackRegister[3] = readWord(in, inOff + 6);
                    }
                    // In CBC this XORs in the previous ciphertext, or the IV for the first block.
                    w[0] ^= m_caFeedbackRegister[0];
                    w[1] ^= m_caFeedbackRegister[1];
                    w[2] ^= m_caFeedbackRegister[2];
                    w[3] ^= m_caFeedbackRegister[3];
                    // Only after the XOR above may the saved ciphertext become the chaining value
                    // for the next block.
                    if (m_iFeedbackMode == MODE_CBC) {
                        m_caFeedbackRegister[0] = i[0];
                        m_caFeedbackRegister[1] = i[1];
                        m_caFeedbackRegister[2] = i[2];
                        m_caFeedbackRegister[3] = i[3];
                    }
                }

                writeWord(w[0], out, outOff);
                writeWord(w[1], out, outOff + 2);
                writeWord(w[2], out, outOff + 4);
                writeWord(w[3], out, outOff + 6);
            }

            // Both offsets advance in step, so input and output blocks stay paired.
            outOff += bytesPerBlock;
            inOff += bytesPerBlock;
        } while (--bs > 0);
    }

    /**
     * Counterpart of decryptBlocks with the same byte-count argument. CBC XORs the register into
     * the plaintext before encrypting; CFB64 and OFB64 encrypt the register and XOR the result
     * into the input.
     */
    private void encryptBlocks(byte[] in, int inOff, int blocks, byte[] out,
                               int outOff) {

        int bytesPerBlock =  inputSize();
        char w[] = new char[WORDS_PER_BLOCK];
        byte save[] = new byte[bytesPerBlock];

        int bs = blocks / bytesPerBlock;
        do {
            // In the stream modes the block cipher input is the register, not the data.
            if ( (m_iFeedbackMode & (MODE_CFB64 | MODE_OFB64)) != 0) {
                w[0] = m_caFeedbackRegister[0];
                w[1] = m_caFeedbackRegister[1];
                w[2] = m_caFeedbackRegister[2];
                w[3] = m_caFeedbackRegister[3];
            } else {
                w[0] = readWord(in, inOff);
                w[1] = readWord(in, inOff + 2);
                w[2] = readWord(in, inOff + 4);
                w[3] = readWord(in, inOff + 6);

                // The first block is XORed with the IV, later blocks with the previous ciphertext.
                if (m_iFeedbackMode == MODE_CBC) {
                    w[0] ^= m_caFeedbackRegister[0];
                    w[1] ^= m_caFeedbackRegister[1];
                    w[2] ^= m_caFeedbackRegister[2];
                    w[3] ^= m_caFeedbackRegister[3];
                }
            }

            encryptWords(w);

            // The register first takes the encrypted register value; CFB64 then replaces it with
            // the ciphertext, while OFB64 keeps it as the next keystream input.
            if ( (m_iFeedbackMode & (MODE_CFB64 | MODE_OFB64)) != 0) {
                m_caFeedbackRegister[0] = w[0];
                m_caFeedbackRegister[1] = w[1];
                m_caFeedbackRegister[2] = w[2];
                m_caFeedbackRegister[3] = w[3];
                // The register ends up holding keystream XOR plaintext, which is both the output
                // block and the chaining value.
                if (m_iFeedbackMode == MODE_CFB64) {
                    w[0] = readWord(in, inOff);
                    w[1] = readWord(in, inOff + 2);
                    w[2] = readWord(in, inOff + 4);
                    w[3] = readWord(in, inOff + 6);
                    m_caFeedbackRegister[0] ^= w[0];
                    m_caFeedbackRegister[1] ^= w[1];
                    m_caFeedbackRegister[2] ^= w[2];
                    m_caFeedbackRegister[3] ^= w[3];
                    writeWord(m_caFeedbackRegister[0], out, outOff);
                    writeWord(m_caFeedbackRegister[1], out, outOff + 2);
                    writeWord(m_caFeedbackRegister[2], out, outOff + 4);
                    writeWord(m_caFeedbackRegister[3], out, outOff + 6);
                } else {
                    // The keystream is serialised low byte first so it lines up byte by byte with
                    // the input.
                    writeWord(w[0], save, 0);
                    writeWord(w[1], save, 2);
                    writeWord(w[2], save, 4);
                    writeWord(w[3], save, 6);
                    for (int g = 0, g0 = inOff, g1 = outOff; g < bytesPerBlock;
                         g++, g0++, g1++) {
                        out[g1] = (byte) (in[g0] ^
                                          save[g]);
                    }
                }
            } else {
                // The ciphertext becomes the chaining value for the next block.
                if (m_iFeedbackMode == MODE_CBC) {
                    m_caFeedbackRegister[0] = w[0];
                    m_caFeedbackRegister[1] = w[1];
                    m_caFeedbackRegister[2] = w[2];
                    m_caFeedbackRegister[3] = w[3];
                }
                writeWord(w[0], out, outOff);
                writeWord(w[1], out, outOff + 2);
                writeWord(w[2], out, outOff + 4);
                writeWord(w[3], out, outOff + 6);
            }

            outOff += bytesPerBlock;
            inOff += bytesPerBlock;
        } while (--bs > 0);


    }

    /**
     * Expects oaParams as: [0] mode tag String, [1] effective key bits Integer, [2] key byte array
     * of 1 to 128 bytes, [3] optional 8-byte IV, needed for every mode but ECB. Any rejected value
     * resets the state and surfaces as IllegalArgumentException, including null entries, wrong
     * types or a too-short array.
     */
    public void init(int iMode,
                     Object[] oaParams,
                     Random random) throws IllegalArgumentException {
        // 3 = encrypt, 4 = decrypt
        if (iMode != 3 &&
            iMode != 4) {
            throw new IllegalArgumentException("wrong mode");
        }
        // Clears any earlier key and chaining state, so a failed init never leaves part of an old
        // setup behind.
        reset();

        super.init(iMode, oaParams, random);

        //extract mode
        String modeTag;
        byte[] arc2Key;

        try {
            // A null tag throws NullPointerException on equals, and a non-String throws
            // ClassCastException; both are caught below and rethrown as "Invalid Parameters."
            modeTag = (String) oaParams[0];

            if (modeTag.equals(
                "ECB")) {
                m_iFeedbackMode = MODE_ECB;
            } else if (modeTag.equals("CBC")) {
                m_iFeedbackMode = MODE_CBC;
            } else if (modeTag.equals("CFB64")) {
                m_iFeedbackMode = MODE_CFB64;
            } else if (modeTag.equals("OFB64")) {
                m_iFeedbackMode = MODE_OFB64;
            } else {
                reset();
                throw new IllegalArgumentException("Wrong cipher mode.");
            }
            // A missing element, e.g. a one-element array, throws ArrayIndexOutOfBoundsException,
            // which the catch below turns into IllegalArgumentException.
            m_iEffectiveKeyBits = ((Integer) oaParams[1]).intValue();
            if ( (m_iEffectiveKeyBits > MAX_EFFECTIVE_KEY_BITS) ||
                m_iEffectiveKeyBits <= 0) {
                reset();
                throw new IllegalArgumentException("Wrong effective Key Size.");
            }
            byte[] iv = null;

            //copy IV
            if ( (oaParams.length >= 4 && oaParams[3] != null)) {
                iv = (byte[]) oaParams[3];
            }
            // ECB may omit the IV; any other mode without one is rejected.
            if ( (iv == null) && (m_iFeedbackMode != MODE_ECB)) {
                reset();
                throw new IllegalArgumentException("need IV");
            }
            // An IV given in ECB mode is still length-checked, even though it is never loaded.
            if ( (iv != null) && (iv.length !=
                                  (WORDS_PER_BLOCK * 2))) {
                reset();
                throw new IllegalArgumentException("bad IV length");
            }

            // The IV fills the four register words little-endian, the same way data blocks are
            // read.
            if (m_iFeedbackMode != MODE_ECB) {
                m_caFeedbackRegister[0] = readWord(iv, 0);
                m_caFeedbackRegister[1] = readWord(iv, 2);
                m_caFeedbackRegister[2] = readWord(iv, 4);
                m_caFeedbackRegister[3] = readWord(iv, 6);
            }
            // The key length check throws inside the try, so the IllegalArgumentException catch
            // resets the state for it as well.
            byte[] oldarc2Key = (byte[]) oaParams[2];
            if ( (oldarc2Key.length <= 0) || (oldarc2Key.length > MAX_KEY_BYTES)) {
                throw new IllegalArgumentException("Bad key length.");
            }

            arc2Key = new byte[oldarc2Key.length];
            System.arraycopy(oldarc2Key, 0, arc2Key, 0, arc2Key.length);


        } catch (IllegalArgumentException e) {
            // Resets again and rethrows as is, so checks that threw without resetting also leave a
            // cleared state.
            reset();
            throw e;
        } catch (NullPointerException e) {
            reset();
            throw new IllegalArgumentException("Invalid Parameters.");
        } catch (ClassCastException e) {
            reset();
            throw new IllegalArgumentException("Invalid Parameters.");
        } catch (ArrayIndexOutOfBoundsException e) {
            reset();
            throw new IllegalArgumentException("Invalid Parameters.");
        }

        // Runs only after every check has passed, since m_iEffectiveKeyBits must already be set.
        expandKey(arc2Key);
    }

    /**
     * Returns the fixed 8-byte block size, but only once the mode is 3 or 4; otherwise it throws
     * IllegalStateException, which also guards outputSize and transform.
     */
    public int inputSize() throws IllegalStateException {
        if (mode != 3 &&
            mode != 4) {
            throw new IllegalStateException();
        }
        return 8; //block size
    }

    /**
     * Stretches the key to 128 bytes, limits it to the effective key bits, and packs the bytes
     * into 64 little-endian words in m_caExpandedKey.
     */
    private void expandKey(byte[] arc2Key) {
        byte expandedKey[] = new byte[MAX_KEY_BYTES];
        System.arraycopy(arc2Key, 0, expandedKey, 0, arc2Key.length);

        // Each new byte comes from the table at the sum of the previous byte and the byte one key
        // length back; masking with 0xFF makes the signed sum equal an unsigned sum mod 256.
        for (int i = arc2Key.length; i < MAX_KEY_BYTES; i++) {
            int j = expandedKey[i - 1] + expandedKey[i - arc2Key.length];

            expandedKey[i] = permutationTable[ (j & 0xFF)];
        }

        // effective keybytes = 1+ ((EKB-1) / 8)
        int efblen = ( (m_iEffectiveKeyBits + 7) >> 3);
        // Start of the effective key bytes in the last efblen positions: 40 bits gives efblen 5
        // and i 123, 1024 bits gives efblen 128 and i 0.
        int i = MAX_KEY_BYTES - efblen;
        // Masks the leading effective byte down to the leftover bits: 63 bits gives -63 & 7 = 1
        // and mask 0x7F, while a whole number of bytes gives mask 0xFF.
        int x = expandedKey[i] & (255 >> (-m_iEffectiveKeyBits & 7));

        // Post-decrement leaves i at -1 when efblen is 128, so the backward pass is then skipped.
        expandedKey[i--] = permutationTable[ (x & 0xFF)];

        // Walks back to byte 0, rebuilding each byte from the byte after it and the byte efblen
        // ahead; the largest index read is 127.
        while (i >= 0) {
            // The & binds tighter than ^, but the outer & 0xFF still gives an index from 0 to 255.
            expandedKey[i] = permutationTable[ (expandedKey[i + 1] ^
                                               expandedKey[i + efblen] &
                                               0xFF) & 0xFF];
            i--;
        }

        // Bytes 2k and 2k+1 form word k, low byte first; the char cast drops the sign extension of
        // the high byte.
        for (int k = 0; k < EXPANDED_TABLE_SIZE; k++) {
            int j = (expandedKey[2 * k] & 0xFF) |
                ( (expandedKey[2 * k + 1]) << 8);
            m_caExpandedKey[k] = (char) j;
        }
    }

    /**
     * Returns iLength for a whole number of blocks and 0 otherwise, e.g. 16 gives 16 and 20 gives
     * 0.
     */
    public int outputSize(int iLength, boolean bFinal) {
        int  iBytePerBlock = inputSize();
        return iLength % iBytePerBlock == 0 ? iLength : 0;
    }


    /**
     * Clears the mode, key strength, feedback register and key table, so transform is refused
     * until init runs again.
     */
    public void reset() {
        super.reset();

        m_iFeedbackMode = 0;
        m_iEffectiveKeyBits = 0;

        m_caFeedbackRegister[0] = (char) 0;
        m_caFeedbackRegister[1] = (char) 0;
        m_caFeedbackRegister[2] = (char) 0;
        m_caFeedbackRegister[3] = (char) 0;

        // Overwrites the key words so the schedule does not stay in the object after a final call.
        for (int i = 0; i < m_caExpandedKey.length; i++) {
            m_caExpandedKey[i] = (char) 0;
        }

    }

    /**
     * Stores the low byte at position and the high byte at position + 1, the inverse of readWord.
     */
    private void writeWord(char c, byte[] b, int position) {
        b[position++] = (byte) (c);
        b[position++] = (byte) ( (c) >>> 8);

    }

    /**
     * Processes iLength bytes, which must be a multiple of 8, from oaInput into oaOutput and
     * returns iLength. With doFinal set the state is cleared afterwards, even when iLength is 0.
     */
    public int transform(byte[] oaInput, int iOffset, int iLength,
                         byte[] oaOutput, int iOutOff, boolean doFinal) throws
        IllegalArgumentException, IllegalStateException {
        if (mode != 3 &&
            mode != 4) {
            throw new IllegalStateException("not initialized.");
        }
        int iBytePerBlock = inputSize();
        // This check runs first, so -3 fails here, while -8 (where -8 % 8 is 0) passes on to the
        // negative check.
        if (iLength % iBytePerBlock != 0) {
            throw new IllegalArgumentException("wrong block size");
        }
        // Only negative multiples of 8 reach this point.
        if (iLength < 0) {
            throw new IllegalArgumentException("Invalid Length");
        }
        // A zero length skips all bounds checks, so null buffers are accepted when there is
        // nothing to process.
        if (iLength > 0) { //process
            if (oaInput == null || iLength + iOffset > oaInput.length || iOffset < 0) {
                throw new IllegalArgumentException("Invalid Argument");
            }
            if (oaOutput == null || iLength + iOutOff > oaOutput.length || iOutOff< 0) {
                throw new IllegalArgumentException("Invalid Argument");
            }


            if (mode == 3) {
                encryptBlocks(oaInput, iOffset, iLength, oaOutput, iOutOff);
            } else {
                decryptBlocks(oaInput, iOffset, iLength, oaOutput, iOutOff);
            }
        }
        // The reset here wipes the key, so a stream split over several calls must pass false until
        // its last piece.
        if (doFinal) {
            reset();
        }
        // Every accepted length is processed in full, so the output count always equals the input
        // count.
        return iLength;
    }

}
