/*
 * Holds a decoded X.509 certificate as its three top-level parts: the signed body, the outer
 * signature algorithm and the signature bit string. Decoding fills all three and also records the
 * raw bytes of the signed body, which later encoding writes back verbatim. The getters mostly
 * forward to the body or to the algorithm identifier, so callers such as the certificate wrapper
 * reach every field through this one object.
 */
package com.zalmerix.security.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1BitString;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;

import java.math.BigInteger;

/**
 * <pre>
 *   ASN.1 structure of an X509v3 Certificate
 *
 *  Certificate  ::=  SEQUENCE  {
 *    tbsCertificate       TBSCertificate,
 *    signatureAlgorithm   AlgorithmIdentifier,
 *    signatureValue       BIT STRING  }
 * </pre>
 *
 */
public class Certificate2 extends Asn1Sequence {

    private TbsCertificate tbsCertificate = new TbsCertificate();
    private AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    private Asn1BitString signature = new Asn1BitString();
    /**
     * Null until decodeContent runs; while it is null, encoding falls back to re-encoding
     * tbsCertificate and getTbsBytes returns null.
     */
    private byte[] tbsBytes = null;

    public byte[] getTbsBytes() {
        return tbsBytes;
    }

    public TbsCertificate getTbsCertificate() {
        return tbsCertificate;
    }

    // Members from tbsCertificate.

    public int getVersion() {
        return tbsCertificate.getVersion();
    }

    public BigInteger getSerialNumber() {
        return tbsCertificate.getSerialNumber();
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Returns the content of the signature bit string rather than its DER encoding.
     */
    public byte[] getSignatureValue() {
        return signature.getContent();
    }

    public String getSigAlgName() {
        return signatureAlgorithm.getAlgorithmName();
    }

    public String getSigAlgOid() {
        return signatureAlgorithm.getOid().toString();
    }

    public DistinguishedName getIssuer() {
        return tbsCertificate.getIssuer();
    }

    public DistinguishedName getSubject() {
        return tbsCertificate.getSubject();
    }

    public Validity getValidity() {
        return tbsCertificate.getValidity();
    }

    public DsaPublicKeyInfo getSubjectPublicKeyInfo() {
        return tbsCertificate.getSubjectPublicKeyInfo();
    }

    public Extensions getExtensions() {
        return tbsCertificate.getExtensions();
    }

    /**
     * Builds six lines, each a localized label from Resources followed by its value and the
     * platform line separator; only the serial number line puts a space after its label.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String serialNumber = getSerialNumber().toString();
        String issuedBy = getIssuer().toString();
        String subject = getSubject().toString();
        String validFrom = getValidity().getNotBefore().getTime().toString();
        String validUntil = getValidity().getNotAfter().getTime().toString();
        String sigAlgName = getSigAlgName();
        String newLine = System.getProperty("line.separator");
        sb.append(Resources.getMessage("177") + " " + serialNumber + newLine);
        sb.append(Resources.getMessage("178") + issuedBy + newLine);
        sb.append(Resources.getMessage("179") + subject + newLine);
        sb.append(Resources.getMessage("180") + validFrom + newLine);
        sb.append(Resources.getMessage("181") + validUntil + newLine);
        sb.append(Resources.getMessage("182") + sigAlgName + newLine);
        return sb.toString();
    }

    /**
     * Reads the three parts in the order the ASN.1 structure lists them; swapping any of the steps
     * would hand each decoder the wrong element.
     */
    protected void decodeContent(DERReader in) throws Asn1Exception {

        in.skipValue();
        in.beginConstructed();
        tbsCertificate.decodeFrom(in);
        // keep the raw signed bytes for signature verification
        this.tbsBytes = in.readBytes();
        in.skipValue();
        signatureAlgorithm.decodeFrom(in);
        signature.decodeFrom(in);
    }

    /**
     * Writing the kept tbsBytes instead of re-encoding tbsCertificate keeps the signed region of
     * the output identical to the decoded input, so a signature computed over it still matches;
     * the algorithm and signature then follow in ASN.1 order.
     */
    protected void encodeContent(Asn1Visitor out) throws EncodeException {
        if (this.tbsBytes != null) {
            out.write(this.tbsBytes, 0, this.tbsBytes.length);
        } else {
            tbsCertificate.encodeTo(out);
        }
        signatureAlgorithm.encodeTo(out);
        signature.encodeTo(out);
    }
}
