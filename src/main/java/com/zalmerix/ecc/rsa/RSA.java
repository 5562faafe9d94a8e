package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.util.Random;

/**
 *  <p>This class provides the <code>RSA</code> operations. It can be configured 
 *  to compute a plain RSA primitive, that is, an exponentiation 
 *  with the RSA keys, an <code>RSA</code> signature or verification with an encoding
 *  scheme, and an <code>RSA</code> encryption or decryption with an encoding scheme.
 *  Encryption and decryption are non-incremental.</p>
 *  <p>Modes: 1 sign, 2 verify, 3 encrypt, 4 decrypt.</p>
 *  <p>Parameters for <code>init</code>:</p>
 *  <ul>
 *  <li><code>params[0]</code>: an <code>RSAPublicKey</code> or <code>RSAPrivateKey</code></li>
 *  <li><code>params[1]</code>: the name of the encoding scheme, or <code>"RawExpRsa"</code>
 *  for raw exponentiation (encrypt/decrypt only)</li>
 *  <li><code>params[2]</code>: optional <code>Object[]</code> parameters for the scheme</li>
 *  </ul>
 */

public final class RSA extends CryptoTransform {

    private RSAPrimitive primitive;
    private CryptoTransform scheme;
    private int modulusSize;
    private byte[] signature;   // encoded message kept for verify
    private boolean rawExp;

    public RSA() {
        super("RSA");
    }
    private byte[] applyPrimitive(final byte[] in, final int outputLen) {
        final BigInteger b = Conversion.OS2IP(in);
        final BigInteger r = primitive.calc(b);
        return Conversion.I2OSP(r, outputLen);
    }

        /**
         * <p>Initializes the state of this object with a public or private key.</p>
         * <br><i>params[0]: Private or Public RSA key.</i>
         * <br><i>params[1]: Cryptotransform algorithm name, or "RawExpRsa"</i>
         * <br><i>params[2]: optional scheme parameters</i>
         * <p>Signing (mode 1) requires a private key, verification (mode 2) a public key.
         * Raw exponentiation is only allowed for encryption (mode 3) and decryption (mode 4).</p>
         *
         * @param mode 1 sign, 2 verify, 3 encrypt or 4 decrypt.
         * @param params An array of parameters for initialization. 
         * @param rand random number generator passed on to the scheme.
         * @throws IllegalArgumentException on a wrong mode or key.
         */
    public void init(final int mode, final Object[] params, final Random rand) throws IllegalArgumentException {
        reset();
        super.init(mode, params, rand);
        if ((mode != 1) && (mode != 2) && (mode != 3) && (mode != 4)) {
            reset();
            throw new IllegalArgumentException("wrong mode");
        }
        if ((params != null) && (params.length >= 2)) {
            final String digestAlg = (String) params[1];
            if (digestAlg.equals("RawExpRsa")) {
                rawExp = true;
            }
            if (rawExp && (mode == 1 || mode == 2)) {
                reset();
                throw new IllegalArgumentException("rawExpRsa supports only encrypt/decrypt");
            }
            final boolean isPublic = params[0] instanceof RSAPublicKey;
            if ((mode == 1) && isPublic) {
                reset();
                throw new IllegalArgumentException("wrong key for sign.");
            }
            if ((mode == 2) && !isPublic) {
                reset();
                throw new IllegalArgumentException("wrong key for verify.");
            }
            if (isPublic) {
                final RSAPublicKey pub = (RSAPublicKey) params[0];
                if (!(primitive instanceof RSAEP)) {
                    primitive = new RSAEP(pub);
                } else {
                    primitive.setKey(pub);
                }
                modulusSize = (pub.n().bitLength() + 7) >>> 3;
            } else {
                final RSAPrivateKey priv = (RSAPrivateKey) params[0];
                if (!(primitive instanceof RSADP)) {
                    primitive = new RSADP(priv);
                } else {
                    primitive.setKey(priv);
                }
                if (priv.hasExponents()) {
                    modulusSize = (priv.n().bitLength() + 7) >>> 3;
                } else {
                    modulusSize = (priv.p().multiply(priv.q()).bitLength() + 7) >>> 3;
                }
            }
            if (rawExp)
                return;
            if ((scheme == null) || !scheme.getAlgorithm().equals(digestAlg)) {
                scheme = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, (String) params[1]);
            }
            Object[] schemeParams = null;
            if (params.length >= 3) {
                schemeParams = (Object[]) params[2];
            }
            scheme.init(5, schemeParams, rand);
    
      }
    }
    
    public int inputSize() {
    	if ((mode == 3) || (mode == 4)) {
    		if (rawExp)
    			return modulusSize;
            if (scheme instanceof outputSizeSelectable)
                return ((outputSizeSelectable) scheme).maxIn(modulusSize-1);
            else
        		return modulusSize;
    	}
    	if ((mode != 1) && (mode != 2))
    		throw new IllegalStateException("wrong mode.");
    	return 0;
    }
    public int outputSize(final int inLen, final boolean flush) {
        if ((mode == 3) || ((mode == 1) && flush)) {
        	return modulusSize;
        }
        if (mode == 4) {
            if (rawExp)
                return modulusSize;
			return scheme.outputSize(modulusSize - 1, true);
        }
        if ((mode == 2) || ((mode == 1) && !flush))
            return 0;
        throw new IllegalStateException("wrong mode");
    }
    /**
         * <p>Resets this RSA object to the uninitialized state.</p>
         */
    public void reset() {
        super.reset();
        if (primitive != null)
                primitive.reset();
        if (scheme != null)
                scheme.reset();
        modulusSize = 0;
        signature = null;
        rawExp = false;
    }

