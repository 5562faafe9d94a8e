package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.SystemConfig;

import java.util.Random;

/**
 * Base of every scheme of the toolkit. A scheme is made by
 * <code>CryptoManager.getInstance(CryptoTransform.TYPE, name)</code>, set up by
 * <code>init</code> and then fed by <code>transform</code>.
 * <p>Mode codes: 1 sign, 2 verify, 3 encrypt, 4 decrypt, 5 plain use (hash, encoding,
 * key generation, key decoding), 6 key agreement with the raw shared secret, 7 key agreement
 * with a derived key.</p>
 */
public abstract class CryptoTransform {

    /** The type name under which the schemes stand in the CryptoManager. */
    public static final String TYPE = CryptoTransform.class.getName();

    /** The name of the scheme. */
    protected String alg;
    /** The mode set by init; 0 while not initialized. */
    protected int mode;
    /** The random source given to init. */
    protected Random rnd;
    /** The output format (SystemConfig.RAW or SystemConfig.ASN1) at construction. */
    protected int format;

    protected CryptoTransform(String name) {
        this.alg = name;
        this.format = SystemConfig.getConfig().getFormat();
    }

    /**
     * Sets the mode and the random source. Subclasses check and keep the parameters.
     */
    public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
        this.mode = mode;
        this.rnd = random;
    }

    /** Returns this scheme to the uninitialized state. */
    public void reset() {
        this.mode = 0;
        this.rnd = null;
    }

    public String getAlgorithm() {
        return alg;
    }

    /** The size of an input block; 0 where any length is taken. */
    public int inputSize() throws IllegalStateException {
        return 0;
    }

    /** The number of bytes the next transform call writes for inLen input bytes. */
    public abstract int outputSize(int inLen, boolean terminate) throws IllegalStateException;

    /**
     * Transforms inLen bytes of in into out; terminate marks the last call.
     *
     * @return the number of bytes written to out.
     */
    public abstract int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset,
            boolean terminate) throws IllegalArgumentException, IllegalStateException;

    /** Transforms the input and returns the output in a new array of the length written. */
    public byte[] transform(byte[] in, int inOffset, int inLen, boolean terminate)
            throws IllegalArgumentException, IllegalStateException {
        byte[] out = new byte[outputSize(inLen, terminate)];
        int len = transform(in, inOffset, inLen, out, 0, terminate);
        if (len == out.length) {
            return out;
        }
        byte[] res = new byte[len];
        System.arraycopy(out, 0, res, 0, len);
        return res;
    }

    /** Transforms the input into an object (keys and key pairs); by default the output bytes. */
    public Object transformToObject(byte[] in, int inOffset, int inLen, boolean terminate)
            throws IllegalArgumentException, IllegalStateException {
        return transform(in, inOffset, inLen, terminate);
    }

    /** Checks a signature against the data given before; only verifying schemes do. */
    public boolean verify(byte[] signature, int offset, int length) {
        throw new IllegalStateException("not a verifying scheme.");
    }

    public boolean isVerifiable() {
        return false;
    }

    /** Whether input may be given in several calls. */
    public boolean isIncremental() {
        return true;
    }

    /** Sets the conformance (SystemConfig.SB or SystemConfig.ANSI) of schemes that have one. */
    public void setConformance(int conformance) {
    }
}
