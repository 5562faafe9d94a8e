package com.zalmerix.ecc.jcae;

import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.cipher.ECCpresso_AESCBCNoPad;
import com.zalmerix.tls.provider.cipher.ECCpresso_RC4;
import com.zalmerix.tls.provider.cipher.des.ECCpresso_DESCBCNoPad;
import com.zalmerix.tls.provider.cipher.des.ECCpresso_TDESCBCNoPad;
import com.zalmerix.tls.provider.mac.HMAC;
import com.zalmerix.tls.provider.mac.SSL2RecordMac;
import com.zalmerix.tls.provider.mac.SSL3RecordMac;
import com.zalmerix.tls.provider.md.ECCpresso_MD;
import com.zalmerix.tls.provider.spec.GenericKey;

import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyAgreementSpi;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The JCE provider "Zalmerix" that the TLS engine asks for by name (the JCE provider policy,
 * JceKa, JceCipher's GCM parameters). Digests, MACs, RC4 and the DES, triple-DES and AES CBC
 * ciphers and the random source run on the toolkit's own schemes (through the built-in classes of
 * com.zalmerix.tls.provider); RSA ciphers, AES-GCM, signatures, key agreement, key factories and
 * key pair generators are handed on to the JDK's providers (or BouncyCastle's for names the JDK
 * lacks), named, under the names the engine uses. PKCS#5 PBES2 (parameters, password key factory,
 * cipher) is in Pbes2. AES-GCM takes a GCMParameterSpec; one that also
 * has getAAD() has that additional data fed to the cipher.
 */
