package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
 * IssuerSubjectDomainPolicy ::= SEQUENCE { issuerDomainPolicy OBJECT
 * IDENTIFIER subjectDomainPolicy OBJECT IDENTIFIER }
 * 
 *  
 */
public class IssuerSubjectDomainPolicy extends ASN1Sequence {
    /**
     * Used to hold the issuer domain policy.
     */
    private ASN1OID issuerDomainPolicy = new ASN1OID();

    /**
     * Used to hold the subjec domain policy.
     */
    private ASN1OID subjectDomainPolicy = new ASN1OID();

    /**
     * Returns the issuer domain policy.
     * 
     * @return the issuer domain policy.
     */
    public ASN1OID getIssuerDomainPolicy() {
        return issuerDomainPolicy;
    }

    /**
     * Returns the subject domain policy.
     * 
     * @return the subject domain policy.
     */
    public ASN1OID getSubjectDomainPolicy() {
        return subjectDomainPolicy;
    }

    public String toString() {
        // The two OIDs are joined by a single space, issuer first.
        return issuerDomainPolicy.toString() + (" ")+ 
               subjectDomainPolicy.toString();
    }

    /**
     * Decodes the contents of IssuerSubjectDomainPolicy.
     * 
     * @param istr
     *            the ASN1InputStream containing the contents of
     *            IssuerSubjectDomainPolicy.
     * @throws ASN1ParsingException
     *             thrown if an error occurs while decoding the contents of
     *             IssuerSubjectDomainPolicy.
     */
    protected void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        // The issuer OID comes first in the encoding, so this order must match encodeContents.
        issuerDomainPolicy.decode(istr);
        subjectDomainPolicy.decode(istr);
    }

    /**
     * Encodes the contents of IssuerSubjectDomainPolicy.
     * 
     * @param ostr
     *            the ASN1OutputStream where the contents of
     *            IssuerSubjectDomainPolicy will be DER encoded.
     * @throws ASN1EncodingException
     *             thrown if an error occurs while encoding the contents of
     *             IssuerSubjectDomainPolicy.
     */
    protected void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        // Order must mirror decodeContents: issuer, then subject.
        issuerDomainPolicy.encode(ostr);
        subjectDomainPolicy.encode(ostr);
    }
}
