package com.zalmerix.ecc.jcae;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.RC2CBCParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PKCS#5 v2.0 encryption scheme 2 (RFC 8018) for the "Zalmerix" provider: the parameters are the
 * DER PBES2-params, the key is the password, and the cipher derives its key with PBKDF2 (the
 * JDK's) and runs the CBC cipher the parameters name (DES, triple DES, AES; RC2 from
 * BouncyCastle) with PKCS#5 padding.
 */
final class Pbes2 {

    private Pbes2() {
    }

    /** AlgorithmParameters "PBES2": the DER PBES2-params. */
    static final class Parameters extends AlgorithmParametersSpi {
        private byte[] encoded;

        protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
            throw new InvalidParameterSpecException("PBES2 parameters are DER encoded");
        }

        protected void engineInit(byte[] params) throws IOException {
            try {
                PBES2Parameters.getInstance(params);
            } catch (RuntimeException e) {
                throw new IOException(e.getMessage(), e);
            }
            encoded = params.clone();
        }

        protected void engineInit(byte[] params, String format) throws IOException {
            engineInit(params);
        }

        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
                throws InvalidParameterSpecException {
            throw new InvalidParameterSpecException(String.valueOf(paramSpec));
        }

        protected byte[] engineGetEncoded() {
            return encoded.clone();
        }

        protected byte[] engineGetEncoded(String format) {
            return engineGetEncoded();
        }

        protected String engineToString() {
            return "PBES2";
        }
    }

    /** SecretKeyFactory "PBE": the password of a PBEKeySpec as a key (its UTF-8 bytes). */
    static final class KeyFactory extends SecretKeyFactorySpi {
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            if (!(keySpec instanceof PBEKeySpec)) {
                throw new InvalidKeySpecException(String.valueOf(keySpec));
            }
            byte[] pw = new String(((PBEKeySpec) keySpec).getPassword()).getBytes(StandardCharsets.UTF_8);
            return new SecretKeySpec(pw, "PBE");
        }

        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException(String.valueOf(keySpec));
        }

        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            return key;
        }
    }

    /** Cipher "PBES2": set up from the password key and the PBES2 parameters. */
    static final class Pbes2Cipher extends ZalmerixProvider.DelegatingCipher {

        protected int engineGetBlockSize() {
            return cipher == null ? 0 : cipher.getBlockSize();
        }

        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        protected byte[] engineGetIV() {
            return cipher == null ? null : cipher.getIV();
        }

        protected AlgorithmParameters engineGetParameters() {
            return null;
        }

        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            throw new InvalidKeyException("PBES2 needs its parameters");
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException("PBES2 parameters are DER encoded");
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                PBES2Parameters p = PBES2Parameters.getInstance(params.getEncoded());
                PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
                String oid = p.getEncryptionScheme().getAlgorithm().getId();
                ASN1Encodable scheme = p.getEncryptionScheme().getParameters();
                String alg;
                int keyLen;
                AlgorithmParameterSpec spec;
                if (oid.equals("1.2.840.113549.3.2")) {
                    RC2CBCParameter rc2 = RC2CBCParameter.getInstance(scheme);
                    alg = "RC2";
                    keyLen = 16;
                    spec = rc2.getRC2ParameterVersion() == null ? new RC2ParameterSpec(32, rc2.getIV())
                        : new RC2ParameterSpec(rc2Bits(rc2.getRC2ParameterVersion().intValue()), rc2.getIV());
                } else {
                    spec = new IvParameterSpec(ASN1OctetString.getInstance(scheme).getOctets());
                    switch (oid) {
                        case "1.3.14.3.2.7": alg = "DES"; keyLen = 8; break;
                        case "1.2.840.113549.3.7": alg = "DESede"; keyLen = 24; break;
                        case "2.16.840.1.101.3.4.1.2": alg = "AES"; keyLen = 16; break;
                        case "2.16.840.1.101.3.4.1.22": alg = "AES"; keyLen = 24; break;
                        case "2.16.840.1.101.3.4.1.42": alg = "AES"; keyLen = 32; break;
                        default: throw new InvalidAlgorithmParameterException("PBES2 cipher " + oid);
                    }
                }
                if (kdf.getKeyLength() != null) {
                    keyLen = kdf.getKeyLength().intValue();
                }
                String prf = "HmacSHA1";
                if (kdf.getPrf() != null) {
                    String prfOid = kdf.getPrf().getAlgorithm().getId();
                    String[] names = { "HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512" };
                    int i = Integer.parseInt(prfOid.substring(prfOid.lastIndexOf('.') + 1)) - 7;
                    if (!prfOid.startsWith("1.2.840.113549.2.") || i < 0 || i >= names.length) {
                        throw new InvalidAlgorithmParameterException("PBES2 PRF " + prfOid);
                    }
                    prf = names[i];
                }
                byte[] pw = key.getEncoded();
                char[] chars = new String(pw, StandardCharsets.UTF_8).toCharArray();
                PBEKeySpec ks = new PBEKeySpec(chars, kdf.getSalt(), kdf.getIterationCount().intValue(), keyLen * 8);
                byte[] derived = SecretKeyFactory.getInstance("PBKDF2With" + prf).generateSecret(ks).getEncoded();
                Arrays.fill(chars, '\0');
                String transformation = alg + "/CBC/PKCS5Padding";
                cipher = alg.equals("RC2") ? Cipher.getInstance(transformation, new BouncyCastleProvider())
                    : Cipher.getInstance(transformation);
                cipher.init(opmode, new SecretKeySpec(derived, alg), spec, random);
            } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
                throw e;
            } catch (IOException | java.security.GeneralSecurityException | RuntimeException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        /** The effective key bits of an RC2 parameter version (RFC 8018, B.2.3). */
        private static int rc2Bits(int version) {
            switch (version) {
                case 160: return 40;
                case 120: return 64;
                case 58: return 128;
                default: return version;
            }
        }

    }
}