public final class ZalmerixProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "Zalmerix";

    /** Puts the provider last in the JDK's list, once. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new ZalmerixProvider());
        }
    }

    public ZalmerixProvider() {
        super(NAME, "1.0", "Zalmerix crypto toolkit provider");
        add("MessageDigest", "MD2", "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512");
        add("Mac", "HmacMD5", "HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512",
            "SSL3MAC_SHA", "SSL3MAC_MD5", "SSL2MAC_SHA", "SSL2MAC_MD5");
        add("Cipher", "RC4", "DES/CBC/NoPadding", "DESede/CBC/NoPadding", "AES/CBC/NoPadding",
            "AES/GCM/NoPadding", "RSA/ECB/PKCS1Padding", "RSA/ECB/NoPadding", "PBES2");
        add("AlgorithmParameters", "GCM", "PBES2");
        add("SecretKeyFactory", "PBE", "PBEWithHmacSHA1", "PBEWithHmacSHA224", "PBEWithHmacSHA256",
            "PBEWithHmacSHA384", "PBEWithHmacSHA512");
        add("SecureRandom", "SHA1PRNG");
        add("KeyAgreement", "DH", "ECDH", "RawECDH");
        add("Signature", "MD2withRSA", "MD5withRSA", "SHA1withRSA", "SHA224withRSA",
            "SHA256withRSA", "SHA384withRSA", "SHA512withRSA", "RawRSA", "SHA1withDSA",
            "DSANoHash", "ECDSA", "SHA1withECDSA", "SHA224withECDSA", "SHA256withECDSA",
            "SHA384withECDSA", "SHA512withECDSA", "ECDSANoHash");
        add("KeyFactory", "RSA", "DSA", "DH", "ECDSA", "ECDH", "EC");
        add("KeyPairGenerator", "RSA", "DSA", "DH", "ECDSA", "EC");
    }

    private void add(String type, String... algorithms) {
        for (String alg : algorithms) {
            putService(new Svc(type, alg));
        }
    }

    /** A service that makes its engine with the algorithm name. */
    private final class Svc extends Service {
        Svc(String type, String algorithm) {
            super(ZalmerixProvider.this, type, algorithm, ZalmerixProvider.class.getName(),
                  (List<String>) null, null);
        }

        public Object newInstance(Object param) throws NoSuchAlgorithmException {
            return create(getType(), getAlgorithm());
        }
    }

    /** The JDK name of an algorithm the engine names otherwise, for the types handed on. */
    private static String jdkName(String type, String alg) {
        switch (alg) {
            case "RawRSA": return "NONEwithRSA";
            case "DSANoHash": return "NONEwithDSA";
            case "ECDSA": return type.equals("Signature") ? "SHA1withECDSA" : "EC";
            case "ECDSANoHash": return "NONEwithECDSA";
            case "ECDH": return type.equals("KeyAgreement") ? "ECDH" : "EC";
            case "RawECDH": return "ECDH";
            default: return alg;
        }
    }

    static Object create(String type, String alg) throws NoSuchAlgorithmException {
        switch (type) {
            case "MessageDigest":
                return new Digest(alg);
            case "Mac":
                return new MacEngineSpi(alg);
            case "Cipher":
                switch (alg) {
                    case "RC4": return new ToolkitCipher(new ECCpresso_RC4(), 0);
                    case "DES/CBC/NoPadding": return new ToolkitCipher(new ECCpresso_DESCBCNoPad("DES"), 8);
                    case "DESede/CBC/NoPadding": return new ToolkitCipher(new ECCpresso_TDESCBCNoPad(), 8);
                    case "AES/CBC/NoPadding": return new ToolkitCipher(new ECCpresso_AESCBCNoPad(), 16);
                    case "PBES2": return new Pbes2.Pbes2Cipher();
                    default: return new JdkCipher(alg);
                }
            case "AlgorithmParameters":
                return alg.equals("PBES2") ? new Pbes2.Parameters() : new GcmParameters();
            case "SecretKeyFactory":
                return new Pbes2.KeyFactory();
            case "SecureRandom":
                return new ToolkitRandom();
            case "KeyAgreement":
                return new JdkKeyAgreement(other(jdkName(type, alg), KeyAgreement::getInstance));
            case "Signature":
                return new JdkSignature(signature(jdkName(type, alg)));
            case "KeyFactory":
                return new JdkKeyFactory(other(jdkName(type, alg), KeyFactory::getInstance));
            case "KeyPairGenerator":
                return new JdkKeyPairGenerator(other(jdkName(type, alg), KeyPairGenerator::getInstance));
            default:
                throw new NoSuchAlgorithmException(type + "." + alg);
        }
    }

    /** Makes the engine of that name from that provider. */
    private interface Maker<T> {
        T make(String alg, Provider provider) throws GeneralSecurityException;
    }

    /**
     * The engine of that name from the first provider but this one that has it. Asked for with no
     * provider, the JDK would try this provider next on a key or parameter its own one refuses,
     * and this one would ask again, without end.
     */
    private static <T> T other(String alg, Maker<T> maker) throws NoSuchAlgorithmException {
        for (Provider p : Security.getProviders()) {
            if (!p.getName().equals(NAME)) {
                try {
                    return maker.make(alg, p);
                } catch (GeneralSecurityException e) {
                    // not served there
                }
            }
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /** The JDK's signature of that name, else BouncyCastle's (e.g. MD2withRSA). */
    private static Signature signature(String alg) throws NoSuchAlgorithmException {
        try {
            return other(alg, Signature::getInstance);
        } catch (NoSuchAlgorithmException e) {
            return Signature.getInstance(alg, new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    /** A digest on the toolkit's hash of that name; clonable as far as the hash is. */
    static final class Digest extends MessageDigestSpi implements Cloneable {
        private final ECCpresso_MD md;

        Digest(String alg) {
            md = new ECCpresso_MD(alg);
        }

        private Digest(ECCpresso_MD md) {
            this.md = md;
        }

        public Object clone() throws CloneNotSupportedException {
            return new Digest((ECCpresso_MD) md.clone());
        }

        protected void engineUpdate(byte input) {
            md.update(input);
        }

        protected void engineUpdate(byte[] input, int offset, int len) {
            md.update(input, offset, len);
        }

        protected byte[] engineDigest() {
            return md.digest();
        }

        protected void engineReset() {
            md.reset();
        }

        protected int engineGetDigestLength() {
            return md.getDigestLength();
        }
    }

    /** A MAC of the built-in provider over the toolkit's hash. */
    static final class MacEngineSpi extends MacSpi {
        private final MacEngine mac;

        MacEngineSpi(String alg) {
            String hash;
            if (alg.startsWith("Hmac")) {
                mac = new HMAC();
                hash = alg.substring(4);
            } else {
                mac = alg.startsWith("SSL3") ? new SSL3RecordMac() : new SSL2RecordMac();
                hash = alg.substring(8);
            }
            hash = hash.equals("MD5") ? "MD5" : "SHA-" + (hash.equals("SHA") || hash.equals("SHA1") ? "1" : hash.substring(3));
            ((CryptoWrapper) mac).setUnderlyingObject(new ECCpresso_MD(hash));
        }

        protected int engineGetMacLength() {
            return mac.getMacLength();
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
            mac.init(key);
        }

        protected void engineUpdate(byte input) {
            mac.update(input);
        }

        protected void engineUpdate(byte[] input, int offset, int len) {
            mac.update(input, offset, len);
        }

        protected byte[] engineDoFinal() {
            return mac.doFinal();
        }

        protected void engineReset() {
            mac.reset();
        }
    }

    /** A bulk cipher of the built-in provider (no padding; the IV comes as IvParameterSpec). */
    static final class ToolkitCipher extends CipherSpi {
        private final com.zalmerix.tls.provider.Cipher cipher;
        private final int blockSize;
        private byte[] iv;

        ToolkitCipher(com.zalmerix.tls.provider.Cipher cipher, int blockSize) {
            this.cipher = cipher;
            this.blockSize = blockSize;
        }

        protected void engineSetMode(String mode) {
        }

        protected void engineSetPadding(String padding) {
        }

        protected int engineGetBlockSize() {
            return blockSize;
        }

        protected int engineGetOutputSize(int inputLen) {
            return inputLen + blockSize;
        }

        protected byte[] engineGetIV() {
            return iv == null ? null : iv.clone();
        }

        protected AlgorithmParameters engineGetParameters() {
            return null;
        }

        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            if (blockSize != 0) {
                iv = new byte[blockSize];
                (random == null ? new SecureRandom() : random).nextBytes(iv);
            }
            cipher.init(mode(opmode), new GenericKey(key.getEncoded()), iv);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (params == null) {
                engineInit(opmode, key, random);
                return;
            }
            if (!(params instanceof IvParameterSpec)) {
                throw new InvalidAlgorithmParameterException(String.valueOf(params));
            }
            iv = ((IvParameterSpec) params).getIV();
            cipher.init(mode(opmode), new GenericKey(key.getEncoded()), iv);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                engineInit(opmode, key, params == null ? null : params.getParameterSpec(IvParameterSpec.class), random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        private static int mode(int opmode) {
            return opmode == Cipher.ENCRYPT_MODE ? com.zalmerix.tls.provider.Cipher.ENCRYPT_MODE
                : com.zalmerix.tls.provider.Cipher.DECRYPT_MODE;
        }

        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return cipher.update(input, offset, len);
        }

        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException {
            return copy(engineUpdate(input, offset, len), output, outOffset);
        }

        protected byte[] engineDoFinal(byte[] input, int offset, int len) {
            return cipher.doFinal(input == null ? new byte[0] : input, offset, len);
        }

        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException {
            return copy(engineDoFinal(input, offset, len), output, outOffset);
        }

        private static int copy(byte[] out, byte[] output, int outOffset) throws ShortBufferException {
            if (output.length - outOffset < out.length) {
                throw new ShortBufferException();
            }
            System.arraycopy(out, 0, output, outOffset, out.length);
            return out.length;
        }
    }

    /**
     * A cipher that hands its data to a JDK cipher (set by the subclass); mode and padding come
     * with the algorithm name, so their setters do nothing.
     */
    abstract static class DelegatingCipher extends CipherSpi {
        protected Cipher cipher;

        protected void engineSetMode(String mode) {
        }

        protected void engineSetPadding(String padding) {
        }

        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return cipher.update(input, offset, len);
        }

        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException {
            return cipher.update(input, offset, len, output, outOffset);
        }

        protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input == null ? new byte[0] : input, offset, len);
        }

        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input == null ? new byte[0] : input, offset, len, output, outOffset);
        }
    }

    /** The JDK's cipher of that transformation; for GCM the spec's additional data is fed too. */
    static final class JdkCipher extends DelegatingCipher {

        JdkCipher(String transformation) throws NoSuchAlgorithmException {
            cipher = other(transformation, Cipher::getInstance);
        }

        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (params instanceof GCMParameterSpec) {
                GCMParameterSpec gcm = (GCMParameterSpec) params;
                cipher.init(opmode, key, new GCMParameterSpec(gcm.getTLen(), gcm.getIV()), random);
                byte[] aad = aad(params);
                if (aad != null) {
                    cipher.updateAAD(aad);
                }
                return;
            }
            cipher.init(opmode, key, params, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        /** The additional data a GCM spec carries besides the JDK's (its getAAD()), if any. */
        private static byte[] aad(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
            try {
                return (byte[]) spec.getClass().getMethod("getAAD").invoke(spec);
            } catch (NoSuchMethodException e) {
                return null;
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

    }

    /** AlgorithmParameters "GCM": keeps the spec it was given and hands it back. */
    static final class GcmParameters extends AlgorithmParametersSpi {
        private AlgorithmParameterSpec spec;

        protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
            spec = paramSpec;
        }

        protected void engineInit(byte[] params) throws java.io.IOException {
            throw new java.io.IOException("GCM parameters are set by spec");
        }

        protected void engineInit(byte[] params, String format) throws java.io.IOException {
            engineInit(params);
        }

        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
                throws InvalidParameterSpecException {
            if (spec == null || !paramSpec.isInstance(spec)) {
                throw new InvalidParameterSpecException(String.valueOf(paramSpec));
            }
            return paramSpec.cast(spec);
        }

        protected byte[] engineGetEncoded() {
            return null;
        }

        protected byte[] engineGetEncoded(String format) {
            return null;
        }

        protected String engineToString() {
            return "GCM";
        }
    }

    /** The toolkit's random source. */
    static final class ToolkitRandom extends SecureRandomSpi {
        private static final long serialVersionUID = 1L;

        private final com.zalmerix.ecc.util.Random random = new com.zalmerix.ecc.util.Random();

        protected void engineSetSeed(byte[] seed) {
            random.addSeed(seed);
        }

        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }

    /** Hands on to a JDK key agreement. */
    static final class JdkKeyAgreement extends KeyAgreementSpi {
        private final KeyAgreement ka;

        JdkKeyAgreement(KeyAgreement ka) {
            this.ka = ka;
        }

        protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
            ka.init(key, random);
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            ka.init(key, params, random);
        }

        protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
            return ka.doPhase(key, lastPhase);
        }

        protected byte[] engineGenerateSecret() {
            return ka.generateSecret();
        }

        protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws ShortBufferException {
            return ka.generateSecret(sharedSecret, offset);
        }

        protected SecretKey engineGenerateSecret(String algorithm)
                throws NoSuchAlgorithmException, InvalidKeyException {
            return ka.generateSecret(algorithm);
        }
    }

    /** Hands on to a JDK signature. */
    static final class JdkSignature extends SignatureSpi {
        private final Signature sig;

        JdkSignature(Signature sig) {
            this.sig = sig;
        }

        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            sig.initVerify(publicKey);
        }

        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            sig.initSign(privateKey);
        }

        protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
            sig.initSign(privateKey, random);
        }

        protected void engineUpdate(byte b) throws SignatureException {
            sig.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            sig.update(b, off, len);
        }

        protected byte[] engineSign() throws SignatureException {
            return sig.sign();
        }

        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            return sig.verify(sigBytes);
        }

        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new InvalidParameterException(param);
        }

        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new InvalidParameterException(param);
        }
    }

    /** Hands on to a JDK key factory. */
    static final class JdkKeyFactory extends KeyFactorySpi {
        private final KeyFactory kf;

        JdkKeyFactory(KeyFactory kf) {
            this.kf = kf;
        }

        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            return kf.generatePublic(keySpec);
        }

        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            return kf.generatePrivate(keySpec);
        }

        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            return kf.getKeySpec(key, keySpec);
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            return kf.translateKey(key);
        }
    }

    /** Hands on to a JDK key pair generator. */
    static final class JdkKeyPairGenerator extends KeyPairGeneratorSpi {
        private final KeyPairGenerator kpg;

        JdkKeyPairGenerator(KeyPairGenerator kpg) {
            this.kpg = kpg;
        }

        public void initialize(int keysize, SecureRandom random) {
            kpg.initialize(keysize, random);
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            kpg.initialize(params, random);
        }

        public KeyPair generateKeyPair() {
            return kpg.generateKeyPair();
        }
    }
}
