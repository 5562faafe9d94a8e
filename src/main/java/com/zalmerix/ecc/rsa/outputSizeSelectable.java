package com.zalmerix.ecc.rsa;

/**
 * An encoding scheme whose input is bounded by the size of its output.
 */
public interface outputSizeSelectable {

    /** The largest input that gives an output of at most <code>size</code> bytes. */
    int maxIn(int size);
}
