/*
 * Signs and verifies with RSA through a CryptoTransform obtained from CryptoManager. The
 * constructor's type string is matched in createParams, which picks PKCS#1 v1.5 encoding with a
 * named hash or, for exactly "RSA", a raw mode. initSign or initVerify must run first, because
 * they set keyLen, alg and isRaw and initialise the transform. After that, update streams data
 * into the transform, or in raw mode buffers it in digest, and sign or verify finishes the
 * operation. Raw mode wraps the buffered bytes in a type 01 padded block before the transform sees
 * them.
 */
package com.zalmerix.tls.provider.sig;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.provider.kf.ECCpresso_RSAKeyFactory;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPublicKey;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public class ECCpresso_RSASignature
    implements Signature
{

    /**
     * Encoding name passed to rsa.init; createParams sets it, so it stays null until initSign or
     * initVerify runs.
     */
    String alg;
    CryptoTransform rsa;
    String signatureType;
    /**
     * Key size in bytes, derived from the key at init time; it sets both the raw params length and
     * the raw padded block length.
     */
    int keyLen;
    /**
     * Raw mode only: data collected by update, concatenated in call order and cleared after each
     * sign or verify.
     */
    byte[] digest = null;


    /**
     * Set by createParams when the type is exactly "RSA" and never cleared; this holds because
     * signatureType does not change after construction.
     */
    boolean isRaw = false;

    /**
     * The raw RSA signature ("SIG.RawRSA" of ProviderManager, made with no argument).
     */
    public ECCpresso_RSASignature()
        throws ClassNotFoundException
    {
        // The plain type "RSA" makes createParams choose raw mode.
        this("RSA");
    }

    /** Constructor.
     *
     * @param type String
     */
    public ECCpresso_RSASignature(String type)
        throws ClassNotFoundException
    {

        alg = null;
        signatureType = type;
        rsa = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
            "RSA");
    }


    /**
     * Substrings are tested in a fixed order and the first hit wins, e.g. "SHA256WithRSA" contains
     * "SHA256" and yields {"SHA-256", "MGF1"} with alg "EMSA-PKCS1-v1_5-Encode". A type that
     * matches nothing and is not exactly "RSA" returns null params, and alg keeps the PKCS#1
     * value.
     */
    protected Object[] createParams(int keyLen)
    {
        Object[] params = null;

        alg = "EMSA-PKCS1-v1_5-Encode";
        if (signatureType.indexOf("SHA1") >= 0)
        {
            params = new Object[] {"SHA-1", "MGF1"};
        }
        else if (signatureType.indexOf("SHA224") >= 0)
        {
            params = new Object[] {"SHA-224", "MGF1"};
        }
        else if (signatureType.indexOf("SHA256") >= 0)
        {
            params = new Object[] {"SHA-256", "MGF1"};
        }
        else if (signatureType.indexOf("SHA384") >= 0)
        {
            params = new Object[] {"SHA-384", "MGF1"};
        }
        else if (signatureType.indexOf("SHA512") >= 0)
        {
            params = new Object[] {"SHA-512", "MGF1"};
        }
        else if (signatureType.indexOf("MD5") >= 0 || signatureType.indexOf("MD-5") >= 0)
        {
            params = new Object[] {"MD5", "MGF1"};
        }
        else if (signatureType.indexOf("MD2") >= 0 || signatureType.indexOf("MD-2") >= 0)
        {
            params = new Object[] {"MD2", "MGF1"};
        }
        else if (signatureType.equals("RSA"))
        {
            // Raw mode passes keyLen-1 as the length, matching the keyLen-1 byte block that sign
            // and verify build.
            params = new Object[] {"NoHash", new Object[] {"NoHash",
                                   new Integer(keyLen-1)}};
            alg = "RawRSA";
            isRaw = true;
        }

        return params;
    }


    /** Initialize signature. */
    public void initSign(PrivateKey key, Prng rand)
        throws java.security.InvalidKeyException
    {

        ECCpresso_RSAPrivateKey originalPrivate = null;

        /* Check private key parameter */
        if (key instanceof ECCpresso_RSAPrivateKey)
        {
            originalPrivate = (ECCpresso_RSAPrivateKey)key;
        }
        else if (key instanceof java.security.interfaces.RSAPrivateKey)
        {
            ECCpresso_RSAKeyFactory kf = new ECCpresso_RSAKeyFactory();
            // Other RSAPrivateKey implementations are converted by passing their PKCS#8 encoding
            // through the codec and then the key factory.
            KeyCodec keyCodec = KeyCodecManager.getCodec(null, false, "RSA",
                1, "PKCS8", false);
            byte[] encoded = ( (java.security.interfaces.RSAPrivateKey) key).
                getEncoded();

            originalPrivate = (ECCpresso_RSAPrivateKey) kf.createPrivateKey(keyCodec
                .decode(encoded));

        }
        else
        {
            throw new InvalidKeyException(Resources.getMessage("97"));
        }

        com.zalmerix.ecc.rsa.RSAPrivateKey priv = originalPrivate.getKey();

        // Modulus bytes are taken as twice the bit length of p, rounded up to whole bytes, e.g. a
        // 1024-bit p gives (2048+7)/8 = 256.
        keyLen = ( (priv.p().bitLength() * 2) + 7) / 8;

        Object[] params = createParams(keyLen);

        // mode 1: sign
        rsa.init(1,
                new Object[] {priv, alg, params},
                null);
    }


    /** Initialize verification. */
    public void initVerify(PublicKey key)
        throws java.security.InvalidKeyException
    {


        ECCpresso_RSAPublicKey originalPublic = null;

        /* Check public key parameter */
        if (key instanceof ECCpresso_RSAPublicKey)
        {
            originalPublic = (ECCpresso_RSAPublicKey)key;
        }
        else if (key instanceof java.security.interfaces.RSAPublicKey)
        {
            // A foreign public key only needs its modulus and exponent, so no encoding round trip
            // is used.
            originalPublic = new ECCpresso_RSAPublicKey(
                ( (java.security.interfaces.RSAPublicKey) key).getModulus(),
                ( (java.security.interfaces.RSAPublicKey) key).
                getPublicExponent());

        }
        else
        {
            throw new InvalidKeyException(Resources.getMessage("97"));
        }

        // Bit length of n rounded up to bytes, e.g. a 2048-bit modulus gives (2048+7)/8 = 256.
        keyLen = (originalPublic.getKey().n().bitLength() + 7) / 8;

        Object[] params = createParams(keyLen);

        com.zalmerix.ecc.rsa.RSAPublicKey pub = originalPublic.getKey();

        // mode 2: verify
        rsa.init(2,
                new Object[] {pub, alg, params},
                null);
    }


    /** Generate signature. */
    public byte[] sign() throws SignatureException
    {
        if (isRaw)
        {
            // Builds 0x01, a run of 0xFF, 0x00 and then the buffered data, keyLen-1 bytes in all;
            // update must have supplied the data first. E.g. keyLen 256 and 36 data bytes give a
            // 255-byte block with the zero at index 218 and the data at 219 through 254.
            byte[] value = new byte[keyLen-1];

            //type 01
            value[0] = 0x01;
            for (int i = 1; i < keyLen-1; i++)
            {
                value[i] = (byte) 0xff;
            }
            value[keyLen-digest.length-2] = 0x00;
            System.arraycopy(digest, 0, value, keyLen-digest.length-1, digest.length);
            
            // Cleared before the transform so the next raw signature starts with an empty buffer.
            digest = null;
            return rsa.transform(value, 0, value.length, true);
        }
        
        // Non-raw: the data already reached the transform through update, so an empty final call
        // completes the signature.
        return rsa.transform(null, 0, 0, true);
    }

    /** Verify signature. */
    public boolean verify(byte[] signature)
        throws SignatureException
    {
        if (isRaw)
        {
            // Same padded block as sign, so the transform sees exactly the bytes a raw signer
            // produced.
            byte[] value = new byte[keyLen-1];

            //type 01
            value[0] = 0x01;
            for (int i = 1; i < keyLen-1; i++)
            {
                value[i] = (byte) 0xff;
            }
            value[keyLen-digest.length-2] = 0x00;
            System.arraycopy(digest, 0, value, keyLen-digest.length-1, digest.length);

            // The block goes in as final input with no output buffer; rsa.verify then checks the
            // supplied signature against it.
            rsa.transform(value, 0, value.length, null, 0, true);
            digest = null;
            return rsa.verify(signature, 0, signature.length);
        }
    
        // Completes the streamed data before rsa.verify compares the signature.
        rsa.transform(null, 0, 0, true);
        return rsa.verify(signature, 0, signature.length);
    }


    /** Update signature. */
    public void update(byte b)
        throws SignatureException
    {
        update(new byte[]{b});
    }


    /** Update signature. */
    public void update(byte[] data)
        throws SignatureException
    {
        update(data, 0, data.length);
    }


    /** Update signature. */
    public void update(byte[] data, int offset, int len)
        throws SignatureException
    {

        if (isRaw)
        {
            // The first call copies the slice; later calls grow a new array, e.g. 20 bytes then 16
            // give a 36-byte buffer in call order.
            if (this.digest == null)
            {
                this.digest = new byte[len];
                System.arraycopy(data, offset, this.digest, 0, len);
            }
            else
            {
                byte[] tmp = new byte[this.digest.length + len];
                System.arraycopy(this.digest, 0, tmp, 0, this.digest.length);
                System.arraycopy(data, offset, tmp, this.digest.length, len);
                this.digest = tmp;
            }
        }
        else
        {
            // Non-final transform call: the data is absorbed and the result waits for sign or
            // verify.
            rsa.transform(data, offset, len, null, 0, false);
       }
    }


    public String toString()
    {
        return "";
    }


    public String getAlgorithm()
    {
        // Returns the constructor's type string, e.g. "SHA1WithRSA", not the alg encoding name.
        return signatureType;
    }


    /**
     * No parameters are supported: getParameter returns null and setParameter ignores its input.
     */
    public Object getParameter(String name)
        throws InvalidParameterException
    {
        return null;
    }


    public void setParameter(String name, Object parameter)
        throws InvalidParameterException
    {
    }
}