/**
         * <p>Performs RSA encryption, decryption, signature generation or the first
         * step of signature verification, depending on the mode.</p>
         * <br><i>Raw exponentiation:</i> input and output must both be exactly the modulus size.
         * <br><i>Encryption:</i> the input is encoded by the scheme and exponentiated; <code>flush</code> must be true.
         * <br><i>Decryption:</i> the input is exponentiated and decoded by the scheme; <code>flush</code> must be true.
         * <br><i>Signature Generation:</i> input is passed to the scheme; on the last call
         * (<code>flush == true</code>) the encoded message is signed and written to <code>output</code>.
         * <br><i>Signature Verification:</i> input is passed to the scheme; on the last call the
         * encoded message is stored for a later call to <code>verify</code>. Nothing is written and 0 is returned.
         *
         * @param input data to process
         * @param inputOffset offset in data array
         * @param inputLen length of data
         * @param output storage for the result
         * @param outputOffset offset into output
         * @param flush whether this is the last or only pass
         * @return number of bytes written to output.
         * @throws IllegalArgumentException invalid arguments to this operation
         * @throws IllegalStateException if the object is not initialized for a valid mode.
         */

    public int transform(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset, final boolean flush) throws IllegalArgumentException, IllegalStateException {
    	if ((mode != 3) && (mode != 4) && (mode != 1) && (mode != 2))
    		throw new IllegalStateException("wrong mode");
        if (rawExp) {
            if (input == null || inputLen != modulusSize)
                throw new IllegalArgumentException("in size != modulus size.");
            if (output == null || output.length - outputOffset != modulusSize)
                throw new IllegalArgumentException("out size != modulus size");
            final byte[] b = new byte[modulusSize];
            System.arraycopy(input, inputOffset, b, 0, modulusSize);
            System.arraycopy(applyPrimitive(b, modulusSize), 0, output, outputOffset, modulusSize);
            return modulusSize;
        }
        byte[] msg = null;
        if (!flush && ((mode == 3) || (mode == 4)))
        	throw new IllegalArgumentException("ENC/DEC not incremental");
        if (mode != 4) {
        	if (flush)
        		msg = new byte[modulusSize-1];
            try {
            	scheme.transform(input, inputOffset, inputLen, msg, 0, flush);
            	if ((mode == 2) && flush) {    // store encoded message for verify
                    signature = msg;
            		return 0;
            	}
            } catch (IllegalArgumentException e) {
            	if (mode != 2)
            		throw e;
            	return 0;
            }
            if (!flush)
            	return 0;
            msg = applyPrimitive(msg, modulusSize);
        } else {
        	msg = new byte[inputLen];
        	System.arraycopy(input, inputOffset, msg, 0, msg.length);
        	msg = applyPrimitive(msg, modulusSize-1);
            msg = scheme.transform(msg, 0, msg.length, true);
        }
        
        System.arraycopy(msg, 0, output, outputOffset, msg.length);
        return msg.length;
    }
    public boolean verify(final byte[] signature, final int offset, final int signatureLength) {
        if (mode != 2)
            throw new IllegalStateException("wrong mode");
        if ((signatureLength != modulusSize) || (this.signature == null)) {
            return false;
        }
        byte[] sig = new byte[signatureLength];
        System.arraycopy(signature, offset, sig, 0, signatureLength);
        try {
            sig = applyPrimitive(sig, modulusSize-1);
        } catch (IllegalArgumentException e) {    // out of range for this key: not its signature
            return false;
        }
        if (this.signature.length != sig.length)
            return false;
        int j;
        for (j = 0; j < this.signature.length && this.signature[j] == sig[j]; j++);
        return j == this.signature.length;
    }
}
