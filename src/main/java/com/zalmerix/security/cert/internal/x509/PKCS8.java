package com.zalmerix.security.cert.internal.x509;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkcs.pkcs5.PBE;
import com.zalmerix.security.pkcs.pkcs5.PBEParameter;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;

import java.security.PrivateKey;
import java.security.cert.CertificateParsingException;

/**
 * Decrypts a password protected private key, a PKCS #8 EncryptedPrivateKeyInfo:
 * <pre>
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *      encryptionAlgorithm  AlgorithmIdentifier,   -- PBES1 (pbeWith...) or PBES2
 *      encryptedData        OCTET STRING }
 * </pre>
 * The decrypted data is a PrivateKeyInfo, turned into a key by the provider's key factory.
 */
public final class PKCS8 {

    private PKCS8() {
    }

    /**
     * Decrypts the key.
     *
     * @param encrypted the DER encoded EncryptedPrivateKeyInfo
     * @param password the password
     * @return the private key
     * @throws CertificateParsingException if the data does not decode, the scheme is not
     *         supported or the password is wrong
     */
    public static PrivateKey decrypt(byte[] encrypted, String password)
        throws CertificateParsingException {
        try {
            Envelope envelope = new Envelope();
            envelope.decode(encrypted);

            // PBES1 names are "<digest>/<cipher>-CBC", e.g. "MD5/DES-CBC"
            String scheme = envelope.algorithm.getAlgorithm();
            if (scheme == null || !(envelope.algorithm.getParameters() instanceof PBEParameter)) {
                throw new CertificateParsingException("Unsupported key encryption "
                                                      + envelope.algorithm.getOID());
            }
            String digest = "SHA1";
            String cipher = scheme;
            int slash = scheme.indexOf('/');
            if (slash > 0) {
                digest = scheme.substring(0, slash);
                cipher = scheme.substring(slash + 1, scheme.indexOf("-CBC"));
            }
            PBE pbe = PBE.getInstance(digest, cipher, envelope.data.toByteArray(), password,
                                      (PBEParameter)envelope.algorithm.getParameters());
            byte[] plain = pbe.getPlainMessage();
            if (plain == null) {
                throw new CertificateParsingException("Cannot decrypt the key");
            }
            return toPrivateKey(plain);
        } catch (CertificateParsingException e) {
            throw e;
        } catch (Exception e) {
            // a wrong password shows as bad padding or as data that is no PrivateKeyInfo
            throw new CertificateParsingException(e.toString());
        }
    }

    /**
     * Makes the key of a (not encrypted) PKCS #8 PrivateKeyInfo.
     *
     * @param keyInfo the DER encoded PrivateKeyInfo
     * @return the private key
     * @throws CertificateParsingException if the data does not decode to a key
     */
    static PrivateKey toPrivateKey(byte[] keyInfo) throws CertificateParsingException {
        try {
            KeyInfoHeader header = new KeyInfoHeader();
            header.decode(keyInfo);
            String alg = header.algorithm.getAlgorithm();
            if ("ECDSA".equals(alg)) {
                alg = KeyCodecManager.ECC;
            }
            return toPrivateKey(keyInfo, alg, KeyCodecManager.PKCS8);
        } catch (CertificateParsingException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateParsingException(e.toString());
        }
    }

    /**
     * Makes a key with the provider's codec and key factory for the algorithm.
     *
     * @param encoded the encoded key
     * @param alg the key algorithm: RSA, DSA or EC
     * @param format the encoding, e.g. PKCS8, PKCS1 (RSA) or OPENSSL (DSA)
     * @return the private key
     * @throws CertificateParsingException if the data does not decode to a key
     */
    static PrivateKey toPrivateKey(byte[] encoded, String alg, String format)
        throws CertificateParsingException {
        try {
            KeyFactory kf = (KeyFactory)TLSSystem.getProviderManager()
                .createObject("TLS", "KF", alg, 0);
            KeyCodec codec = KeyCodecManager.getCodec(null, KeyCodecManager.PRIVATE_KEY, alg,
                                                      KeyCodecManager.DECODE, format, false);
            java.security.spec.KeySpec spec = codec.decode(encoded);
            PrivateKey key = (spec == null) ? null : kf.createPrivateKey(spec);
            if (key == null) {
                throw new CertificateParsingException("Cannot create the " + alg + " key");
            }
            return key;
        } catch (CertificateParsingException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateParsingException(e.toString());
        }
    }

    /** EncryptedPrivateKeyInfo */
    private static final class Envelope extends ASN1Sequence {
        final AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
        final ASN1OctetString data = new ASN1OctetString();

        protected void decodeContents(ASN1InputStream istr)
            throws com.zalmerix.security.asn1.ASN1ParsingException {
            algorithm.decode(istr);
            data.decode(istr);
        }

        protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
            algorithm.encode(ostr);
            data.encode(ostr);
        }
    }

    /** The start of a PrivateKeyInfo: version and the key's algorithm. */
    private static final class KeyInfoHeader extends ASN1Sequence {
        final ASN1Integer version = new ASN1Integer();
        final AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
        final ASN1OctetString key = new ASN1OctetString();

        protected void decodeContents(ASN1InputStream istr)
            throws com.zalmerix.security.asn1.ASN1ParsingException {
            version.decode(istr);
            algorithm.decode(istr);
            key.decode(istr);
        }

        protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
            version.encode(ostr);
            algorithm.encode(ostr);
            key.encode(ostr);
        }
    }
}
