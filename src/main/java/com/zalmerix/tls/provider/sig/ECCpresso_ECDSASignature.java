package com.zalmerix.tls.provider.sig;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.md.ECCpresso_MD;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * ECDSA for ProviderManager over the toolkit's ECDSA scheme. The hash is chosen by the
 * constructor code: 1 none (the input is the hash), 2 SHA-1, 3 SHA-256, 4 SHA-384, 5 SHA-224,
 * 6 SHA-512. A hash longer than the order is cut to its leftmost bits (ANSI X9.62).
 */
public class ECCpresso_ECDSASignature implements Signature
{
    private static final String[] HASHES = { null, null, "SHA-1", "SHA-256", "SHA-384", "SHA-224", "SHA-512" };
    private static final String[] NAMES = { null, "RawECDSA", "SHA1withECDSA", "SHA256withECDSA",
        "SHA384withECDSA", "SHA224withECDSA", "SHA512withECDSA" };

    private final int type;
    private ECCpresso_MD md;
    private ByteArrayOutputStream raw;
    private CryptoTransform ecdsa;
    private ECKey key;

    public ECCpresso_ECDSASignature() throws ClassNotFoundException
    {
        this(2);
    }

    protected ECCpresso_ECDSASignature(int type) throws ClassNotFoundException
    {
        if (type < 1 || type >= HASHES.length) {
            throw new IllegalArgumentException(String.valueOf(type));
        }
        this.type = type;
    }

    private void start(int mode, ECKey k, SecureRandom random)
    {
        key = k;
        // The scheme reads the hash setting when it is made: make it on the hash given here.
        // The setting is shared by all threads: another connection's signature must not see it.
        SystemConfig config = SystemConfig.getConfig();
        synchronized (config) {
            int saved = config.getHashType();
            config.setHashType(SystemConfig.NOHASH);
            try {
                ecdsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
            } finally {
                config.setHashType(saved);
            }
        }
        ecdsa.init(mode, new Object[] { k }, random);
        if (HASHES[type] != null) {
            md = new ECCpresso_MD(HASHES[type]);
        } else {
            raw = new ByteArrayOutputStream();
        }
    }

    public void initSign(PrivateKey key, Prng prng) throws InvalidKeyException
    {
        Object k = key;
        if (k instanceof java.security.interfaces.ECPrivateKey) {
            // a JCA key: its value on the toolkit's form of its curve
            java.security.interfaces.ECPrivateKey jk = (java.security.interfaces.ECPrivateKey) k;
            k = new ECPrivateKeySpec(SystemConfig.getConfig().getFormat(), jk.getS(),
                JDK1_5Translator.toToolkit(jk.getParams()));
        }
        if (k instanceof ECCpresso_ECPrivateKey) {
            k = ((ECCpresso_ECPrivateKey) k).getKey();
        }
        if (!(k instanceof ECKey)) {
            throw new InvalidKeyException(Resources.getMessage("96"));
        }
        start(1, (ECKey) k, prng == null ? new SecureRandom() : prng.getSecureRandom());
    }

    public void initVerify(PublicKey key) throws InvalidKeyException
    {
        Object k = key;
        if (k instanceof java.security.interfaces.ECPublicKey) {
            k = ((com.zalmerix.ecc.jcae.ECPublicKey) JDK1_5Translator.getInstance()
                .translateECKey_1_5_to_1_3(key)).getKey();
        }
        if (k instanceof ECCpresso_ECPublicKey) {
            k = ((ECCpresso_ECPublicKey) k).getKey();
        }
        if (!(k instanceof ECKey)) {
            throw new InvalidKeyException(Resources.getMessage("80"));
        }
        start(2, (ECKey) k, null);
    }

    /** The hash to sign, cut to the bit length of the order. */
    private byte[] hash()
    {
        byte[] h = (md != null) ? md.digest() : raw.toByteArray();
        if (raw != null) {
            raw.reset();
        }
        int orderBits = new BigInteger(1, key.getECParams().getPointOrder()).bitLength();
        if (h.length * 8 <= orderBits) {
            return h;
        }
        BigInteger e = new BigInteger(1, h).shiftRight(h.length * 8 - orderBits);
        byte[] out = new byte[(orderBits + 7) / 8];
        byte[] v = e.toByteArray();
        int n = Math.min(v.length, out.length);
        System.arraycopy(v, v.length - n, out, out.length - n, n);
        return out;
    }

    public byte[] sign() throws SignatureException
    {
        byte[] h = hash();
        return ecdsa.transform(h, 0, h.length, true);
    }

    public boolean verify(byte[] signature) throws SignatureException
    {
        byte[] h = hash();
        ecdsa.transform(h, 0, h.length, false);
        return ecdsa.verify(signature, 0, signature.length);
    }

    public void update(byte input) throws SignatureException
    {
        update(new byte[] { input }, 0, 1);
    }

    public void update(byte[] input) throws SignatureException
    {
        update(input, 0, input.length);
    }

    public void update(byte[] input, int offset, int length) throws SignatureException
    {
        if (ecdsa == null) {
            throw new SignatureException(Resources.getMessage("74"));
        }
        if (md != null) {
            md.update(input, offset, length);
        } else {
            raw.write(input, offset, length);
        }
    }

    public String getAlgorithm()
    {
        return NAMES[type];
    }

    public void setParameter(String param, Object value) throws InvalidParameterException
    {
    }

    public Object getParameter(String param) throws InvalidParameterException
    {
        return null;
    }
}
