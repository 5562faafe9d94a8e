package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * The message encoding of RSA signatures. "EMSA-PKCS1-v1_5-Encode" (PKCS #1 v1.5): the output
 * is 01 FF..FF 00 DigestInfo, the encoded message without its leading zero octet. "RawRSA": the
 * output is the hash value itself, right-aligned.
 * <p>init (mode 5) takes {hash name, hash parameters}: the hash is the scheme of that name;
 * hash parameters that are an Object[] go to its init.</p>
 */
public final class EMSAEncode extends CryptoTransform {

    private static final Hashtable OIDS = new Hashtable();

    static {
        OIDS.put("MD2", "1.2.840.113549.2.2");
        OIDS.put("MD5", "1.2.840.113549.2.5");
        OIDS.put("SHA-1", "1.3.14.3.2.26");
        OIDS.put("SHA-224", "2.16.840.1.101.3.4.2.4");
        OIDS.put("SHA-256", "2.16.840.1.101.3.4.2.1");
        OIDS.put("SHA-384", "2.16.840.1.101.3.4.2.2");
        OIDS.put("SHA-512", "2.16.840.1.101.3.4.2.3");
    }

    private CryptoTransform hash;
    private String hashName;

    public EMSAEncode(String name) {
        super(name);
    }

    public void init(final int mode, final Object[] params, final Random rand) throws IllegalArgumentException {
        reset();
        super.init(mode, params, rand);
        if (mode != 5 || params == null || params.length < 1 || !(params[0] instanceof String)) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
        hashName = (String) params[0];
        hash = (CryptoTransform) CryptoManager.getInstance(TYPE, hashName);
        Object[] hashParams = (params.length >= 2 && params[1] instanceof Object[]) ? (Object[]) params[1] : null;
        hash.init(5, hashParams, rand);
    }

    private boolean isRaw() {
        return "RawRSA".equals(alg);
    }

    /** The DER DigestInfo of the digest. */
    private byte[] digestInfo(byte[] digest) {
        String oid = (String) OIDS.get(hashName);
        if (oid == null) {
            throw new IllegalArgumentException("no DigestInfo for " + hashName);
        }
        try {
            DERSequence algId = new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(oid), DERNull.INSTANCE});
            return new DERSequence(new ASN1Encodable[] {algId, new DEROctetString(digest)}).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** On the last call: the shortest encoded message for the hash. */
    public int outputSize(final int inLen, final boolean flush) {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode.");
        }
        if (!flush) {
            return 0;
        }
        int digestLen = hash.outputSize(0, true);
        return isRaw() ? digestLen : digestInfo(new byte[digestLen]).length + 10;
    }

    /**
     * Hashes the input; on the last call writes the encoded message, filling output from
     * outputOffset to its end.
     */
    public int transform(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset, final boolean flush) throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode.");
        }
        if (input != null) {
            hash.transform(input, inputOffset, inputLen, false);
        }
        if (!flush) {
            return 0;
        }
        byte[] digest = hash.transform(null, 0, 0, true);
        int emLen = output.length - outputOffset;
        if (isRaw()) {
            if (digest.length > emLen) {
                throw new IllegalArgumentException("msg too long.");
            }
            for (int i = outputOffset; i < output.length - digest.length; i++) {
                output[i] = 0;
            }
            System.arraycopy(digest, 0, output, output.length - digest.length, digest.length);
            return emLen;
        }
        byte[] t = digestInfo(digest);
        if (emLen < t.length + 10) {
            throw new IllegalArgumentException("intended encoded message length too short.");
        }
        int idx = outputOffset;
        output[idx++] = 1;
        while (idx < output.length - t.length - 1) {
            output[idx++] = (byte) 0xff;
        }
        output[idx++] = 0;
        System.arraycopy(t, 0, output, idx, t.length);
        return emLen;
    }

    public void reset() {
        super.reset();
        if (hash != null) {
            hash.reset();
        }
    }
}
