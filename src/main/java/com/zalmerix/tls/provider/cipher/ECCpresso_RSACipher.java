/*
 * Performs RSA encryption or decryption through a CryptoTransform. The transformation given to the
 * constructor chooses between PKCS1 v1.5 encoding and raw exponentiation. Only the Prng overload
 * of init works: it converts the key into the provider's own RSA key form, picks the encoding for
 * the opmode, and initializes the transform with the shared params array and an optional
 * SecureRandom. The update method passes data to the transform with its last flag false and
 * doFinal passes it with true; the other init overloads throw.
 */
package com.zalmerix.tls.provider.cipher;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.provider.kf.ECCpresso_RSAKeyFactory;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * <p>Title: Consumer</p>
 * <p>Description: Default implementation for the "RSA" cipher</p>
 *  
 */
public class ECCpresso_RSACipher extends SlowUpdateCipher implements CryptoNames{
    private String transformation;

    CryptoTransform rsa = null;

    /**
     * Passed unchanged as the third transform parameter on every init, whatever the key type or
     * encoding.
     */
    Object params = new Object[]{"SHA-1",
            "MGF1"};

    int opmode;

    /**
     * Creates an instance of RSA using PKCS1 padding.
     *
     * @throws NoSuchAlgorithmException
     * @throws ClassNotFoundException
     */
    public ECCpresso_RSACipher()
            throws NoSuchAlgorithmException, ClassNotFoundException {
        this("RSA");
    }

    /**
     * Creates an instance of RSA with the given transformation.
     *
     * @param transformation Valid transformation strings are <code>RSA</code> and
     *                       <code>RawRSA</code>.
     * @throws NoSuchAlgorithmException
     * @throws ClassNotFoundException
     */
    public ECCpresso_RSACipher(String transformation)
            throws NoSuchAlgorithmException, ClassNotFoundException {
        rsa = (CryptoTransform)CryptoManager.getInstance(
                CryptoTransform.TYPE, "RSA");

        // Any other string is refused, so getEncoding only ever sees one of these two.
        if (transformation.equals("RSA") || transformation.equals("RawRSA")) {
            this.transformation = transformation;
        }
        else
            throw new NoSuchAlgorithmException();
    }

    /**
     * @see Cipher#getBlockSize
     */
    public int getBlockSize() {
        return 0;
    }

    /**
     * @see Cipher#init(int, Key, Prng)
     */
    public void init(int opmode, Key key, Prng random) throws InvalidKeyException {
        String encoding = getEncoding(opmode);
        
        // opmode 1 is encrypt; transform modes 3/4 are encrypt/decrypt
        int mode = (opmode == 1) ? 3 : 4;
                    
        // A null Prng gives the transform a null SecureRandom instead of failing.
        SecureRandom rnd = (random == null) ? null : random.getSecureRandom();
        if (key instanceof ECCpresso_RSAPublicKey) {
            rsa.init(mode,
                    new Object[]{ ((ECCpresso_RSAPublicKey)key).getKey(), encoding, params },
                    rnd );
        }
        else if (key instanceof RSAPublicKey) {
            // A public key of another class is rebuilt from its modulus and public exponent, so
            // the transform gets the provider's key object.
            ECCpresso_RSAPublicKey eccKey = new ECCpresso_RSAPublicKey(
                    ((RSAPublicKey)key).getModulus(),
                    ((RSAPublicKey)key).getPublicExponent());

            rsa.init(mode,
                    new Object[]{ eccKey.getKey(), encoding, params },
                    rnd );
        }
        else if (key instanceof ECCpresso_RSAPrivateKey) {
            rsa.init(mode,
                    new Object[]{ ((ECCpresso_RSAPrivateKey)key).getKey(), encoding, params },
                    rnd );
        }
        else if (key instanceof RSAPrivateKey) {
            ECCpresso_RSAKeyFactory kf = new ECCpresso_RSAKeyFactory();
            // A private key of another class is decoded from its encoded bytes, which this path
            // treats as PKCS8, and then turned into the provider's key by the key factory.
            KeyCodec keyCodec = KeyCodecManager.getCodec(
                    null, false, "RSA", 1, "PKCS8", false);
            ECCpresso_RSAPrivateKey eccKey = (ECCpresso_RSAPrivateKey)kf.createPrivateKey(keyCodec.decode(key.getEncoded()));

            rsa.init(mode,
                    new Object[]{ eccKey.getKey(), encoding, params },
                    rnd );
        }
        else
            throw new InvalidKeyException("Expecing RSA key, got "+key.getClass().getName());

        // This is stored only after the transform was initialized, because an unrecognized key
        // type throws before reaching here.
        this.opmode = opmode;
    }

    public void init(int opmode, Key key, byte[] iv) {
        throw new IllegalStateException("Need Prng object for RSA cipher");
    }

    public void init(int opmode, Key key, Object[] params) throws IllegalArgumentException{
        throw new IllegalArgumentException(Resources.getMessage("151"));
    }


    private String getEncoding(int opmode) {
        if ("RawRSA".equals(transformation))
            return "RawExpRsa";
        else {
            // For RSA, opmode 1 encodes, 2 decodes, and any other opmode gives null as the
            // encoding; RawRSA uses one encoding for both directions.
            switch (opmode) {
                case 1:
                    return "EME-PKCS1-v1_5-Encode";
                case 2:
                    return "EME-PKCS1-v1_5-Decode";
                default:
                    return null;
            }
        }
    }

    public byte[] update(byte[] input, int inputOffset, int inputLength) {
        // Unlike doFinal, this passes false as the last argument.
        return rsa.transform(input, inputOffset, inputLength, false);
    }

    public byte[] update(byte[] input) {

        return update(input,0,input.length);
    }

    public byte[] doFinal(byte[] input, int inputOffset, int inputLength) {
        return rsa.transform(input, inputOffset, inputLength, true);
    }
}
