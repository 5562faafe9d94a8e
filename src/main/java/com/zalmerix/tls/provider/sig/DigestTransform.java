/*
 * Adapts a java.security.MessageDigest to the CryptoTransform interface: transform feeds each
 * block into the digest and, on the last block, writes the finished hash to the output and returns
 * its length. Both init and reset clear the digest, so each message starts from an empty hash.
 */
package com.zalmerix.tls.provider.sig;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

public class DigestTransform
    extends CryptoTransform {
    java.security.MessageDigest digest;
    
    public DigestTransform (String algorithm) {
        super(algorithm);
        try {
            digest = java.security.MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            // digest stays null if the algorithm is not available
        }
    }
    
    public void reset () {
        super.reset();
        digest.reset();
    }
    
    public void init (int mode, Object[] params, Random random) throws IllegalArgumentException {
        super.init(mode,params,random);
        digest.reset();
    }
    
    public int transform (
        byte[] input,
        int inContentOff,
        int contentLen,
        byte[] output,
        int outContentOff,
        boolean isLastBlock
    ) throws
    IllegalArgumentException, IllegalStateException {
        if (contentLen>0) {
            digest.update(input,inContentOff,contentLen);
        }
        // Output needs room for the whole hash from outContentOff; outputSize gives that length
        // for any input size, e.g. 16 bytes for MD5.
        if (isLastBlock) {
            byte[] hash = digest.digest();
            System.arraycopy(hash, 0, output, outContentOff, hash.length);
            return hash.length;
        }
        return 0;
    }

    public int outputSize (int inputSize, boolean isLastBlock)
    throws IllegalStateException {
        return digest.getDigestLength();
    }
}
