/*
 * Holds the body of a certificate request: a version of zero, the subject name, the subject public
 * key info and an attributes element tagged implicitly [0]. encodeContents always writes all four.
 * decodeContents reads the first three and reads the attributes only when the next tag is [0]. It
 * then rejects a non-zero version or any leftover content. Constructors either leave the name and
 * key info empty for decoding, take them ready-made, or build them from a name string, an
 * algorithm and key bytes.
 */
package com.zalmerix.security.pkcs.pkcs10;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1Null;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1Tag;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.Attributes;
import com.zalmerix.security.pkix.Name;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;

public class CertificateRequestInfo extends ASN1Sequence {

    private ASN1Integer version = new ASN1Integer(ASN1Integer.ZERO);
    private Name subject;
    private SubjectPublicKeyInfo keyInfo;
    /**
     * A single attributes object serves both directions, so decoding reads into this same object.
     */
    private Attributes attribute = new Attributes(new ASN1Null());

    private final byte ATTRIBUTES_TAG = 
        ASN1Tag.getImplicitTag((byte) 0x00);

    public CertificateRequestInfo() {
        this.subject = new Name();
        this.keyInfo = new SubjectPublicKeyInfo();
    }

    public CertificateRequestInfo(Name subjectName, SubjectPublicKeyInfo keyInfo) {
        this.subject = subjectName;
        this.keyInfo = keyInfo;
    }

    /**
     * Any ASN1ParsingException from building the name or the key info propagates to the caller.
     */
    public CertificateRequestInfo(String subjectName, 
            AlgorithmIdentifier algId, byte[] pubKey) 
        throws ASN1ParsingException {
        this.subject = new Name(subjectName);
        this.keyInfo = new SubjectPublicKeyInfo(algId, pubKey);
    }

    public Name getSubject() {
        return subject;
    }

    public SubjectPublicKeyInfo getPublicKeyInfo() {
        return keyInfo;
    }

    public void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        version.decode(istr);
        subject.decode(istr);
        keyInfo.decode(istr);
        // the [0] attributes, which encodeContents always writes
        if (istr.peekTag() == ATTRIBUTES_TAG) {
            // The implicit tag must be set before decoding so that the element is matched as [0].
            attribute.setImplicitTag(ATTRIBUTES_TAG);
            attribute.decode(istr);
        }
        // Both checks run after all reading is done, and a bad version is reported before trailing
        // content.
        if (!version.toBigInteger().equals(ASN1Integer.ZERO)) {
            throw new ASN1ParsingException(Resources.getMessage("219"));
        } else if (!istr.eof()) {
            throw new ASN1ParsingException(Resources.getMessage("220"));
        }
    }

    public void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        version.encode(ostr);
        subject.encode(ostr);
        keyInfo.encode(ostr);
        attribute.setImplicitTag(ATTRIBUTES_TAG);
        attribute.encode(ostr);
    }
}
