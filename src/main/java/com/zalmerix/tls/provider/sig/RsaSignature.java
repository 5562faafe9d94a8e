package com.zalmerix.tls.provider.sig;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.keyfactory.RsaKeyFactory;
import com.zalmerix.tls.provider.keys.RsaPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.RsaPublicKeyWrapper;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The signature service for an RSA algorithm
 * based on the RSA crypto transform of the ECC library.
 *
 */
public final class RsaSignature
    extends SignatureSpiBase {
    
    
    static {
        // register the MD5 digest transform
        CryptoManager.addScheme(
            "MD5",
            CryptoTransform.class.getName(),
            "com.zalmerix.tls.provider.sig.ECCpresso_RSASignature_MD5Transform",
            null
        );
        // register the MD2 digest transform
        CryptoManager.addScheme(
            "MD2",
            CryptoTransform.class.getName(),
            "com.zalmerix.tls.provider.sig.ECCpresso_RSASignature_MD2Transform",
            null
        );
        
        CryptoManager.addScheme(
            "NoHash",
            CryptoTransform.class.getName(),
            "com.zalmerix.ecc.rsa.NoHash",
            null
        );
    }
    
    /** the name of the algorithm */
    String algorithm;
    /** the native engine used to provide the RSA layer */
    CryptoTransform engine = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "RSA");
    /** the buffer for the data signed in "raw RSA" mode */
    byte[] buffer = null;
    /** the flag for specifying "raw RSA" mode */
    boolean rawMode = false;
    /** the number of bytes used  */
    int modulusBytes;

    //
    // constructors
    //
    
    /**
     * Construct an RSA signature service for the specified algorithm name.
     *
     * @param algorithm      The name of the signature algorithm.
     * @exception ClassNotFoundException if the RSA transform cannot be
     * loaded.
     */
    public RsaSignature (String algorithm)
        throws ClassNotFoundException{
        this.algorithm = algorithm;
    }
    
    /**
     * Initialise the RSA object for signing with the specified private
     * key.
     *
     * @param key        The private key to associate with the signature engine.
     * @param random     The random number generator, currently ignored.
     * @exception InvalidKeyException in the event key is not a valid
     * RSA private key.
     */
    public void initSign (PrivateKey key, SecureRandom random)
        throws InvalidKeyException {
        RsaPrivateKeyWrapper privateKey;  
        if (key instanceof RsaPrivateKeyWrapper) {
            privateKey = (RsaPrivateKeyWrapper) key;
        }
        else if (
            (key instanceof RSAPrivateKey)
        ) {
            privateKey = 
                (RsaPrivateKeyWrapper) 
                new RsaKeyFactory().generatePrivate(key.getEncoded(), null);
        }
        else {
            throw new InvalidKeyException(Resources.getMessage("97"));
        }
        Object[] algorithmParams = null;
        String encodingScheme = "EMSA-PKCS1-v1_5-Encode";
        if (algorithm.indexOf("SHA") >= 0) {
            algorithmParams = new Object[] {"SHA-1", "MGF1"};
        } else if (
            (algorithm.indexOf("MD5") >= 0) || (algorithm.indexOf("MD-5") >= 0)
        ) {
            algorithmParams = new Object[] {"MD5", "MGF1"};
        } else if (
            (algorithm.indexOf("MD2") >= 0) || (algorithm.indexOf("MD-2") >= 0)
        ) {
            algorithmParams = new Object[] {"MD2", "MGF1"};
        } else if (algorithm.equals("RSA")) {
            modulusBytes = (privateKey.getRsaKey().p().bitLength() * 2 + 7) / 8;
            algorithmParams = new Object[] {"NoHash", new Object[] {"NoHash", new Integer(modulusBytes - 1)}};
            encodingScheme = "RawRSA";
            rawMode = true;
        }
        com.zalmerix.ecc.rsa.RSAPrivateKey k = privateKey.getRsaKey();
        engine.init(
            1,
            new Object[] {k, encodingScheme, algorithmParams},
            null
        );
    }
    
    /**
     * Initialise the RSA object for verifying with the specified public
     * key.
     *
     * @param key        The public key to associate with the signature engine.
     * @exception InvalidKeyException in the event key is not a valid
     * RSA public key.
     */
    public void initVerify (PublicKey key)
        throws InvalidKeyException {
        RsaPublicKeyWrapper publicKey;  
        if (key instanceof RsaPublicKeyWrapper) {
            publicKey = (RsaPublicKeyWrapper) key;
        }
        else if (
            (key instanceof RSAPublicKey)
        ) {
            publicKey = new RsaPublicKeyWrapper(
                ((RSAPublicKey)key).getModulus(),
                ((RSAPublicKey)key).getPublicExponent()
            );
        }
        else {
            throw new InvalidKeyException(Resources.getMessage("97"));
        }
        Object[] algorithmParams = null;
        String encodingScheme = "EMSA-PKCS1-v1_5-Encode";
        if (algorithm.indexOf("SHA") >= 0) {
            algorithmParams = new Object[] {"SHA-1", "MGF1"};
        } else if (
            (algorithm.indexOf("MD5") >= 0) || (algorithm.indexOf("MD-5") >= 0)
        ) {
            algorithmParams = new Object[] {"MD5", "MGF1"};
        } else if (
            (algorithm.indexOf("MD2") >= 0) || (algorithm.indexOf("MD-2") >= 0)
        ) {
            algorithmParams = new Object[] {"MD2", "MGF1"};
        } else if (algorithm.equals("RSA")) {
            modulusBytes = (publicKey.getRsaKey().n().bitLength() + 7) / 8;
            algorithmParams = new Object[] {"NoHash", new Object[] {"NoHash", new Integer(modulusBytes - 1)}};
            encodingScheme = "RawRSA";
            rawMode = true;
        }
        com.zalmerix.ecc.rsa.RSAPublicKey k = publicKey.getRsaKey();
        engine.init(
            2,
            new Object[] {k, encodingScheme, algorithmParams},
            null
        );
    }
    
    /**
     * Sign the input data.
     *
     * @return A byte array that contains the RSA signature for the input data.
     * @exception SignatureException in the event signing fails.
     */
    public byte[] sign ()
        throws SignatureException {
        if (rawMode) {
            byte[] data = new byte[modulusBytes - 1];
            data[0] = 0x01;
            for(int i = 1; i < modulusBytes - 1; i++) data[i] = (byte) 0xff;
            data[modulusBytes - buffer.length -2] = 0;
            System.arraycopy(buffer, 0, data, modulusBytes - buffer.length - 1, buffer.length);
            buffer = null;
            return engine.transform(data, 0, data.length,true);
        }
        else {
            return engine.transform(null, 0, 0, true);
        }
    }
    
    /**
     * Verify the signed data.
     *
     * @param signature  The array of bytes containing the signature to verify.
     * @return true if the signature is verified, false otherwise.
     * @exception SignatureException in the event verification fails.
     */
    public boolean verify (byte[] signature)
        throws SignatureException {
        if (rawMode) {
            byte[] data = new byte[modulusBytes - 1];
            data[0] = 0x01;
            for(int i = 1; i < modulusBytes - 1; i++) data[i] = (byte) 0xff;
            data[modulusBytes - buffer.length -2] = 0;
            System.arraycopy(buffer, 0, data, modulusBytes - buffer.length - 1, buffer.length);
            buffer = null;
            engine.transform(data, 0, data.length,null,0,true);
            return engine.verify(signature,0,signature.length);
        }
        else {
            engine.transform(null, 0, 0, true);    
            return engine.verify(signature,0,signature.length);
        }
    }
    
    /**
     * Adds the specified byte to the data to be signed or verified.
     *
     * @param data       The byte to add.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte data)
        throws SignatureException {
        update(new byte[] { data });
    }
    
    /**
     * Adds the specified input block to the internal working
     * buffers for later processing.
     *
     * @param buf    The array of bytes holding the input signature block.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte[] buf)
        throws SignatureException {
        update(buf, 0, buf.length);
    }
    
    /**
     * Adds the specified input block to the internal working
     * buffers for later processing.
     *
     * @param buf        The array of bytes holding the input signature block.
     * @param offset     The offset in the input signature data to start.
     * @param len        The length in bytes to be added to the working buffers.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte[] buf, int offset, int len)
        throws SignatureException {
        if (rawMode) {
            if (buffer == null) {
                buffer = new byte[len];
                System.arraycopy(buf, offset, buffer, 0, len);
            }
            else {
                byte[] _buffer = new byte[buffer.length + len];
                System.arraycopy(buffer, 0, _buffer, 0, buffer.length);
                System.arraycopy(buf, offset, _buffer, buffer.length, len);
                buffer = _buffer;
            }
        }
        else {
            engine.transform(buf, offset, len, null, 0, false);
        }
    }
    
    public String toString () {
        return "";
    }
}
