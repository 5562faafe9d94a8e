/*
 * Decodes and encodes the signed body of an X.509 certificate field by field, in the order of the
 * ASN.1 structure. Mandatory fields are created in the constructor and decoded in place, while the
 * two unique identifiers and the extensions stay null unless their tags appear. Version is held as
 * the raw encoded integer, so v1 is 0 and v3 is 2, and that value decides whether extensions may
 * be read or written.
 */
package com.zalmerix.security.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1BitString;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Tags;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;

import java.math.BigInteger;

/**
 * The "to be signed" part of an X509v3 certificate.
 *
 * <pre>
 *  TBSCertificate  ::=  SEQUENCE  {
 *       version         [0]  EXPLICIT Version DEFAULT v1,
 *       serialNumber         CertificateSerialNumber,
 *       signature            AlgorithmIdentifier,
 *       issuer               Name,
 *       validity             Validity,
 *       subject              Name,
 *       subjectPublicKeyInfo SubjectPublicKeyInfo,
 *       issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                            -- If present, version shall be v2 or v3
 *       subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                            -- If present, version shall be v2 or v3
 *       extensions      [3]  EXPLICIT Extensions      OPTIONAL
 *                            -- If present, version shall be v3
 *       }
 * UniqueIdentifier  ::=  BIT STRING
 * </pre>
 */
public class TbsCertificate extends Asn1Sequence {

    /**
     * Tags that mark the optional fields; decodeContent compares each one with the next tag read
     * to decide whether that field is present.
     */
    public static final byte VERSION_TAG =
        Asn1Tags.contextTag((byte)0);
    public static final byte ISSUER_UID_TAG =
        Asn1Tags.withHighBit((byte)1);
    public static final byte SUBJECT_UID_TAG =
        Asn1Tags.withHighBit((byte)2);
    public static final byte EXTENSIONS_TAG =
        Asn1Tags.contextTag((byte)3);

    private static final BigInteger ZERO =
        BigInteger.valueOf(0);
    private static final BigInteger ONE =
        BigInteger.valueOf(1);
    private static final BigInteger TWO =
        BigInteger.valueOf(2);


    /**
     * Holds 0 when the version field is absent, matching DEFAULT v1; getVersion returns this raw
     * value, so a v3 certificate reports 2.
     */
    private IntegerValue version;
    private IntegerValue serialNumber;
    private AlgorithmIdentifier signature;
    private DistinguishedName issuer;
    private Validity validity;
    private DistinguishedName subject;
    private DsaPublicKeyInfo subjectPublicKeyInfo;
    private Asn1BitString issuerUniqueId = null;
    private Asn1BitString subjectUniqueId = null;
    /**
     * Null when the encoding has no extensions, so callers must check for null before use.
     */
    private Extensions extensions = null;

    public TbsCertificate() {
        version = new IntegerValue(IntegerValue.ZERO);
        version.setLength(VERSION_TAG);
        serialNumber = new IntegerValue();
        signature = new AlgorithmIdentifier();
        issuer = new DistinguishedName();
        validity = new Validity();
        subject = new DistinguishedName();
        subjectPublicKeyInfo = new DsaPublicKeyInfo();
    }

    public int getVersion() {
        return version.getValue().intValue();
    }

    public BigInteger getSerialNumber() {
        return serialNumber.getValue();
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signature;
    }

    public DistinguishedName getIssuer() {
        return issuer;
    }

    public Validity getValidity() {
        return validity;
    }

    public DistinguishedName getSubject() {
        return subject;
    }

    public DsaPublicKeyInfo getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    protected void decodeContent(DERReader in) throws Asn1Exception {
        if (in.readTag() == VERSION_TAG) {
            version.decodeFrom(in);
        } else {
            version = new IntegerValue(IntegerValue.ZERO);
            version.setLength(VERSION_TAG);
        }
        // The mandatory fields must be read in exactly this order, with each decoder consuming one
        // element of the sequence.
        serialNumber.decodeFrom(in);
        signature.decodeFrom(in);
        issuer.decodeFrom(in);
        validity.decodeFrom(in);
        subject.decodeFrom(in);
        subjectPublicKeyInfo.decodeFrom(in);

        if (in.readTag() == ISSUER_UID_TAG) {
            issuerUniqueId = new Asn1BitString();
            // The tag is set before decoding so the bit string expects the context tag instead of
            // its usual BIT STRING tag.
            issuerUniqueId.setTagValue(ISSUER_UID_TAG);
            issuerUniqueId.decodeFrom(in);
        }
        if (in.readTag() == SUBJECT_UID_TAG) {
            subjectUniqueId = new Asn1BitString();
            subjectUniqueId.setTagValue(SUBJECT_UID_TAG);
            subjectUniqueId.decodeFrom(in);
        }

        if (in.readTag() == EXTENSIONS_TAG) {
            // Extensions are accepted only when the version value is 2 (v3); extensions present
            // under v1 or v2 make decoding fail with Asn1Exception.
            if (version.getValue().equals(TWO)) {
                extensions = new Extensions();
                extensions.setLength(EXTENSIONS_TAG);
                extensions.decodeFrom(in);

            } else {
                throw new Asn1Exception(Resources.getMessage("233"));
            }
        }
    }

    protected void encodeContent(Asn1Visitor out) throws EncodeException {
        // Version 0 is the DEFAULT and DER omits defaults, so a v1 body is written without the
        // version field.
        if (!version.getValue().equals(ZERO)) {
            version.encodeTo(out);
        }
        serialNumber.encodeTo(out);
        signature.encodeTo(out);
        issuer.encodeTo(out);
        validity.encodeTo(out);
        subject.encodeTo(out);
        subjectPublicKeyInfo.encodeTo(out);


        if (issuerUniqueId != null) {
            issuerUniqueId.setTagValue(ISSUER_UID_TAG);
            issuerUniqueId.encodeTo(out);
        }
        if (subjectUniqueId != null) {
            subjectUniqueId.setTagValue(SUBJECT_UID_TAG);
            subjectUniqueId.encodeTo(out);
        }
        // A null or empty extension list writes nothing; a non-empty one needs version 2,
        // otherwise it raises EncodeException, mirroring the decode check.
        if (extensions != null && extensions.size() > 0) {
            if (version.getValue().equals(TWO)) {
                extensions.setLength(EXTENSIONS_TAG);
                extensions.encodeTo(out);
            } else {
                throw new EncodeException(Resources.getMessage("233"));
            }
        }
    }
}
